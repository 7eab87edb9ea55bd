/*
 * Previews the images picked for an oral work submission and lets the user add, delete or enlarge
 * them before upload. The starting images come from the imgList argument and show in a four-column
 * grid through SelectImageWithEmptyAdapter. The adapter's callbacks open a preview, remove a
 * position or open the camera/album dialog. Album picks reach updateImages through
 * pickCompleteListener. A camera shot comes back in onActivityResult, which puts the new file into
 * the picker's selection and calls finishPick. Publishing hands the adapter's images to a
 * MultiIputView upload: success passes them to ActionUtils and closes the screen, and failure only
 * hides the loading view.
 */
package com.cyvorio.fs.modules.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.bean.MultiInputInfo;
import com.cyvorio.fs.modules.publish.MultiIputView;
import com.cyvorio.fs.modules.publish.adapter.SelectImageWithEmptyAdapter;
import com.cyvorio.fs.modules.publish.dialog.PhotoPickerDialog;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.widgets.ImagePicker.ImagePicker;
import com.cyvorio.fs.widgets.ImagePicker.ImagePreviewFragment;
import com.cyvorio.fs.widgets.ImagePicker.bean.ImageItem;
import com.cyvorio.fs.xutils.ActionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 口算提交预览界面
 */
public class OralWorkSubmitPreviewFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.rv_input_img_recycler)
    private RecyclerView imageRecycler;
    @AttachViewId(R.id.tv_publish)
    private TextView publishButton;
    @AttachViewId(R.id.iv_back)
    private ImageView backButton;

    private List<ImageItem> imageList;
    private SelectImageWithEmptyAdapter imageAdapter;
    /**
     * Upper limit for images on this screen. The album picker is limited to this minus the
     * adapter's current count, so with 6 images it allows 9 - 6 = 3 more.
     */
    private int maxImageCount = 9;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            // Unchecked cast of the serialized imgList; imageList stays null when there are no
            // arguments.
            imageList = (List<ImageItem>) getArguments().getSerializable("imgList");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_oral_work_submit_preview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        publishButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        imageRecycler.setLayoutManager(layoutManager);
        // The adapter is a field, so a recreated view reattaches the existing adapter, with any
        // images added since, instead of rebuilding it from imageList.
        if (imageAdapter == null) {
            imageAdapter = new SelectImageWithEmptyAdapter(getContext(), imageList);
            imageAdapter.setMaxCount(9);
            imageAdapter.setOnImgItemClickListener(imageItemClickListener);
        }
        imageRecycler.setAdapter(imageAdapter);
    }

    //添加，删除，图片预览的功能
    private SelectImageWithEmptyAdapter.OnImgItemClickListener imageItemClickListener
            = new SelectImageWithEmptyAdapter.OnImgItemClickListener() {

        @Override
        public void onImageClick(int image) {
            //图片的预览界面
            ImagePreviewFragment previewFragment = BaseUIFragment.newFragment(getContext(), ImagePreviewFragment.class);
            // The preview pages through this page's images from the tapped one, only to view them.
            Bundle bundle = new Bundle();
            // Copied into an ArrayList because putParcelableArrayList only accepts that type; the
            // index is the tapped position.
            bundle.putParcelableArrayList("param_pic_list", new ArrayList<>(imageAdapter.getImages()));
            bundle.putInt("param_pic_index", image);
            bundle.putInt("select_from", 3);
            previewFragment.setArguments(bundle);
            showFragment(previewFragment);
        }

        // Deletes by the position the adapter reports from imageList, the list read from the
        // arguments, then asks the adapter to redraw all rows.
        @Override
        public void onDeleteImageClick(int image) {
            //删除
            imageList.remove(image);
            imageAdapter.notifyDataSetChanged();
        }

        @Override
        public void onAddImageClick() {
            //添加
            showPhotoPickerDialog();
        }
    };

    //单击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons share this listener and are told apart by view id.
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_publish:

                    //发布
                    MultiInputInfo inputInfo = new MultiInputInfo();
                    // The MultiIputView is created only to run the upload and is not added to the
                    // layout here. Mode 1 and the owning fragment are set before setInputInfo and
                    // startUpload, and progress comes back through uploadListener.
                    inputInfo.images = imageAdapter.getImages();
                    MultiIputView iputView = new MultiIputView(getContext());
                    iputView.setMode(1);
                    iputView.fragment = OralWorkSubmitPreviewFragment.this;
                    iputView.setInputInfo(inputInfo);
                    iputView.startUpload(uploadListener);

                    break;
            }
        }
    };
    //照片选择返回
    private ImagePicker.OnImagePickCompleteListener pickCompleteListener = new
            ImagePicker.OnImagePickCompleteListener() {

                @Override
                public void onImageRemoved(ImageItem imageItem) {

                }

                @Override
                public void onImagePickComplete(List<ImageItem> list) {
                    if (list != null) {
                        updateImages(list);
                    }
                }
            };

    /**
     * 更新数据
     */
    public void updateImages(List<ImageItem> list) {
        // Null lists are ignored. With no adapter yet, a new one is built around the given list
        // and attached; otherwise the images are appended through addImages.
        if (list != null) {
            if (imageAdapter == null) {
                imageAdapter = new SelectImageWithEmptyAdapter(getContext(), list);
                imageAdapter.setOnImgItemClickListener(imageItemClickListener);
                imageRecycler.setAdapter(imageAdapter);
            } else {
                imageAdapter.addImages(list);
            }
        }
    }

    //拍照或者相册选择
    private void showPhotoPickerDialog() {
        PhotoPickerDialog photoPickerDialog = (PhotoPickerDialog) FrameDialog.newBottomDialog((Activity) getContext(),
                PhotoPickerDialog.class, 0, null);
        photoPickerDialog.setBtnClickListener(new PhotoPickerDialog.OnBtnClickListener() {
            @Override
            public void onSourceSelected(int choose) {
                // Worked out at each dialog choice, so it reflects deletions and additions made
                // since; only the album path uses it as a limit.
                int remainImageCount = maxImageCount - imageAdapter.getImageCount();
                // choose 0 takes a photo and choose 1 opens the album; any other value does
                // nothing.
                if (choose == 0) {
                    try {
                        //相机
                        ImagePicker.getInstance().setOnImagePickCompleteListener(pickCompleteListener);
                        // Request code 1431 must match the check in onActivityResult, which
                        // completes the camera path.
                        ImagePicker.getInstance().takePicture(OralWorkSubmitPreviewFragment.this, 1431);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (choose == 1) {
                    //相册
                    ImagePicker.getInstance().setSelectLimit(remainImageCount);
                    ImagePicker.getInstance().pickImages(OralWorkSubmitPreviewFragment.this, 2, false,
                            pickCompleteListener);
                }
            }
        });
        photoPickerDialog.show(this);
    }

    //销毁所有选择的图片
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The picker is the shared instance from getInstance, so its selection is cleared here to
        // keep it from carrying over to the next screen that uses it.
        ImagePicker.getInstance().clearSelectedImages();
    }

    //回退
    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle arguments) {
        Class<?>[] classes = new Class<?>[1];
        classes[0] = DetailOralWorkFragment.class;
        return (Class<? extends BaseUIFragment<?>>[]) classes;
    }

    //照相返回操作
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the camera request with RESULT_OK is handled; a cancelled shot or any other request
        // code is ignored.
        if (requestCode == 1431 && resultCode == Activity.RESULT_OK) {
            // With an empty path nothing is added and only a log line is written.
            if (!TextUtils.isEmpty(ImagePicker.getInstance().getTakeImagePath())) {
                //通知图库更新
                ImagePicker.galleryAddPic(getContext(), ImagePicker.getInstance().getTakeImagePath());
                ImageItem imageItem = new ImageItem(ImagePicker.getInstance().getTakeImagePath(), "", -1L);
                // The previous selection is cleared so the new photo is the only selected item, at
                // index 0, before finishPick.
                ImagePicker.getInstance().clearSelectedImages();
                ImagePicker.getInstance().addSelectedImageItem(0, imageItem);
                ImagePicker.getInstance().finishPick(false);
            } else {
                Log.i("devlog", "didn't save to your path");
            }
        }
    }

    private MultiIputView.UploadImgsListener uploadListener = new MultiIputView.UploadImgsListener() {
        @Override
        public void onUploadStart() {
            //开始上传
            getLoadingView().showLoading("提交中...");
        }

        @Override
        public void onUploadSuccess() {
            // Hiding the loading view is posted through UiThreadHandler, while the notification
            // and finish below run right away on the calling thread.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    getLoadingView().setVisibility(View.GONE);
                }
            });

            //成功
            ActionUtils.notifyOralWorkImagesSelected(OralWorkSubmitPreviewFragment.this,
                    (ArrayList<ImageItem>) imageAdapter.getImages());
            finish();
        }

        @Override
        public void onUploadFailed() {
            //失败，刷新UI
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    getLoadingView().setVisibility(View.GONE);
                }
            });
        }
    };
}
