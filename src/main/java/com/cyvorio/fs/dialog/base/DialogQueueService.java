package com.cyvorio.fs.dialog.base;

import com.solsabex.framework.service.BaseService;

/**
 * custom service for show Dialog which base on
 * {@link com.solsabex.framework.app.fragment.BaseUIFragment}
 * The dialogs are enqueued and shown one by one.
 */

public interface DialogQueueService extends BaseService {

    /**
     * Removes the head dialog and shows the new head, if any.
     */
    void pollNext();

    boolean enqueue(IDialog dialog);

    int size();

}
