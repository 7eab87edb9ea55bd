/*
 * Dialog with two text buttons that reports which one was tapped as an int through
 * OnBtnClickListener, then closes. It has no factory of its own, so the caller creates it and sets
 * the listener.
 */
package com.cyvorio.fs.modules.publish.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.FrameDialog;

public class PhotoPickerDialog extends FrameDialog {

    private TextView cameraView;
    private TextView albumView;
    /**
     * Optional; when it is null, a tap still dismisses the dialog.
     */
    private com.cyvorio.fs.modules.publish.dialog.PhotoPickerDialog.OnBtnClickListener btnClickListener;

    @Override
    public View createContentView(Bundle bundle) {
        View view = View.inflate(getDialogContext(), R.layout.dialog_photo_picker, null);
        cameraView = (TextView) view.findViewById(R.id.tv_camera);
        albumView = (TextView) view.findViewById(R.id.tv_album);
        cameraView.setOnClickListener(viewClickListener);
        albumView.setOnClickListener(viewClickListener);
        return view;
    }

    /**
     * Each button notifies the listener before dismiss is called, so the callback runs while the
     * dialog is still showing.
     */
    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            // Reports the click to the GrowingIO agent first.
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.tv_camera:
                    if (com.cyvorio.fs.modules.publish.dialog.PhotoPickerDialog.this.btnClickListener != null) {
                        com.cyvorio.fs.modules.publish.dialog.PhotoPickerDialog.this.btnClickListener.onSourceSelected(0);
                    }
                    dismiss();
                    return;
                case R.id.tv_album:
                    if (com.cyvorio.fs.modules.publish.dialog.PhotoPickerDialog.this.btnClickListener != null) {
                        com.cyvorio.fs.modules.publish.dialog.PhotoPickerDialog.this.btnClickListener.onSourceSelected(1);
                    }
                    dismiss();
                    return;
                default:
                    return;
            }
        }
    };

    public void setBtnClickListener(com.cyvorio.fs.modules.publish.dialog.PhotoPickerDialog.OnBtnClickListener listener) {
        this.btnClickListener = listener;
    }

    /**
     * The value is 0 for the tv_camera view and 1 for tv_album; no other value is sent.
     */
    public interface OnBtnClickListener {
        void onSourceSelected(int i);
    }
}
