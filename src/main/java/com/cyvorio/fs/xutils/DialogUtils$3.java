package com.cyvorio.fs.xutils;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.fs.widgets.CommonDialog;

final class DialogUtils$3 implements View.OnClickListener {
    CommonDialog dialog;

    @Override
    @Instrumented
    public void onClick(View v) {
                            VdsAgent.onClick(this, v);
        // Dismisses only while the dialog is shown, so repeated clicks after closing do nothing.
        if (dialog.isShown()) {
            dialog.dismiss();
        }
    }
}
