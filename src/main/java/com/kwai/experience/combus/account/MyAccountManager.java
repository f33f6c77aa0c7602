/*
 * Keeps the current user's account and profile in memory and mirrors them into one private
 * SharedPreferences file, reached through a lazily created singleton. Every public method first
 * calls init(), which on first use reads the file into a MyAccountInfo and a Profile, then posts a
 * load-completed event. Setters change the in-memory objects and then commit only the keys they
 * touched, so stored tokens set by other calls survive. Login, logout and load are announced
 * through EventBusProxy, each after the matching write so listeners see the stored state.
 */
package com.kwai.experience.combus.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.experience.combus.account.event.MyAccountStatusChangedEvent;
import com.kwai.experience.combus.profile.Profile;

/**
 * 当前用户账号信息
 */
public class MyAccountManager {

    /**
     * Double-checked locking: volatile makes the fully constructed instance visible to threads
     * that skip the synchronized block.
     */
    private static volatile MyAccountManager sInstance = null;
    /**
     * Set to true as soon as loading starts, so isInited can report true while loadFromFile is
     * still running.
     */
    protected volatile boolean mInited = false;
    /**
     * Set only after loadFromFile returns; the unlocked fast path in init tests this flag.
     */
    private volatile boolean mLoaded = false;

    public static MyAccountManager getInstance() {
        if (sInstance == null) {
            synchronized (MyAccountManager.class) {
                if (sInstance == null) {
                    sInstance = new MyAccountManager();
                }
            }
        }
        return sInstance;
    }

    private MyAccountManager() {
    }

    /**
     * Every public accessor calls this first, so the stored account is loaded on first use from
     * whichever thread gets there. Other threads wait on the lock until that load is done.
     */
    public void init() {
        if (!mLoaded) {
            synchronized (this) {
                // mInited is set before loading because loadFromFile may call the public
                // clearAccount(), which calls init() again on the same thread; the lock is
                // reentrant, and the flag already being true stops that nested call from loading a
                // second time.
                if (!mInited) {
                    mInited = true;
                    loadFromFile();
                    mLoaded = true;
                }
            }
        }
    }

    public boolean isInited() {
        return mInited;
    }
    //////////////////////////////////////////////////////////
    ///////////////////   基本信息   ////////////////////////////
    ////////////////////////////////////////////////////////////

    private static final String PREF_FILE_NAME = "my_account";

    /**
     * All account and profile keys live in the same "my_account" file, so clearing the file also
     * removes the stored nickname, avatar and gender.
     */
    private static final String PREF_KEY_USER_ID = "userId";
    private static final String PREF_KEY_SSECURITY = "sSecurity";
    private static final String PREF_KEY_SERVICE_TOKEN = "serviceToken";
    private static final String PREF_KEY_PASS_TOKEN = "passToken";
    private static final String PREF_KEY_FILE_SERVICE_TOKEN = "fileServiceToken";
    private static final String PREF_KEY_API_SERVICE_TOKEN = "apiServiceToken";

    private static final String PREF_KEY_SIGN_TOKEN = "signToken";
    private static final String PREF_KEY_SIGN_SECURITY = "signSecurity";

    /**
     * Null means no one is logged in; every getter below then returns null, or 0 for the user id.
     */
    private MyAccountInfo mCurrentAccountInfo;


    /**
     * A null value clears the whole file. Otherwise only the user id, service token, sSecurity and
     * pass token are written, and any file, API or sign tokens already stored stay as they were.
     */
    public void setCurrentAccountInfo(MyAccountInfo value) {
        init();
        mCurrentAccountInfo = value;

        //先存，后发通知
        saveAccount();

        // An invalid or null account is still saved, but no new-account event is posted for it.
        if (mCurrentAccountInfo != null && mCurrentAccountInfo.isValid()) {
            EventBusProxy.post(new MyAccountStatusChangedEvent(MyAccountStatusChangedEvent.TYPE_SET_NEW_ACCOUNT));
        }
    }

    /**
     * This and the other partial setters do nothing when no account is held, because there is no
     * object to carry the token.
     */
    public void setFileToken(String fileToken) {
        init();
        if (mCurrentAccountInfo != null) {
            mCurrentAccountInfo.setFileServiceToken(fileToken);
            saveFileToken();
        }
    }

