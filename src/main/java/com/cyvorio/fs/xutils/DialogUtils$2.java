package com.cyvorio.fs.xutils;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.CommonDialog;

final class DialogUtils$2 implements View.OnClickListener {
    DialogUtils.OnShareDialogListener listener;
    CommonDialog dialog;

    @Override
    @Instrumented
    public void onClick(View v) {
                            // Hands the click to the analytics agent before it is handled.
                            VdsAgent.onClick(this, v);
        // Maps each share button id to the index documented on OnShareDialogListener. Other ids
        // are ignored, and a null listener makes every click do nothing.
        switch (v.getId()) {
            case R.id.share_weixin_btn:
                if (listener != null) {
                    listener.onShareTargetClick(dialog, 1);
                }
                break;
            case R.id.share_friends_circle_btn:
                if (listener != null) {
                    listener.onShareTargetClick(dialog, 2);
                }
                break;
            case R.id.share_qq_btn:
                if (listener != null) {
                    listener.onShareTargetClick(dialog, 3);
                }
                break;
            case R.id.share_qq_zone_btn:
                if (listener != null) {
                    listener.onShareTargetClick(dialog, 4);
                }
                break;
        }
    }
}
