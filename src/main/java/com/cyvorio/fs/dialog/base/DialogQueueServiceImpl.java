/*
 * FIFO holder for queued dialogs, in which the head is the dialog currently shown.
 */
package com.cyvorio.fs.dialog.base;

import java.util.LinkedList;
import java.util.Queue;

public class DialogQueueServiceImpl implements DialogQueueService {

    private Queue<IDialog> queue = new LinkedList<>();

    @Override
    public void pollNext() {
        // Removes the current dialog, then shows the new head without removing it, so it stays
        // queued until its own pollNext.
        queue.poll();
        if (queue.size() > 0) {
            IDialog next = queue.peek();
            if (next != null) {
                next.show();
            }
        }
    }

    @Override
    public boolean enqueue(IDialog dialog) {
        return queue.offer(dialog);
    }

    @Override
    public int size() {
        return queue.size();
    }
}
