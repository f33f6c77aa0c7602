/*
 * Debug screen listing four actions in a RecyclerView: show the APK and release channels, switch
 * the server to testing on debug builds only, switch to production unless already there, and show
 * the device model and SDK level. The adapter builds plain text rows, tags each with its position,
 * and handles every row's click itself by switching on that tag.
 */
package com.kwai.experience.liveshow.homepage.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.chat.components.appbiz.release.V2ReleaseChannelManager;
import com.kwai.chat.components.appbiz.statusbar.StatusBarManager;
import com.kwai.chat.components.commonview.baseview.BaseRecyclerView;
import com.kwai.chat.components.commonview.myswiperefresh.base.BaseRecyclerViewHolder;
import com.kwai.chat.components.utils.NetworkUtils;
import com.kwai.experience.combus.debug.ServerEnvironmentManager;
import com.kwai.experience.combus.debug.ServerEnvironmentTypeEnum;
import com.kwai.experience.combus.ui.BaseActivity;
import com.kwai.experience.combus.ui.titlebar.TitleBarStyleC;
import com.kwai.experience.combus.utils.BizUtils;
import com.kwai.experience.liveshow.R;

import java.util.ArrayList;

public class XActivity extends BaseActivity {
    protected TitleBarStyleC mTitleBar;
    private BaseRecyclerView mRecyclerView;
    private XItemAdapter mAdapter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentViewFitsSystemWindows(R.layout.activity_x);
        StatusBarManager.setStatusBarWithColorAndDarkMode(this, R.color.white, true);
        initView();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.getTitleView().setTextColor(getResources().getColor(R.color.color_0076ff));

        // Read once while building the view, so the title does not change after a switch until the
        // screen is created again.
        if (ServerEnvironmentManager.isTestingEnvironment()) {
            mTitleBar.getTitleView().setText("X - test");
        } else {
            mTitleBar.getTitleView().setText("X");
        }

        mTitleBar.getLeftBtnView().setOnClickListener(v -> finish());

        mRecyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new XItemAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private static String getNetworkInfoString(Context context) {
        StringBuilder info = new StringBuilder();
        info.append("当前网络:");
        if (!NetworkUtils.hasNetwork(context)) {
            info.append("无");
        } else if (NetworkUtils.isWIFIConnected(context)) {
            info.append("wifi");
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                info.append("无");
            } else {
                info.append(connectivityManager.getActiveNetworkInfo().getExtraInfo());
            }
        }
        return info.toString();
    }

    private class XItemAdapter extends RecyclerView.Adapter<BaseRecyclerViewHolder>
            implements View.OnClickListener {
        /**
         * Row labels in display order; index i is the case onClick runs for that row, so adding or
         * reordering rows needs matching case changes.
         */
        private final ArrayList<String> mDataList = new ArrayList<>();
        private Context context;

        public XItemAdapter(Context context) {
            this.context = context;
            mDataList.add("显示当前渠道号");
            mDataList.add("切换到测试环境");
            mDataList.add("切换到线上环境");
            mDataList.add("显示手机系统信息");
        }

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The platform's single-TextView row layout, which is why onBindViewHolder casts
            // itemView to TextView.
            View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            BaseRecyclerViewHolder holder = new BaseRecyclerViewHolder(view);
            // The adapter is the one listener for every row; onClick finds the row from the view's
            // tag, not from the holder.
            view.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(mDataList.get(position));
            ((TextView) holder.itemView).setTextColor(context.getResources().getColor(R.color.color_0076ff));
            // Set again on each bind, so a recycled view carries its current position, boxed as an
            // Integer for the cast in onClick.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();

            switch (position) {
                // 显示当前渠道号
                case 0:
                    // %1$s takes the channel read from the APK signing block and %2$s the release
                    // channel, shown on two lines.
                    BizUtils.showToastLong(String.format("APK Channel: %1$s \n Real Channel: %2$s",
                            V2ReleaseChannelManager.getChannelFromApkSigningBlock(),
                            V2ReleaseChannelManager.getReleaseChannel()));
                    break;
                // 切换到测试环境
                case 1:
                    // On a non-debug build the toast is shown and the switch is skipped.
                    if (!V2ReleaseChannelManager.isDebug()) {
                        BizUtils.showToastShort("当前版本不支持该功能");
                        break;
                    }
                    // Keeps the stored environment IP; the first testing server serves only when none is stored.
                    ServerEnvironmentManager.switchServerEnvironment(ServerEnvironmentTypeEnum.ENVIRONMENT_TYPE_TESTING, "");
                    break;
                // 切换到线上环境
                case 2:
                    // When production is already active the toast is shown and nothing is
                    // switched.
                    if (ServerEnvironmentManager.isProductionEnvironment()) {
                        BizUtils.showToastShort("已经是线上环境");
                        break;
                    }
                    ServerEnvironmentManager.switchServerEnvironment(ServerEnvironmentTypeEnum.ENVIRONMENT_TYPE_PRODUCTION, "");
                    break;
                // 显示手机系统信息
                case 3:
                    // Shows the device model and the SDK level as an int on two lines.
                    BizUtils.showToastLong("手机型号:" + Build.MODEL + "\nSDK版本:" + Build.VERSION.SDK_INT);
                    break;
            }
        }

    }
}
