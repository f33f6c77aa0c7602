/*
 * Tests MyRouter routing through a DefaultRootUriHandler for the scheme "experience" and host
 * "internalpage". Each test inits the router and then runs lazyInit. Requests built by request
 * carry a completion listener that appends 200 on success or the error code to results. The tests
 * cover a known path starting its activity, an unknown path giving 404, and an external request to
 * a route that is not exported giving 403 until exported control is disabled.
 */
package com.kwai.chat.components.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.kwai.chat.components.router.common.DefaultRootUriHandler;
import com.kwai.chat.components.router.common.UriSource;
import com.kwai.chat.components.router.core.UriHandleCompleteListener;
import com.kwai.chat.components.router.core.UriRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyRouterTest {
    private Activity activity;
    /**
     * Result codes in the order the listener got them, 200 standing for success.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as AppLaunchInitManager does: init on the main thread, lazyInit later
        MyRouter.init(new DefaultRootUriHandler(activity.getApplicationContext(), "experience", "internalpage"));
        // Runs before every test, so each test works on a freshly initialized router.
        MyRouter.lazyInit();
    }

    private UriRequest request(String path) {
        UriRequest request = new UriRequest(activity, MyRouter.getUriStr(path));
        request.putField(MyRouterConst.FIELD_URI_HANDLE_COMPLETE_LISTENER, new UriHandleCompleteListener() {
            @Override
            public void onSuccess(UriRequest request) {
                // onSuccess gets no code, so 200 is recorded to tell success apart in the list.
                results.add(200);
            }

            @Override
            public void onError(UriRequest request, int resultCode) {
                results.add(resultCode);
            }
        });
        return request;
    }

    @Test
    public void loginPathStartsLoginActivity() {
        // startPath needs no listener; the result is read from the intent the activity started.
        MyRouter.startPath(activity, "login");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.kwai.experience.combus.login.LoginActivity", next.getComponent().getClassName());
        assertEquals(Uri.parse("experience://internalpage/login"), next.getData());
    }

    @Test
    public void unknownPathIsNotFound() {
        UriRequest request = request("/nowhere");
        MyRouter.startUri(request);

        assertEquals(Arrays.asList(404), results);
        // A failed route reports its code and starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void externalRequestOpensOnlyExportedRoutes() {
        UriRequest request = request("/login");
        // Marking the request as coming from outside the app is what makes the exported check
        // apply.
        request.putField(MyRouterConst.FIELD_FROM, UriSource.FROM_EXTERNAL);
        MyRouter.startUri(request);
        assertEquals(Arrays.asList(403), results);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The flag is static, so it is restored in finally, even if startUri throws, to keep other
        // tests unaffected.
        MyRouter.setDisableExportedControl(true);
        try {
            request = request("/login");
            request.putField(MyRouterConst.FIELD_FROM, UriSource.FROM_EXTERNAL);
            MyRouter.startUri(request);
        } finally {
            MyRouter.setDisableExportedControl(false);
        }
        assertEquals(Arrays.asList(403, 200), results);
        // The started-activity field is set to INTERNAL_ACTIVITY; 0 is returned only if the field
        // was never set.
        assertEquals(MyRouterConst.INTERNAL_ACTIVITY,
                (int) request.getField(Integer.class, MyRouterConst.FIELD_STARTED_ACTIVITY, 0));
    }
}