    public void setFileTokenAndPassToken(String fileToken, String passToken) {
        init();
        if (mCurrentAccountInfo != null) {
            mCurrentAccountInfo.setFileServiceToken(fileToken);
            mCurrentAccountInfo.setPassToken(passToken);
            saveFileTokenAndPassToken();
        }
    }

    public String getFileToken() {
        init();
        return mCurrentAccountInfo == null ? null : mCurrentAccountInfo.getFileServiceToken();
    }

    /**
     * Logged in means an account object exists and passes isValid, not merely that a user id is
     * stored.
     */
    public boolean isLogin() {
        init();
        return mCurrentAccountInfo != null && mCurrentAccountInfo.isValid();
    }

    public boolean hasPassToken() {
        init();
        return mCurrentAccountInfo != null && mCurrentAccountInfo.hasPassToken();
    }


    /**
     * All three values are written together in one commit, so the stored service token, its
     * security string and the pass token stay consistent.
     */
    public void setServiceTokenAndPassToken(String serviceToken, String sSecurity, String passToken) {
        init();
        if (mCurrentAccountInfo != null) {
            mCurrentAccountInfo.setServiceToken(serviceToken);
            mCurrentAccountInfo.setsSecurity(sSecurity);
            mCurrentAccountInfo.setPassToken(passToken);
            saveServiceTokenAndPassToken();
        }
    }

    /**
     * The pass token is set to "" rather than null, then saved with the service token and
     * sSecurity; hasPassToken turns false afterwards.
     */
    public void clearPassToken() {
        init();
        if (mCurrentAccountInfo != null) {
            mCurrentAccountInfo.setPassToken("");
            saveServiceTokenAndPassToken();
        }
    }

    public String getServiceToken() {
        init();
        return mCurrentAccountInfo == null ? null : mCurrentAccountInfo.getServiceToken();
    }

    public String getsSecurity() {
        init();
        return mCurrentAccountInfo == null ? null : mCurrentAccountInfo.getsSecurity();
    }

    public String getPassToken() {
        init();
        return mCurrentAccountInfo == null ? null : mCurrentAccountInfo.getPassToken();
    }

    public void setApiToken(String apiToken) {
        init();
        if (mCurrentAccountInfo != null) {
            mCurrentAccountInfo.setApiServiceToken(apiToken);
            saveApiToken();
        }
    }

    public void setApiTokenAndPassToken(String apiToken, String passToken) {
        init();
        if (mCurrentAccountInfo != null) {
            mCurrentAccountInfo.setApiServiceToken(apiToken);
            mCurrentAccountInfo.setPassToken(passToken);
            saveApiTokenAndPassToken();
        }
    }

    public String getApiToken() {
        init();
        return mCurrentAccountInfo == null ? null : mCurrentAccountInfo.getApiServiceToken();
    }

    /**
     * Because getUserId returns 0 with no account, an argument of 0 matches while logged out.
     */
    public boolean isMe(long userId) {
        init();
        return userId == getUserId();
    }

    public long getUserId() {
        init();
        return mCurrentAccountInfo == null ? 0 : mCurrentAccountInfo.getUserId();
    }

    public void setSignTokenAndPassToken(String signToken, String signSecurity, String passToken) {
        init();
        if (mCurrentAccountInfo != null) {
            mCurrentAccountInfo.setSignToken(signToken);
            mCurrentAccountInfo.setSignSecurity(signSecurity);
            mCurrentAccountInfo.setPassToken(passToken);
            saveSignTokenAndPassToken();
        }
    }

    public String getSignToken() {
        init();
        return mCurrentAccountInfo == null ? null : mCurrentAccountInfo.getSignToken();
    }

    public String getSignSecurity() {
        init();
        return mCurrentAccountInfo == null ? null : mCurrentAccountInfo.getSignSecurity();
    }

    /**
     * The public form always notifies listeners with a clear-account event.
     */
    public void clearAccount() {
        init();
        clearAccount(true);
    }

    /**
     * Writes with commit(), which finishes the disk write before returning, so the event posted
     * afterwards by the caller follows the stored state.
     */
    private void saveAccount() {
        if (MyLog.enableDebugLog()) {
            MyLog.d("save account");
        }
        SharedPreferences acp = GlobalData.app().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = acp.edit();
        if (mCurrentAccountInfo == null) {
            editor.clear().commit();
        } else {
            // The user id is stored as a long; loadFromFile treats a missing or non-positive id as
            // no account.
            editor.putLong(PREF_KEY_USER_ID, mCurrentAccountInfo.getUserId());
            editor.putString(PREF_KEY_SERVICE_TOKEN, mCurrentAccountInfo.getServiceToken());
            editor.putString(PREF_KEY_SSECURITY, mCurrentAccountInfo.getsSecurity());
            editor.putString(PREF_KEY_PASS_TOKEN, mCurrentAccountInfo.getPassToken());
            editor.commit();
        }
    }

