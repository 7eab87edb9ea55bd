package com.cyvorio.fs.modules.profile;

import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.fs.dialog.base.CyvoRioEditDialog;

/**
 * Click handler that sends the String tag of the clicked view through the fragment's send request,
 * then closes the dialog either way.
 */
class TeacherInviteCodeFragment$2
implements View.OnClickListener {
    CyvoRioEditDialog dialog;
    TeacherInviteCodeFragment fragment;

    TeacherInviteCodeFragment$2() {
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        String tag = (String)view.getTag();
        // An empty or missing tag skips the request but still closes the dialog.
        if (!TextUtils.isEmpty(tag)) {
            this.fragment.loadData(this.fragment.shareRequestId, 2, tag);
        }
        this.dialog.dismissDialog();
    }
}
