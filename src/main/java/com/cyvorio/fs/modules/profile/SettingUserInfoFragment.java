/*
 * Shows and edits the signed-in user's profile: head photo, name, school, account type and a way
 * into password change. Cached login data is drawn first, then a server fetch (action 8 in
 * onProcess) replaces it through fillUserInfo. A new head photo travels camera or gallery, then
 * the crop activity, then the upload service, then a save request (action 1), then a refetch, with
 * the file fields and uploadedUrl carrying state between those steps. A school change runs the
 * same way through action 5, and notices from MainProfileFragment also trigger a refetch.
 */
package com.cyvorio.fs.modules.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.CityModel;
import com.cyvorio.fs.beans.OnLineUserItemInfo;
import com.cyvorio.fs.beans.PinyinIndexModel;
import com.cyvorio.fs.dialog.ChangeFaceDialog;
import com.cyvorio.fs.dialog.base.CyvoRioDialog;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.login.LoginChooseIdentityFragment;
import com.cyvorio.fs.modules.login.LoginForgetPwdFragment;
import com.cyvorio.fs.modules.main.MainProfileFragment;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.xutils.ActionUtils;
import com.cyvorio.fs.xutils.DialogUtils;
import com.cyvorio.fs.xutils.DirContext;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Post;
import com.cyvorio.fs.xutils.Utils;

import java.io.File;

/**
 * Each editable row routes its click through one onClick switch, and network work goes through the
 * onProcess/onGet/onFail action codes.
 */
