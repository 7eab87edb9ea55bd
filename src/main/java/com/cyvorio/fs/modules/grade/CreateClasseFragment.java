/*
 * Lets the user name a new class and optionally attach a class photo, then hands both on to
 * ClassePropertyFragment. A photo comes either from the camera, returned through onActivityResult,
 * or from the gallery, returned through imagePickListener. Either way its local path lands in
 * photoPath and is shown in userPhotoView. Pressing next checks the name length, then either
 * uploads the photo and continues from onUploadComplete with the remote name in photoUrl, or
 * continues at once without a photo URL. openClassProperty copies the name, photo URL and login
 * user name into one CreateClassInfo and forwards the caller's success callback.
 */
package com.cyvorio.fs.modules.grade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.CreateClassInfo;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.widgets.CommonDialog;
import com.cyvorio.fs.widgets.ImagePicker.ImagePicker;
import com.cyvorio.fs.widgets.ImagePicker.bean.ImageItem;
import com.cyvorio.fs.xutils.DialogUtils;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;
import com.cyvorio.fs.xutils.ToastUtil;
import com.cyvorio.fs.xutils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Function: 创建班级
 */

public class CreateClasseFragment extends BaseUIFragment<UIFragmentHelper> {
    @AttachViewId(R.id.tv_next)
    private View nextButton;
    @AttachViewId(R.id.ll_add_photo)
    private View addPhotoView;
    @AttachViewId(R.id.iv_user_photo)
    private ImageView userPhotoView;
    @AttachViewId(R.id.ed_class_name)
    private EditText classNameEdit;
    /**
     * Filled in through the SystemService annotation; only uploadPhoto uses it.
     */
    @SystemService("com.cyvorio.service.upload_qiniu")
    private UploadService uploadService;

    /**
     * Kept in a field so the dialog's own item listener can dismiss it.
     */
    private CommonDialog dialog;
    /**
     * Local path of the chosen photo; while empty, pressing next skips the upload.
     */
    private String photoPath;
    /**
     * Remote file name, set only by a successful upload, so classInfo.signUrl stays null when no
     * photo was uploaded.
     */
    private String photoUrl;
    ICreateClassSuccessCallback successCallback;
    /**
     * One instance for the page's lifetime; each openClassProperty call overwrites its fields
     * before passing it on.
     */
    private CreateClassInfo classInfo = new CreateClassInfo();

    public void setSuccessCallback(ICreateClassSuccessCallback callback) {
        this.successCallback = callback;
    }

