/*
 * Base for dialogs that are shown one at a time through the shared DialogQueueService.
 * show(parent) adds the dialog to the queue and displays it only when nothing else was queued.
 * When the dialog's view is destroyed, the queue drops its head and shows the next dialog.
 */
package com.cyvorio.fs.dialog.base;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.widgets.FrameDialog;

public abstract class DialogQueueFragment extends FrameDialog implements IDialog {

    @SystemService("service_dialogQueue")
    DialogQueueService dialogQueue;

    @Override
    public void onViewCreatedImpl(View contentView, Bundle argument) {
        super.onViewCreatedImpl(contentView, argument);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // pollNext removes the head, which assumes this dialog is the one at the front.
        dialogQueue.pollNext();
    }

    @Override
    public void show(BaseUIFragment parent) {
        // The parent argument is ignored; show() uses getParent() instead.
        enqueueAndShow();
    }


    /**
     * Adds the dialog to the queue and shows it right away
     * when it is the only dialog in the queue
     */
    private void enqueueAndShow() {
        if (dialogQueue == null) {
            dialogQueue = (DialogQueueService) getSystemService("service_dialogQueue");
        }
        dialogQueue.enqueue(DialogQueueFragment.this);
        // A size of 1 means the queue was empty before; otherwise pollNext shows this dialog
        // later.
        if (dialogQueue.size() == 1) {
            show();
        }
    }

    @Override
    public void show() {
        if (getParent() != null && getParent() instanceof BaseUIFragment) {
            BaseUIFragment parent = getParent();
            super.show(parent);
        } else {
            super.show(null);
        }
    }
}
