/*
 * Robolectric tests that drive the swipe-refresh list and grid widgets with small adapters, lay
 * them out at a fixed 400 by 1000 pixels, and then check the RecyclerView's children, item counts
 * or span sizes. Each test builds its widget on the activity made in setUp, sets an adapter, calls
 * layout so that children exist, and only then inspects them. The custom adapters report only
 * their own items, and the base adapters add the header, footer, empty view and grid padding,
 * which is why the expected counts run higher than the custom ones.
 */
package com.kwai.chat.components.commonview.myswiperefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.chat.components.commonview.myswiperefresh.adapter.MyGridViewAdapter;
import com.kwai.chat.components.commonview.myswiperefresh.adapter.MyListViewAdapter;
import com.kwai.chat.components.commonview.myswiperefresh.base.BaseRecyclerViewHolder;
import com.kwai.chat.components.commonview.myswiperefresh.view.MySwipeRefreshGridView;
import com.kwai.chat.components.commonview.myswiperefresh.view.MySwipeRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MySwipeRefreshTest {
    /**
     * Rebuilt before every test, so no widget or adapter state carries from one test to the next.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Every row is 100 pixels tall, so ten rows fill the 1000 pixel height used by layout; the
     * small lists here lie fully on screen, and child indexes match adapter positions.
     */
    private static TextView row(Context context) {
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        return view;
    }

    /**
     * The count is a plain mutable field, so a test can change the number of items between two
     * layouts.
     */
    static class ListAdapter extends MyListViewAdapter {
        int count;

        ListAdapter(Context context, int count) {
            super(context, null);
            this.count = count;
        }

        @Override
        public int getItemCountExcludeExtraView() {
            return count;
        }

        @Override
        public int getItemViewTypeExcludeExtraView(int position) {
            return 0;
        }

        @Override
        public BaseRecyclerViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
            // Every item is a row TextView, which lets the tests cast children back and read their
            // text.
            return new BaseRecyclerViewHolder(row(parent.getContext()));
        }

        /**
         * The position received counts custom items only: with a header in place, child 1 still
         * shows "item 0".
         */
        @Override
        public void bindCustomViewHolder(BaseRecyclerViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("item " + position);
        }

        @Override
        public void resetItemViewHolder(BaseRecyclerViewHolder holder) {
        }

        @Override
        public void onBindHeaderView(BaseRecyclerViewHolder holder) {
        }

        @Override
        public void onBindFooterView(BaseRecyclerViewHolder holder) {
        }

        @Override
        public void onBindEmptyView(BaseRecyclerViewHolder holder) {
        }
    }

    /**
     * Keeps the positions it was asked to bind, so a test can see which adapter positions reached
     * the custom binding.
     */
    static class GridAdapter extends MyGridViewAdapter {
        final List<Integer> bound = new ArrayList<>();

        GridAdapter(Context context) {
            super(context, null);
        }

        @Override
        public int getItemCountExcludeExtraView() {
            return 5;
        }

        @Override
        public int getItemViewTypeExcludeExtraView(int position) {
            return 0;
        }

        @Override
        public BaseRecyclerViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
            return new BaseRecyclerViewHolder(row(parent.getContext()));
        }

        @Override
        public void bindCustomViewHolder(BaseRecyclerViewHolder holder, int position) {
            bound.add(position);
        }

        @Override
        public void resetItemViewHolder(BaseRecyclerViewHolder holder) {
        }

        @Override
        public void onBindHeaderView(BaseRecyclerViewHolder holder) {
        }

        @Override
        public void onBindFooterView(BaseRecyclerViewHolder holder) {
        }

        @Override
        public void onBindEmptyView(BaseRecyclerViewHolder holder) {
        }
    }

    /**
     * The widget is never added to the activity's window, so nothing measures or lays it out
     * unless this is called, and without that the RecyclerView has no children to inspect.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 1000);
    }

    @Test
    public void listShowsEmptyViewAloneThenHeaderItemsAndFooter() {
        MySwipeRefreshListView list = new MySwipeRefreshListView(activity);
        ListAdapter adapter = new ListAdapter(activity, 0);
        View empty = new View(activity);
        adapter.setEmptyView(empty);
        list.setAdapter(adapter);
        layout(list);
        // With no items, the adapter reports one entry, the empty view, and that view is the only
        // one laid out.
        assertEquals(1, adapter.getItemCount());
        assertSame(empty, list.getRecyclerView().getChildAt(0));

        // The second layout must show the new count: header, 3 items and footer give 5, and the
        // empty view no longer takes a position.
        adapter.count = 3;
        View header = row(activity);
        adapter.setHeaderView(header);
        adapter.useDefaultFootView();
        layout(list);

        RecyclerView recyclerView = list.getRecyclerView();
        assertEquals(5, adapter.getItemCount());
        assertSame(header, recyclerView.getChildAt(0));
        // The header takes child 0, so item n sits at child n + 1: item 0 at child 1 and item 2 at
        // child 3.
        assertEquals("item 0", ((TextView) recyclerView.getChildAt(1)).getText().toString());
        assertEquals("item 2", ((TextView) recyclerView.getChildAt(3)).getText().toString());
        assertSame(adapter.getFooterView(), recyclerView.getChildAt(4));
    }

    @Test
    public void autoRefreshAndScrollLocation() {
        MySwipeRefreshListView list = new MySwipeRefreshListView(activity);
        // Fifty 100 pixel rows give 5000 pixels of content in a 1000 pixel viewport, so the list
        // can scroll to either end.
        list.setAdapter(new ListAdapter(activity, 50));
        final List<String> events = new ArrayList<>();
        list.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                events.add("refresh");
            }
        });
        list.setOnScrollLocationChangeListener(new RecyclerViewScrollManager.OnScrollLocationChangeListener() {
            @Override
            public void onScrolledToTop(RecyclerView recyclerView) {
                events.add("top");
            }

            @Override
            public void onScrolledToBottom(RecyclerView recyclerView) {
                events.add("bottom");
            }
        });
        layout(list);

        // The refresh listener runs on autoRefresh as well as the spinner turning on, which is why
        // "refresh" comes first in the events.
        list.autoRefresh();
        assertTrue(list.getSwipeRefreshLayout().isRefreshing());

        // The first scroll stops partway and fires nothing; the second overshoots and is clamped
        // at the bottom (4000 pixels); the third is clamped back at the top, giving exactly one
        // "bottom" and then one "top".
        list.getRecyclerView().scrollBy(0, 1000);
        list.getRecyclerView().scrollBy(0, 5000);
        list.getRecyclerView().scrollBy(0, -10000);
        assertEquals("[refresh, bottom, top]", events.toString());
    }

    @Test
    public void gridPadsTheLastRowAndSpansExtrasOverTheRow() {
        MySwipeRefreshGridView grid = new MySwipeRefreshGridView(activity);
        GridAdapter adapter = new GridAdapter(activity);
        adapter.setHeaderView(row(activity));
        adapter.useDefaultFootView();
        grid.setAdapter(adapter);
        layout(grid);

        // header, 5 items, 1 blank cell, footer
        assertEquals(8, adapter.getItemCount());
        // Position 0 is the header, 1 to 5 the items, 6 the blank cell, 7 the footer; with
        // full-row extras spanning 2, the five items fill two columns with one slot left over,
        // which the blank cell takes.
        GridLayoutManager.SpanSizeLookup spans =
                ((GridLayoutManager) grid.getRecyclerView().getLayoutManager()).getSpanSizeLookup();
        assertEquals(2, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(5));
        assertEquals(1, spans.getSpanSize(6));
        assertEquals(2, spans.getSpanSize(7));
        assertTrue(adapter.isFooterView(7));
        // Only the five custom items were bound; the header, blank cell and footer never reach
        // bindCustomViewHolder.
        assertEquals("[0, 1, 2, 3, 4]", adapter.bound.toString());
    }
}
