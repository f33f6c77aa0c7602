/*
 * Drives a new user's phone login into the profile form, then fills the form one item at a time.
 * Each click on next names the first item still missing, in the order avatar, nickname, gender.
 * Uploads and API calls go to the HTTP server that LoginTestEnv starts. The long connection comes
 * up only just before the final save, and tearDown takes it down only if it was started. After the
 * save, the activity finishes, a sticky LoginSuccessEvent is posted, and the account's profile
 * holds the trimmed name, the gender and the uploaded avatar's key.
 */
package com.kwai.experience.combus.login;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.chat.kwailink.config.KwaiLinkIpInfoManager;
import com.kwai.chat.kwailink.service.KwaiLinkService;
import com.kwai.experience.combus.CombusTestEnv;
import com.kwai.experience.combus.R;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.event.AppLaunchAccountLoadInitCompletedEvent;
import com.kwai.experience.combus.event.LoginSuccessEvent;
import com.kwai.experience.combus.kwailink.KwaiLinkClientManager;
import com.kwai.experience.combus.profile.Profile;
import com.kwai.experience.combus.profile.enums.GenderEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import apiserver.ApiServer;
import kwailinkserver.KwaiLinkServer;

import static com.kwai.experience.combus.kwailink.KwaiLinkClientManagerTest.await;
import static com.kwai.experience.combus.login.LoginTestEnv.click;
import static com.kwai.experience.combus.login.LoginTestEnv.type;
import static com.kwai.experience.combus.login.LoginTestEnv.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FillProfileTest {

    private Application mApp;
    /**
     * Set only by connectLink. tearDown checks it for null to decide whether the link setup needs
     * undoing.
     */
    private KwaiLinkServer mLinkServer;
    private ServiceController<KwaiLinkService> mLinkService;

    @Before
    public void setUp() throws Exception {
        mApp = LoginTestEnv.init();
    }

    @After
    public void tearDown() {
        LoginTestEnv.reset();
        // Undoes connectLink. The client manager stops hearing events and the port list is cleared
        // before the service and server go, so the next test's fresh manager starts from nothing.
        if (mLinkServer != null) {
            EventBusProxy.unregister(KwaiLinkClientManager.getInstance());
            KwaiLinkIpInfoManager.getInstance().clearAll();
            mLinkService.destroy();
            mLinkServer.close();
        }
    }

    /** The long connection of the logged-in user, to the link stand-in, as the app opens it after login. */
    private void connectLink() throws Exception {
        // The port this server reports is the only one given to the IP info manager below, so the
        // client can reach no other.
        mLinkServer = new KwaiLinkServer(0);
        mLinkService = Robolectric.buildService(KwaiLinkService.class).create();
        // Makes Robolectric answer a bindService for KwaiLinkService with the service's own
        // binder, so the client binds in-process.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent(mApp, KwaiLinkService.class),
                new ComponentName(mApp, KwaiLinkService.class), mLinkService.get().onBind(new Intent()));
        KwaiLinkIpInfoManager.getInstance().setRemotePortList(Collections.singletonList(mLinkServer.getPort()));
        // Drops the cached instance so that getInstance builds a manager that reads the port list
        // just set, not one left by an earlier test.
        CombusTestEnv.dropSingleton(KwaiLinkClientManager.class);
        KwaiLinkClientManager.getInstance().init();
        LoginTestEnv.idle();
        // Posts the event the app posts once the account has loaded at launch, then blocks until
        // the manager reports it can send.
        EventBusProxy.post(new AppLaunchAccountLoadInitCompletedEvent());
        await(() -> KwaiLinkClientManager.getInstance().isSendAvailableState());
    }

    @Test
    public void eachMissingItemIsNamedThenTheFilledProfileLogsIn() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginTestEnv.loginByPhone(activity, "13600001234");
        LoginTestEnv.idle();
        Fragment profile = activity.getSupportFragmentManager().findFragmentByTag("FillProfileFragment");
        assertFalse(view(profile, R.id.next_btn).isEnabled());

        // performClick calls the listener even on a disabled view, so clicking the still-disabled
        // button shows which item is checked first.
        click(profile, R.id.next_btn);
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());

        // an album picture, cropped to a square avatar
        click(profile, R.id.avatar_dv);
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // A 400x300 PNG in the app cache dir. It is not square, so the avatar path has real
        // cropping to do. PNG ignores the quality argument.
        File picture = new File(mApp.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the album result back as a file Uri, as a picker answers ACTION_PICK. The idle
        // after it lets the avatar work posted on the main looper finish before the next click.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        LoginTestEnv.idle();
        click(profile, R.id.next_btn);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

        // The name is saved trimmed, as the getName assertion at the end shows.
        type(profile, R.id.nick_et, "  小明 ");
        click(profile, R.id.next_btn);
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());

        click(profile, R.id.male_btn);
        assertTrue(view(profile, R.id.next_btn).isEnabled());
        // Connected only now, after the checks that stop before any save.
        connectLink();
        click(profile, R.id.next_btn);
        await(activity::isFinishing); // the profile is saved
        assertNotNull(EventBusProxy.getStickyEvent(LoginSuccessEvent.class));
        Profile mine = MyAccountManager.getInstance().getCurrentProfile();
        assertEquals("小明", mine.getName());
        assertEquals(GenderEnum.GENDER_MALE, mine.getGender());
        assertEquals("the uploaded avatar", "ks://" + ApiServer.FILES.keySet().iterator().next(), mine.getAvatar());
    }
}
