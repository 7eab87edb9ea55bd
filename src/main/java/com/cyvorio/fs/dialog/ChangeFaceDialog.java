/*
 * Dialog with a title and two text actions whose labels and click handlers the caller supplies
 * through setDialogOptions, once createContentView has run. A tap on the root layout dismisses it,
 * and the back key is ignored unless setBackKeyCancelable(true) was called.
 */
package com.cyvorio.fs.dialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.FrameDialog;

/**
 * 切换头像弹出框
 */
public class ChangeFaceDialog extends FrameDialog{

    /**
     * Defaults to false, so the back key stays blocked until setBackKeyCancelable(true) is called.
     */
    private boolean cancelable;

    private TextView mTitleView;
    private TextView mCameraView;
    private TextView mPhotoView;
    private View mRootLayout;

    @Override
    public View createContentView(Bundle savedInstanceState) {
        View contentView = View.inflate(getDialogContext(), R.layout.dialog_change_face, null);
        mTitleView = (TextView) contentView.findViewById(R.id.tv_change_face_title);
        mCameraView = (TextView) contentView.findViewById(R.id.tv_camera);
        mPhotoView = (TextView) contentView.findViewById(R.id.tv_photo);
        mRootLayout = contentView.findViewById(R.id.root_layout);
        mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });

        return contentView;
    }

    public void setBackKeyCancelable(boolean cancelable){
        this.cancelable = cancelable;
    };


    /**
     * Must be called after createContentView, since it writes to views assigned there.
     */
    public void setDialogOptions(String title,String left,String right,View.OnClickListener leftListener,View.OnClickListener rightListener ){
        mTitleView.setText(title);
        mCameraView.setText(left);
        mPhotoView.setText(right);
        mCameraView.setOnClickListener(leftListener);
        mPhotoView.setOnClickListener(rightListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!cancelable) {
                // Returning true consumes the back key and skips super.onKeyDown, so the dialog
                // stays open; other keys, and the back key on a cancelable dialog, fall through to
                // the base handling.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
