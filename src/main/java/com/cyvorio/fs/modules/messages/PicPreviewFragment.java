package com.cyvorio.fs.modules.messages;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.widgets.photoview.PhotoView;
import com.cyvorio.fs.widgets.photoview.PhotoViewAttacher;
import com.cyvorio.fs.xutils.DirContext;
import com.cyvorio.fs.xutils.ImageUtils;
import com.cyvorio.fs.xutils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows one image with pinch zoom and lets the user save it as a JPEG in the app image directory.
 */
public class PicPreviewFragment extends BaseUIFragment<UIFragmentHelper> {

    private String path;
    private PhotoView photoView;
    private View saveButton;
    private Bitmap bitmap;
    private boolean isNative;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);

        Bundle args = getArguments();
        if (args != null) {
            path = args.getString("path");
            isNative = args.getBoolean("isNative",false);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_pic_preview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        photoView = (PhotoView) view.findViewById(R.id.picture);
        saveButton = view.findViewById(R.id.iv_save_picture);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // Inside a pager the tap closes the whole pager fragment rather than only this
                // page.
                if(getParentFragment() instanceof PicPreviewListFragment){
                    ((PicPreviewListFragment) getParentFragment()).finish();
                }else {
                    finish();
                }
            }
        });

        loadImage();
    }

    private void saveImage() {
        try {
            // The file name is the MD5 of the path, so saving the same source twice finds the
            // existing file instead of writing a copy.
            String fileName = MD5Util.md5(path) + ".jpg";
            File file = new File(DirContext.getImageDir(), fileName);
            if (file.exists()) {
                ToastUtil.showToast(getActivity(), "图片已存在: " + DirContext.getImageDir());
            } else {
                FileOutputStream out = new FileOutputStream(file);
                // bitmap is set only after loading completes, and the save button becomes visible
                // only then.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                // Any failure, including an I/O error, is only printed; the user sees no message.
                ToastUtil.showToast(getActivity(), "图片已成功保存至: \"" + DirContext.getImageDir());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadImage() {
        // The image is loaded twice: once straight into the view, and once to keep a Bitmap
        // reference for saving.
        ImageUtils.displayImage(isNative ? "file://" + path : path, photoView);
        ImageFetcher.getInstance().loadImage(isNative ? "file://" + path : path, null, new ImageLoaderListener() {

            @Override
            public void onProgressUpdate(String uri, View view, int currentProgress, int totalProgress) {

            }

            @Override
            public void onLoadComplete(String uri, Bitmap bitmap, Object data) {
                if (bitmap != null) {
                    PicPreviewFragment.this.bitmap = bitmap;
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