    /**
     * Writes only the API token key and leaves the other stored fields untouched.
     */
    private void saveApiToken() {
        SharedPreferences acp = GlobalData.app().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = acp.edit();
        if (mCurrentAccountInfo == null) {
            editor.clear().commit();
        } else {
            editor.putString(PREF_KEY_API_SERVICE_TOKEN, mCurrentAccountInfo.getApiServiceToken());
            editor.commit();
        }
    }

    private void saveApiTokenAndPassToken() {
        SharedPreferences acp = GlobalData.app().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = acp.edit();
        if (mCurrentAccountInfo == null) {
            editor.clear().commit();
        } else {
            editor.putString(PREF_KEY_API_SERVICE_TOKEN, mCurrentAccountInfo.getApiServiceToken());
            editor.putString(PREF_KEY_PASS_TOKEN, mCurrentAccountInfo.getPassToken());
            editor.commit();
        }
    }

    private void saveFileToken() {
        SharedPreferences acp = GlobalData.app().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = acp.edit();
        if (mCurrentAccountInfo == null) {
            editor.clear().commit();
        } else {
            editor.putString(PREF_KEY_FILE_SERVICE_TOKEN, mCurrentAccountInfo.getFileServiceToken());
            editor.commit();
        }
    }

    private void saveFileTokenAndPassToken() {
        SharedPreferences acp = GlobalData.app().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = acp.edit();
        if (mCurrentAccountInfo == null) {
            editor.clear().commit();
        } else {
            editor.putString(PREF_KEY_FILE_SERVICE_TOKEN, mCurrentAccountInfo.getFileServiceToken());
            editor.putString(PREF_KEY_PASS_TOKEN, mCurrentAccountInfo.getPassToken());
            editor.commit();
        }
    }

    private void saveServiceTokenAndPassToken() {
        SharedPreferences acp = GlobalData.app().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = acp.edit();
        if (mCurrentAccountInfo == null) {
            editor.clear().commit();
        } else {
            editor.putString(PREF_KEY_SERVICE_TOKEN, mCurrentAccountInfo.getServiceToken());
            editor.putString(PREF_KEY_SSECURITY, mCurrentAccountInfo.getsSecurity());
            editor.putString(PREF_KEY_PASS_TOKEN, mCurrentAccountInfo.getPassToken());
            editor.commit();
        }
    }

    /**
     * Drops both the account and the profile, wipes every key in the file, and only then posts the
     * event, so listeners reading preferences see an empty file.
     */
    private void clearAccount(boolean notify) {
        mCurrentAccountInfo = null;
        mCurrentProfile = null;

        GlobalData.app().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
                .clear()
                .commit();
        if (notify) {//应该先存，后发
            EventBusProxy.post(new MyAccountStatusChangedEvent(MyAccountStatusChangedEvent.TYPE_CLEAR_ACCOUNT));
        }
    }