    /**
     * The callback is set before the fragment is shown so openClassProperty can forward it; the
     * arguments bundle is empty.
     */
    public static void showCreateClass(BaseUIFragment from, ICreateClassSuccessCallback callback) {
        Bundle args = new Bundle();
        CreateClasseFragment fragment = (CreateClasseFragment) BaseUIFragment.
                newFragment(from.getActivity(), CreateClasseFragment.class);
        fragment.setSuccessCallback(callback);
        fragment.setArguments(args);
        from.showFragment(fragment);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_create_class, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("创建班级");

        nextButton.setOnClickListener(clickListener);
        addPhotoView.setOnClickListener(clickListener);
        classNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        classNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The enabled state follows the text on every change, e.g. deleting the last
                // character disables next.
                if (TextUtils.isEmpty(classNameEdit.getText())) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_add_photo:
                    // 弹出添加图片popView
                    showPhotoPicker();
                    break;
                case R.id.tv_next:
                    // Only a non-empty name is length-checked: 11 characters shows a toast and
                    // stops, 10 passes. An empty name goes straight on.
                    if (!(classNameEdit.getText() + "").equals("")) {
                        if (((classNameEdit.getText() + "").length() > 10)) {
                            ToastUtil.showShort(getActivity(), "最多输入10个字符");
                            return;
                        }
                    }
                    // 创建班级一
                    if (!TextUtils.isEmpty(photoPath)) {
                        // With a photo, the next page opens only after the upload succeeds;
                        // without one it opens now with photoUrl unset.
                        uploadPhoto(photoPath);
                    } else {
                        openClassProperty();
                    }
                    break;
            }
        }
    };

    private ImagePicker.OnImagePickCompleteListener imagePickListener = new ImagePicker.OnImagePickCompleteListener() {
        @Override
        public void onImagePickComplete(List<ImageItem> images) {
            // Only the first item is read; the gallery path limits selection to one image.
            if (images != null) {
                photoPath = images.get(0).path;
                // 头像默认图片资源id
                ImageFetcher.getInstance().loadImage("file://" + photoPath, new RoundedBitmapDisplayer(userPhotoView, UIUtils.dip2px(5), UIUtils.dip2px(5), 0, 1.0f), R.drawable.icon_class_default);
            }
        }

        @Override
        public void onImageRemoved(ImageItem image) {
        }
    };

    /**
     * 调用七牛上传图片
     *
     * @param iconPath 本地存储图片路径
     */
    private void uploadPhoto(String iconPath) {
        UploadTask uploadTask = new UploadTask(UploadTask.TYPE_IMAGE, iconPath);
        // Progress and outcome arrive in uploadListener, which shows the loading view when the
        // upload starts.
        uploadService.upload(uploadTask, uploadListener);
    }

    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void onUploadStarted(UploadTask task) {
            LogUtil.d("devtag", "开始上传给七牛图片");
            getLoadingView().showLoading();
        }

        @Override
        public void onUploadProgress(UploadTask task, double persents) {

        }

        @Override
        public void onUploadComplete(UploadTask task, String remoteFileName) {
            LogUtil.d("devtag", "上传七牛图片成功...url = " + remoteFileName);
            photoUrl = remoteFileName;
            // Loading is hidden before the next page opens, so it does not stay up behind it.
            showContent();
            openClassProperty();
        }

        @Override
        public void onUploadError(UploadTask task, int errorCode, String errorMsg, String headMsg) {
            LogUtil.d("devtag", "上传七牛图片失败..");
            // The user stays on this page with photoPath kept, so pressing next again retries the
            // upload.
            showContent();
        }

        @Override
        public void onUploadRetry(UploadTask task, int errorCode, String errorMsg, String headMsg) {

        }
    };


    /**
     * 点击上传图片弹出管理器
     */
    private void showPhotoPicker() {
        List<DialogUtils.DialogListItem> items = new ArrayList<>();
        items.add(new DialogUtils.DialogListItem("拍照", ""));
        items.add(new DialogUtils.DialogListItem("相册", ""));
        dialog = DialogUtils.showListDialog(getContext(), "添加图片", items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes first; position 0 is the camera item and 1 the album item, in
                // the order they were added.
                dialog.dismiss();
                if (position == 0) {
                    try {
                        ImagePicker.getInstance().setOnImagePickCompleteListener(imagePickListener);
                        // This request code must match the check in onActivityResult, which is
                        // where the camera result arrives.
                        ImagePicker.getInstance().takePicture(CreateClasseFragment.this, 1431);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (position == 1) {
                    // 选择一张图片
                    ImagePicker imagePicker = ImagePicker.getInstance();
                    // With a limit of one, the pick listener's first item is the only one.
                    imagePicker.setSelectLimit(1);

                    ImagePicker.getInstance().pickImages(CreateClasseFragment.this, 2, false, imagePickListener);
                }
            }
        });
        if (dialog != null) {
            // Shown only when not already visible, so a repeated tap does not show it twice.
            if (!dialog.isShown()) {
                dialog.show(this);
            }
        }
    }

    /**
     * 弹出填写班级属性页面
     */
    public void openClassProperty() {
        Utils.hideKeyboard(getActivity());
        // The name is read at call time; appending an empty string turns the Editable into a
        // String.
        classInfo.className = classNameEdit.getText() + "";
        classInfo.signUrl = photoUrl;
        classInfo.creatorName = Utils.getLoginUser().name;
        ClassePropertyFragment.showClassPropertyFragment(this, classInfo, successCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 拍照返回结果
        if (requestCode == 1431) {
            // Only a successful result updates the photo; a cancelled capture leaves any earlier
            // photo in place.
            if (resultCode == Activity.RESULT_OK) {
                if (!TextUtils.isEmpty(ImagePicker.getInstance().getTakeImagePath())) {
                    ImagePicker.galleryAddPic(getContext(), ImagePicker.getInstance().getTakeImagePath());
                    ImageItem item = new ImageItem(ImagePicker.getInstance().getTakeImagePath(), "", -1);

                    // The picker's selection is replaced by just this captured image, and cropping
                    // is switched off.
                    ImagePicker.getInstance().clearSelectedImages();
                    ImagePicker.getInstance().addSelectedImageItem(-1, item);
                    ImagePicker.getInstance().setCrop(false);

                    photoPath = item.path;
                    // 头像默认图片资源id
                    ImageFetcher.getInstance().loadImage("file://" + photoPath, new RoundedBitmapDisplayer(userPhotoView, UIUtils.dip2px(5), UIUtils.dip2px(5), 0, 1.0f), R.drawable.default_img);
                } else {
                    Log.i("devtag", "didn't save to your path");
                }
            }
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");

        // The page closes when the friend_action extra is action_create_class.
        if ("action_create_class".equals(action)) {
            finish();
        }
    }
}
