package com.cyvorio.fs.modules.profile;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.fs.dialog.base.CyvoRioEditDialog;

/**
 * Click handler that only closes its edit dialog; dialog must be set before a click.
 */
class TeacherInviteCodeFragment$1
implements View.OnClickListener {
    CyvoRioEditDialog dialog;

    TeacherInviteCodeFragment$1() {
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        this.dialog.dismissDialog();
    }
}
