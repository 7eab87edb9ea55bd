/*
 * Flip-book animation for a CSprite target. On each update it loops the elapsed time over the
 * duration, finds the frame whose slot holds that time, and sets that frame's bitmap on the object
 * returned by the sprite's updatePosition(). Non-sprite targets, an empty frame list and a
 * non-positive duration all leave the sprite unchanged.
 */
package com.solsabex.framework.animation.action;

import android.graphics.Bitmap;

import com.solsabex.framework.animation.action.base.CIntervalAction;
import com.solsabex.framework.animation.sprite.CSprite;

import java.util.List;

public class CFrameAction extends CIntervalAction {

    private List<ActionFrame> frames;

    protected CFrameAction() {
        super(0);
    }

    @Override
    public void update(float dt) {
        super.update(dt);

        if (!running || target == null || !(target instanceof CSprite) || ((CSprite) target).updatePosition() == null) {
            return;
        }

        if (frames == null || frames.isEmpty()) {
            return;
        }

        // The modulo below needs a positive duration, so non-positive durations stop here.
        if (getDuration() <= 0) {
            return;
        }

        CSprite sprite = (CSprite) target;
        ActionFrame actionFrame = null;
        // Frame durations are summed until the running sum is no longer below the wrapped time,
        // and the last frame passed wins; e.g. durations 100,100 at time 150 pick frame 1, and at
        // time 0 no frame is picked and the bitmap stays as it is.
        float elapsed = getElapsed() % getDuration();
        int sum = 0;
        for (int i = 0; i < frames.size(); i++) {
            ActionFrame frame = frames.get(i);
            if (!(sum < elapsed)) {
                break;
            }

            sum += frame.duration;
            actionFrame = frame;
        }

        if (actionFrame != null) {
            sprite.updatePosition().setBitmap(actionFrame.bitmap);
        }
    }

    private class ActionFrame {
        public Bitmap bitmap;
        public int duration;
    }
}