    /**
     * Runs once, under the lock in init. It rebuilds the account from the stored strings, using ""
     * for missing keys, and builds the profile from the same file.
     */
    private void loadFromFile() {
        SharedPreferences acp = GlobalData.app().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        long userId = acp.getLong(PREF_KEY_USER_ID, 0);
        if (MyLog.enableDebugLog()) {
            MyLog.d("loadFromFile userId=" + userId);
        }
        // A zero or negative stored id means nothing usable is stored, so neither the account nor
        // the profile is created.
        if (userId <= 0) {
            mCurrentAccountInfo = null;
            mCurrentProfile = null;
        } else {
            mCurrentAccountInfo = new MyAccountInfo();
            mCurrentAccountInfo.setServiceToken(acp.getString(PREF_KEY_SERVICE_TOKEN, ""));
            mCurrentAccountInfo.setPassToken(acp.getString(PREF_KEY_PASS_TOKEN, ""));
            mCurrentAccountInfo.setUserId(userId);
            mCurrentAccountInfo.setsSecurity(acp.getString(PREF_KEY_SSECURITY, ""));
            mCurrentAccountInfo.setFileServiceToken(acp.getString(PREF_KEY_FILE_SERVICE_TOKEN, ""));
            mCurrentAccountInfo.setSignToken(acp.getString(PREF_KEY_SIGN_TOKEN, ""));
            mCurrentAccountInfo.setSignSecurity(acp.getString(PREF_KEY_SIGN_SECURITY, ""));
            mCurrentAccountInfo.setApiServiceToken(acp.getString(PREF_KEY_API_SERVICE_TOKEN, ""));

            // The profile's user id comes from the account key, since saveProfile stores no id of
            // its own.
            mCurrentProfile = new Profile();
            mCurrentProfile.setUserId(userId);
            mCurrentProfile.setAvatar(acp.getString(PREF_KEY_ICON, ""));
            mCurrentProfile.setName(acp.getString(PREF_KEY_NICK, ""));
            mCurrentProfile.setGender(acp.getInt(PREF_KEY_GENDER, 0));

            // Example: the stored userId is 5 but serviceToken is empty. The account is built,
            // fails isValid, and clearAccount() wipes memory and file and posts a clear event,
            // which arrives before the load-completed event below.
            if (!mCurrentAccountInfo.isValid()) {
                clearAccount();
            }
        }
        // Posted on every load, including an empty or cleared one, so listeners can wait for it
        // before reading login state.
        EventBusProxy.post(new MyAccountStatusChangedEvent(MyAccountStatusChangedEvent.TYPE_LOAD_COMPLETED));
    }

    private void saveSignTokenAndPassToken() {
        SharedPreferences acp = GlobalData.app().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = acp.edit();
        if (mCurrentAccountInfo == null) {
            editor.clear().commit();
        } else {
            editor.putString(PREF_KEY_SIGN_TOKEN, mCurrentAccountInfo.getSignToken());
            editor.putString(PREF_KEY_SIGN_SECURITY, mCurrentAccountInfo.getSignSecurity());
            editor.putString(PREF_KEY_PASS_TOKEN, mCurrentAccountInfo.getPassToken());
            editor.commit();
        }
    }

    //////////////////////////////////////////////////////////
    ///////////////////   Profile   ////////////////////////////
    ////////////////////////////////////////////////////////////
    private static final String PREF_KEY_ACCOUNT_TYPE = "accountType";
    private static final String PREF_KEY_PROFILE_STATUS = "profileStatus";
    private static final String PREF_KEY_ICON = "icon";
    private static final String PREF_KEY_NICK = "nick";
    private static final String PREF_KEY_GENDER = "gender";
    private static final String PREF_KEY_BIRTHDAY = "birthday";
    private static final String PREF_KEY_SIGNATURE = "signature";
    private static final String PREF_KEY_USER_TITLE = "userTitle";

    /**
     * Kept separately from the account; only the avatar, name and gender are persisted, under
     * their own keys in the shared file.
     */
    private Profile mCurrentProfile;

    /**
     * Changes only the profile keys, never the account keys, so it can be called before or after
     * setCurrentAccountInfo.
     */
    public void setCurrentProfile(Profile value) {
        init();
        mCurrentProfile = value;
        saveProfile();
    }

    /**
     * Returns the held object itself. Changes made to it are not stored until setCurrentProfile is
     * called.
     */
    public Profile getCurrentProfile() {
        init();
        return mCurrentProfile;
    }

    private void saveProfile() {
        SharedPreferences acp = GlobalData.app().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = acp.edit();
        // For null, only the three profile keys are removed, whereas clearAccount empties the
        // whole file.
        if (mCurrentProfile == null) {
            editor.remove(PREF_KEY_ICON);
            editor.remove(PREF_KEY_NICK);
            editor.remove(PREF_KEY_GENDER);
            editor.commit();
        } else {
            editor.putString(PREF_KEY_ICON, mCurrentProfile.getAvatar());
            editor.putString(PREF_KEY_NICK, mCurrentProfile.getName());
            editor.putInt(PREF_KEY_GENDER, mCurrentProfile.getGender());
            editor.commit();
        }
    }

    /**
     * A profile counts only when its name is non-empty. The name is logged on every call, without
     * the enableDebugLog check used elsewhere.
     */
    public boolean hasProfile() {
        init();
        MyLog.d("Account", "name=" + (mCurrentProfile != null ? mCurrentProfile.getName() : ""));
        return mCurrentProfile != null && !TextUtils.isEmpty(mCurrentProfile.getName());
    }
}
