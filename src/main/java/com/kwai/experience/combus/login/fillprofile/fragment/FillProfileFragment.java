/*
 * Lets the logged-in user pick an avatar, a nickname and a gender, then uploads the avatar and
 * sends the profile before finishing the activity. Clicks, the text watcher and the gallery
 * listener update the shared mProfile or mAvatarPath, and each re-runs checkInfoComplete to enable
 * or disable the next button. Submitting runs on a long-running background task: uploadAvatar
 * waits on a latch for the upload callback, then ProfileBiz.completeMyProfile sends the profile.
 * On success the profile is cached, the activity finishes and a sticky LoginSuccessEvent is
 * posted.
 */
package com.kwai.experience.combus.login.fillprofile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.chat.components.clogic.async.AsyncTaskManager;
import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.chat.components.commonview.baseview.BaseEditText;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.CloseUtils;
import com.kwai.experience.combus.R;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.event.LoginSuccessEvent;
import com.kwai.experience.combus.fresco.CustomSimpleDraweeView;
import com.kwai.experience.combus.fresco.FrescoImageWorker;
import com.kwai.experience.combus.http.file.FileUploader;
import com.kwai.experience.combus.http.file.retrofit.FileRetrofitUploader;
import com.kwai.experience.combus.login.biz.ProfileBiz;
import com.kwai.experience.combus.login.fillprofile.gallery.GalleryTool;
import com.kwai.experience.combus.pb.GlobalPBParseResponse;
import com.kwai.experience.combus.profile.Profile;
import com.kwai.experience.combus.profile.enums.GenderEnum;
import com.kwai.experience.combus.ui.BaseFragment;
import com.kwai.experience.combus.utils.BizUtils;
import com.kwai.experience.combus.utils.image.BizImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class FillProfileFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = FillProfileFragment.class.getSimpleName();

    private CustomSimpleDraweeView mAvatarDv;
    private TextView mMaleBtn;
    private TextView mFemaleBtn;
    private BaseEditText mNickEt;
    private TextView mNextBtn;

    /**
     * Profile being built: user id, gender, trimmed name and the avatar URL, which uploadAvatar
     * sets and each new crop clears.
     */
    private Profile mProfile;
    private GalleryTool mGalleryTool;
    /**
     * Local file of the chosen avatar. It is empty until a crop or a download sets it, and
     * isInfoComplete requires it.
     */
    private String mAvatarPath;

    public static FillProfileFragment newInstance() {
        return new FillProfileFragment();
    }

    @Override
    public View createLayoutView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_profile, container, false);
    }

    @Override
    public void initViews() {
        mAvatarDv = mLayoutRootView.findViewById(R.id.avatar_dv);
        mAvatarDv.setOnClickListener(this);

        mNickEt = mLayoutRootView.findViewById(R.id.nick_et);
        mNickEt.setOnClickListener(this);
        mNickEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty nickname deselects the field and aligns it left; any text selects it
                // and aligns it right. Every edit then re-checks completeness so the next button
                // follows the text.
                if (s == null || s.length() == 0) {
                    mNickEt.setSelected(false);
                    mNickEt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else {
                    mNickEt.setSelected(true);
                    mNickEt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                checkInfoComplete();
            }
        });

        mMaleBtn = mLayoutRootView.findViewById(R.id.male_btn);
        mMaleBtn.setOnClickListener(this);

        mFemaleBtn = mLayoutRootView.findViewById(R.id.female_btn);
        mFemaleBtn.setOnClickListener(this);

        mNextBtn = mLayoutRootView.findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(this);

        // mProfile is created only after the views exist, and the first completeness check leaves
        // the next button disabled because no avatar path is set yet.
        mProfile = new Profile();
        mProfile.setUserId(MyAccountManager.getInstance().getUserId());
        checkInfoComplete();
        mGalleryTool = new GalleryTool(mGalleryListener);
    }

    /**
     * Receives the cropped image path from GalleryTool after a successful album result is
     * forwarded by onActivityResult.
     */
    private GalleryTool.GalleryListener mGalleryListener = new GalleryTool.GalleryListener() {
        @Override
        public void onImageCrop(String cropImagePath) {
            // A new crop replaces the previous local path, and the URL of an earlier upload, so
            // the new picture is uploaded.
            mAvatarPath = cropImagePath;
            mProfile.setAvatar(null);
            setAvatarImage(mAvatarPath);
        }
    };

    /**
     * Keeps the two gender buttons exclusive through their selected state and records the choice
     * in mProfile.
     */
    private void chooseGender(boolean isMale) {
        mMaleBtn.setSelected(isMale);
        mFemaleBtn.setSelected(!isMale);
        mProfile.setGender(isMale ? GenderEnum.GENDER_MALE : GenderEnum.GENDER_FEMALE);
        checkInfoComplete();
    }

    /**
     * Only toggles the button's enabled state; it shows no message.
     */
    private void checkInfoComplete() {
        if (isInfoComplete()) {
            mNextBtn.setEnabled(true);
        } else {
            mNextBtn.setEnabled(false);
        }
    }

    /**
     * The avatar check uses the local path, not the uploaded URL, so a picked but not yet uploaded
     * image counts. The nickname is trimmed, so a whitespace-only name such as "  " counts as
     * empty.
     */
    private boolean isInfoComplete() {
        if (TextUtils.isEmpty(mAvatarPath)) {
            return false;
        }
        String name = mNickEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (GenderEnum.isUnknown(mProfile.getGender())) {
            return false;
        }
        return true;
    }

    /**
     * Repeats the checks of isInfoComplete in the same order, showing a toast for the first
     * missing input and returning. Only when all three pass does it start updateProfile.
     */
    private void nextStep() {
        if (TextUtils.isEmpty(mAvatarPath)) {
            BizUtils.showToastShort(R.string.login_profile_icon_null);
            return;
        }

        String name = mNickEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            BizUtils.showToastShort(R.string.login_profile_nick_null);
            return;
        }
        if (GenderEnum.isUnknown(mProfile.getGender())) {
            BizUtils.showToastShort(R.string.login_profile_gender_null);
            return;
        }
        updateProfile();
    }

    /**
     * Shows a progress dialog, then on a background task uploads the avatar, copies the trimmed
     * nickname into mProfile and sends the update. A failed upload dismisses the dialog and shows
     * a toast without sending the profile. A null or unsuccessful reply only dismisses the dialog.
     */
    private void updateProfile() {
        showProgressDialog(false);
        AsyncTaskManager.exeLongTimeConsumingTask(() -> {
            boolean isAvatarUploaded = uploadAvatar();
            if (!isAvatarUploaded) {
                dismissProgressDialog();
                getBaseFragmentActivity().showToastShort(R.string.common_response_null);
                return;
            }

            mProfile.setName(mNickEt.getText().toString().trim());
            // Called here, off the UI thread, because completeMyProfile sends through sendSync and
            // returns the parsed reply directly.
            GlobalPBParseResponse res = ProfileBiz.completeMyProfile(mProfile);
            dismissProgressDialog();
            if (null != res && res.isSuccess()) {
                // Caches the locally built mProfile, which now carries the uploaded avatar URL,
                // rather than data taken from the reply.
                MyAccountManager.getInstance().setCurrentProfile(mProfile);
                getBaseFragmentActivity().finish();
                EventBusProxy.postSticky(new LoginSuccessEvent());
            }
        });
    }

    /**
     * Posts to the UI handler because the download callback runs on an IO thread. The completeness
     * check follows setting the image, so a new avatar can enable the next button.
     */
    private void setAvatarImage(String path) {
        postInUIHandler(() -> {
            mAvatarDv.setImageURI(Uri.parse("file://" + path));
            checkInfoComplete();
        });
    }

    /**
     * Acts only when no avatar is chosen yet. It fetches the image at url, writes it as a JPEG and
     * uses that file as the avatar, blocking the calling thread on a latch until a callback ends.
     * If no bitmap comes back, the bytes are downloaded directly and decoded; if that also fails,
     * nothing is saved.
     */
    private void downloadIcon(final String url) {
        if (TextUtils.isEmpty(mAvatarPath)) {
            final CountDownLatch latch = new CountDownLatch(1);
            FrescoImageWorker.getBitmapCallBackIOThread(url,
                    new FrescoImageWorker.GetBitmapCallBack() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            FileOutputStream out = null;
                            try {
                                // The fixed file name means each download overwrites the previous
                                // one.
                                File imageFile = new File(BizUtils.getDownloadingSdcardDir(),
                                        "sns_pic.jpg");
                                if (!imageFile.exists()) {
                                    imageFile.createNewFile();
                                }
                                if (null == bitmap) {
                                    byte[] imageData = BizImageUtils.downloadByteArray(url);
                                    if (null != imageData) {
                                        bitmap = BizImageUtils.bytes2Bitmap(imageData);
                                    }
                                }
                                if (null == bitmap) {
                                    return;
                                }
                                out = new FileOutputStream(imageFile);
                                // 100 is the highest JPEG quality setting.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                mAvatarPath = imageFile.getAbsolutePath();
                                setAvatarImage(mAvatarPath);
                            } catch (Exception e) {
                                MyLog.e(e);
                            } finally {
                                CloseUtils.closeQuietly(out);
                                // countDown sits in finally so the waiting thread is released
                                // after success, the early return and any exception alike.
                                latch.countDown();
                            }
                        }

                        @Override
                        public void onFail() {
                            // Failure only releases the latch, so mAvatarPath stays empty.
                            latch.countDown();
                        }
                    });
            try {
                latch.await();
            } catch (InterruptedException e) {
                MyLog.e(e);
            }
        }
    }

    /**
     * Blocks the calling thread until the upload reports back, then says whether mProfile holds an
     * avatar URL. An interrupt while waiting returns false.
     */
    private boolean uploadAvatar() {
        final CountDownLatch latch = new CountDownLatch(1);
        // Uploads only when no URL is stored yet. For example, if the first submit uploads the
        // avatar but the profile call fails, a second submit skips the upload and reuses the URL.
        // With nothing to upload, the latch is released at once.
        if (TextUtils.isEmpty(mProfile.getAvatar()) && !TextUtils.isEmpty(mAvatarPath)) {
            FileRetrofitUploader.upload(mAvatarPath, "jpg",
                    new FileUploader.FileTransferListener() {
                        @Override
                        public void onProgress(long totalSize, long uploadedSize) {
                        }

                        @Override
                        public void onSuccess(String url) {
                            MyLog.e("upload avatar success");
                            mProfile.setAvatar(url);
                            latch.countDown();
                        }

                        @Override
                        public void onFailure(int errorCode, IOException exception) {
                            MyLog.e(TAG, "upload avatar failed ", exception);
                            latch.countDown();
                        }
                    });
        } else {
            latch.countDown();
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            MyLog.e(TAG, e);
            return false;
        }
        // A failed upload leaves the avatar unset, so this returns false and updateProfile stops
        // before sending.
        return !TextUtils.isEmpty(mProfile.getAvatar());
    }

    /**
     * Hides the cursor on every click and shows it again only when the nickname field itself was
     * tapped.
     */
    @Override
    public void onClick(View v) {
        mNickEt.setCursorVisible(false);
        int id = v.getId();
        if (id == R.id.avatar_dv) {
            mGalleryTool.startAlbum(getBaseFragmentActivity());
        } else if (id == R.id.nick_et) {
            mNickEt.setCursorVisible(true);
        } else if (id == R.id.male_btn) {
            chooseGender(true);
        } else if (id == R.id.female_btn) {
            chooseGender(false);
        } else if (id == R.id.next_btn) {
            nextStep();
        }
    }

    /**
     * Only RESULT_OK results reach GalleryTool, so a cancelled pick never changes the avatar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            mGalleryTool.onActivityResult(getBaseFragmentActivity(), requestCode, data);
        }
    }
}