public class SettingUserInfoFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private static final String TAG = SettingUserInfoFragment.class.getSimpleName();
    /**
     * Request codes for startActivityForResult; onActivityResult tells camera, gallery and crop
     * results apart by these values.
     */
    private static final int REQUEST_CODE_CAPTURE = 160;
    private static final int REQUEST_CODE_PHOTO = 161;
    private static final int REQUEST_CODE_CROP = 162;
    @AttachViewId(R.id.rl_user_icon_layout)
    private View iconLayout;
    @AttachViewId(R.id.rl_user_name_layout)
    private View nameLayout;
    @AttachViewId(R.id.rl_school_info_layout)
    private View schoolLayout;
    @AttachViewId(R.id.rl_account_info_layout)
    private View accountInfoLayout;
    @AttachViewId(R.id.rl_account_type_layout)
    private View accountTypeLayout;
    @AttachViewId(R.id.rl_change_password_layout)
    private View changePasswordLayout;
    @AttachViewId(R.id.iv_user_icon)
    private ImageView userIcon;
    @AttachViewId(R.id.tv_user_name)
    private TextView userName;
    @AttachViewId(R.id.tv_school_info)
    private TextView schoolInfo;
    @AttachViewId(R.id.tv_account_number)
    private TextView accountNumber;
    @AttachViewId(R.id.tv_account_type)
    private TextView accountType;
    @AttachViewId(R.id.iv_account_type_right)
    private View accountTypeArrow;
    /**
     * Filled only by the action-8 fetch; stays null until that result arrives, so code that needs
     * the server data checks it first.
     */
    private OnLineUserItemInfo userInfo;
    /**
     * Target file the camera writes into; it is created in onCreateImpl and replaced with a fresh
     * name before each capture if a previous one exists.
     */
    private File captureFile;
    /**
     * File the crop activity writes its output into; onActivityResult uploads it only if it exists
     * after a successful crop.
     */
    private File cropFile;
    private UploadService uploadService;
    private ChangeFaceDialog faceDialog;
    /**
     * Set by onUploadComplete and read later by the action-1 save request and by onGet, so it must
     * be assigned before loadData(1, ...) runs.
     */
    private String uploadedUrl;

    /**
     * Receives upload events for the cropped head photo and hands a successful result on to the
     * save request.
     */
    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void onUploadStarted(UploadTask uploadOptions) {
            getLoadingView().showLoading("头像上传中...");
        }

        @Override
        public void onUploadProgress(UploadTask baseObject, double percent) {
        }

        @Override
        public void onUploadComplete(UploadTask uploadTask, String accessUrl) {
            // Drops the result if the fragment is no longer initialised, so no save request starts
            // for a torn-down screen.
            if (isInited()) {
                LogUtil.d(TAG, "url = " + accessUrl);
                uploadedUrl = accessUrl;
                // Starts action 1 in onProcess, which posts uploadedUrl as the new head photo.
                loadData(1, 2);
            }
        }

        @Override
        public void onUploadError(UploadTask uploadTask, int error, String msg, String exception) {
            // Posted to the UI thread because it touches views and shows a toast, and this
            // callback is not assumed to run there.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showContent();
                    ToastUtils.showToast(BaseApp.getAppContext(), "上传失败，请稍候重试");
                }
            });
        }

        @Override
        public void onUploadRetry(UploadTask uploadOptions, int error, String msg, String detail) {

        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setAnimationType(AnimType.RIGHT_TO_LEFT);
        // Both target files are named up front so the first capture and the first crop already
        // have a place to write; cropFile is null when no user is logged in.
        cropFile = createCropFile();
        captureFile = createCaptureFile();
        // The upload service is looked up by a custom service name, so the hosting activity must
        // answer that name with an UploadService or this cast fails.
        uploadService = (UploadService) getActivity().getSystemService("com.cyvorio.service.upload_qiniu");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("我的信息");
        return mInflater.inflate(R.layout.fragment_setting_user_info, null, false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Order matters: listeners first, then cached data for an immediate display, then the
        // action-8 fetch whose result overwrites it.
        bindClickListeners();
        showLocalUserInfo();
        loadData(8, 1);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_user_icon_layout:
                showChangeFaceDialog();
                break;
            case R.id.rl_user_name_layout:
                ChangeUserNameFragment fragment = newFragment(getContext(), ChangeUserNameFragment.class);
                Bundle args = new Bundle();
                fragment.setArguments(args);
                showFragment(fragment);
                break;
            case R.id.rl_school_info_layout:
                chooseSchool();
                break;
            case R.id.rl_account_type_layout:
                if (userInfo != null) {
                    // Teachers (type 1) only get an information dialog saying they can join a
                    // child's class as a parent without switching; every other type opens the
                    // identity chooser seeded with its current role.
                    if (userInfo.userType == 1) {
                        final CyvoRioDialog dialog = (CyvoRioDialog) FrameDialog.createDialog(getActivity(), CyvoRioDialog.class, 25, null);
                        dialog.setTitleText("教师不需要切换身份就能以家长身份加入孩子的班级哦~");
                        dialog.setShowClose(false);
                        dialog.setOkButton("我知道了", new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View view) {
                                VdsAgent.onClick(this, view);
                                dialog.dismiss();
                            }
                        });
                        dialog.show(this);
                    } else {
                        LoginChooseIdentityFragment identityFragment = newFragment(getActivity(), LoginChooseIdentityFragment.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("key_is_result_last", true);
                        bundle.putInt("key_is_result_last_role", userInfo.userType);
                        identityFragment.setArguments(bundle);
                        showFragment(identityFragment);
                    }
                }
                break;
            // Opens the forget-password screen with from=2 so that screen can tell it was entered
            // from profile settings.
            case R.id.rl_change_password_layout:
                LoginForgetPwdFragment forgetPwdFragment = newFragment(getActivity(), LoginForgetPwdFragment.class);
                Bundle args1 = new Bundle();
                args1.putInt("from", 2);
                forgetPwdFragment.setArguments(args1);
                showFragment(forgetPwdFragment);
                break;
        }
    }

    // Actions: 1 saves the uploaded head photo, 5 updates the school, 8 fetches the user info.
    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        BaseObject baseObject = null;
        // Each branch builds a blocking HTTP call and returns its parsed result, which the base
        // class then passes to onGet or onFail with the same action.
        switch (action) {
            case 1:
                Post post = OnlineServices.buildHeadPhotoSetPost(uploadedUrl);
                baseObject = new DataAcquirer<BaseObject>().post(post.url, null, post.params, new BaseObject());
                break;
            case 5:
                // objects[0] must be the school id as a String; chooseSchool passes it as the
                // third loadData argument.
                Post post1 = OnlineServices.buildSchoolSetPost((String) objects[0]);
                baseObject = new DataAcquirer<BaseObject>().post(post1.url, null, post1.params, new BaseObject());
                break;
            case 8:
                String url = OnlineServices.getUserInfoUrl();
                // Parsed into OnLineUserItemInfo because onGet case 8 casts the result to that
                // type.
                baseObject = new DataAcquirer<OnLineUserItemInfo>().get(url, new OnLineUserItemInfo());
                break;
            default:
                baseObject = super.onProcess(action, type, objects);
        }
        return baseObject;
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... objects) {
        super.onGet(action, type, result, objects);
        switch (action) {
            case 1:
                // Saves the new URL locally and notifies other screens before the refetch.
                Utils.setHeadUrl(uploadedUrl);
                ActionUtils.notifyUserInfoChange(this);
                // faceDialog is the instance opened by showChangeFaceDialog, which is the only
                // path that leads to an upload and so to action 1.
                faceDialog.dismiss();
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getContext(), "头像上传成功", Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }
                });
                reloadUserInfo();
                break;
            case 5:
                ActionUtils.notifyUserInfoChange(this);
                Toast toast = Toast.makeText(getContext(), "修改学校成功", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
                reloadUserInfo();
                break;
            case 8:
                userInfo = (OnLineUserItemInfo) result;
                fillUserInfo();
                break;
        }
    }

    @Override
    public void onFail(int action, int type, BaseObject result, Object... objects) {
        super.onFail(action, type, result, objects);
        switch (action) {
            case 1:
                ToastUtils.showToast(getContext(), "头像修改失败");
                break;
            case 5:
                ToastUtils.showToast(getContext(), "学校修改失败");
                break;
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle intent) {
        return new Class[]{MainProfileFragment.class};
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        // A profile change and a role change both trigger the same refetch, since the role decides
        // the icon, the type label and which rows show.
        if ("friend_params_userinfo_change".equals(action)) {
            reloadUserInfo();
        } else if ("friend_params_user_role_change".equals(action)) {
            reloadUserInfo();
        }
    }

    private void bindClickListeners() {
        iconLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        schoolLayout.setOnClickListener(this);
        // No listener is attached to the account-number row, and onClick has no case for it, so
        // tapping it does nothing.
        accountInfoLayout.setOnClickListener(null);
        accountTypeLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
    }

    /**
     * Fills the name, icon and role-dependent rows from the locally cached login user so the
     * screen is not empty while the fetch runs; school, mobile and the type label wait for
     * fillUserInfo.
     */
    private void showLocalUserInfo() {
        if (Utils.getLoginUser() != null) {
            // An empty name shows a "not filled in" placeholder in a highlight color; a set name
            // uses the normal text color.
            if (TextUtils.isEmpty(Utils.getLoginUser().name)) {
                userName.setTextColor(0xfffb7686);
                userName.setText("未填写");
            } else {
                userName.setTextColor(0xff8487a0);
                userName.setText(Utils.getLoginUser().name);
            }
            // Type 1 shows the school row and hides the type arrow; types 2 and 3 show the arrow,
            // matching the onClick rule that only non-teachers can switch identity; any other
            // value leaves the views as they are.
            switch (Utils.getLoginUser().userType) {
                case 0:
                    ImageFetcher.getInstance().loadImage(Utils.getLoginUser().headUrl, new RoundDisplayer(userIcon), R.drawable.user_default_student_icon);
                    accountTypeArrow.setVisibility(View.GONE);
                    schoolLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    ImageFetcher.getInstance().loadImage(Utils.getLoginUser().headUrl, new RoundDisplayer(userIcon), R.drawable.user_default_teacher_icon);
                    accountTypeArrow.setVisibility(View.GONE);
                    schoolLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    ImageFetcher.getInstance().loadImage(Utils.getLoginUser().headUrl, new RoundDisplayer(userIcon), R.drawable.user_default_student_icon);
                    accountTypeArrow.setVisibility(View.VISIBLE);
                    schoolLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    ImageFetcher.getInstance().loadImage(Utils.getLoginUser().headUrl, new RoundDisplayer(userIcon), R.drawable.user_default_parent_icon);
                    accountTypeArrow.setVisibility(View.VISIBLE);
                    schoolLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Overwrites the cached display with server data, adding mobile number, school and the type
     * label. Example: userType 2 with an empty schoolName sets the label to student, shows the
     * arrow and hides the school row, so the school placeholder is set but never seen.
     */
    private void fillUserInfo() {
        if (userInfo != null) {
            accountNumber.setText(userInfo.mobile);
            if (TextUtils.isEmpty(userInfo.schoolName)) {
                schoolInfo.setTextColor(0xfffb7686);
                schoolInfo.setText("未选择学校");
            } else {
                schoolInfo.setTextColor(0xff8487a0);
                schoolInfo.setText(userInfo.schoolName);
            }
            if (TextUtils.isEmpty(userInfo.name)) {
                userName.setTextColor(0xfffb7686);
                userName.setText("未填写");
            } else {
                userName.setTextColor(0xff8487a0);
                userName.setText(userInfo.name);
            }
            switch (userInfo.userType) {
                case 0:
                    ImageFetcher.getInstance().loadImage(userInfo.headUrl, new RoundDisplayer(userIcon), R.drawable.user_default_student_icon);
                    accountType.setText("");
                    accountTypeArrow.setVisibility(View.GONE);
                    schoolLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    ImageFetcher.getInstance().loadImage(userInfo.headUrl, new RoundDisplayer(userIcon), R.drawable.user_default_teacher_icon);
                    accountType.setText("教师");
                    accountTypeArrow.setVisibility(View.GONE);
                    schoolLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    ImageFetcher.getInstance().loadImage(userInfo.headUrl, new RoundDisplayer(userIcon), R.drawable.user_default_student_icon);
                    accountType.setText("学生");
                    schoolLayout.setVisibility(View.GONE);
                    accountTypeArrow.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    ImageFetcher.getInstance().loadImage(userInfo.headUrl, new RoundDisplayer(userIcon), R.drawable.user_default_parent_icon);
                    accountType.setText("家长");
                    schoolLayout.setVisibility(View.GONE);
                    accountTypeArrow.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Refetches the user info through action 8; its onGet branch reassigns userInfo and redraws
     * the screen.
     */
    private void reloadUserInfo() {
        loadData(8, 2);
    }

    private void chooseSchool() {
        final ChooseSchoolFragment schoolFragment = newFragment(getActivity(), ChooseSchoolFragment.class);
        schoolFragment.setSchoolCallback(new DialogUtils.ChooseSchoolCallback() {
            @Override
            public void onPinyinSelected(PinyinIndexModel pinyinIndexModel) {
                String schoolId = pinyinIndexModel.getId();
                loadData(5, 2, schoolId);
            }

            @Override
            public void onCitySelected(CityModel cityModel) {

            }
        });
        showFragment(schoolFragment);
    }

    private void showChangeFaceDialog() {
        faceDialog = (ChangeFaceDialog) FrameDialog.createDialog(getActivity(), ChangeFaceDialog.class, 0, null);
        faceDialog.setDialogOptions("更换头像", "拍照", "相册",
                new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // A leftover file from an earlier capture is deleted and a new name is
                        // made, so the camera never writes over or next to a stale image.
                        if (captureFile.exists()) {
                            captureFile.delete();
                            captureFile = createCaptureFile();
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                        startActivityForResult(intent, REQUEST_CODE_CAPTURE);
                    }
                }, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        // Throwables from starting the picker are swallowed, so when no gallery
                        // app answers nothing happens and no dialog or toast appears.
                        try {
                            startActivityForResult(intent, REQUEST_CODE_PHOTO);
                        } catch (Throwable e) {
                        }
                    }
                });
        faceDialog.setBackKeyCancelable(true);
        faceDialog.setCanceledOnTouchOutside(true);
        faceDialog.show((BaseUIFragment) null);
    }

    /**
     * Asks a crop activity for a 1:1 crop scaled to 150 by 150 and saved as JPEG into cropFile;
     * return-data false keeps the image out of the result intent, so onActivityResult reads the
     * file instead.
     */
    private void cropImage(Uri uri) {
        // Any earlier crop output is deleted and a new name is made, so the exists() check after
        // cropping reflects only this crop.
        if (cropFile != null && cropFile.exists()) {
            cropFile.delete();
            cropFile = createCropFile();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * Builds "<userId>_<millis>_<n>.jpg" in the image directory, where n =
     * (int)(Math.random()*10000) lies in 0..9999; for example userId 42 with a random value of
     * 0.12345 gives n = 1234 and "42_<millis>_1234.jpg". Returns null when nobody is logged in.
     */
    private File createCropFile() {
        if (Utils.getLoginUser() == null) {
            return null;
        }
        String accountId = Utils.getLoginUser().userId;
        StringBuilder sb = new StringBuilder();
        sb.append(accountId).append("_").append(System.currentTimeMillis());
        sb.append("_").append((int) (Math.random() * 10000)).append(".jpg");
        return new File(DirContext.getImageDir(), sb.toString());
    }

    /**
     * Same naming scheme with a .tmp extension, but the userId prefix is optional, so this never
     * returns null; with no user the name is just "<millis>_<n>.tmp".
     */
    private File createCaptureFile() {
        StringBuilder sb = new StringBuilder();
        if (Utils.getLoginUser() != null && !TextUtils.isEmpty(Utils.getLoginUser().userId)) {
            sb.append(Utils.getLoginUser().userId).append("_");
        }
        sb.append(System.currentTimeMillis()).append("_").append((int) (Math.random() * 10000)).append(".tmp");
        return new File(DirContext.getImageDir(), sb.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAPTURE && resultCode == Activity.RESULT_OK) {
            cropImage(Uri.fromFile(captureFile));
        } else if (requestCode == REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK) {
            cropImage(data.getData());
        } else if (requestCode == REQUEST_CODE_CROP && resultCode == Activity.RESULT_OK && cropFile.exists()) {
            uploadService.upload(new UploadTask(UploadTask.TYPE_IMAGE, cropFile.getAbsolutePath()), uploadListener);
        }
    }
}
