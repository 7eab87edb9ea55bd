/*
 * A node that runs a list of actions each frame and drops those that report finished. update first
 * advances the node clock through the base class. It then reads the origin and size from the
 * parent when the parent is a layer, or zeros otherwise. Scroll actions receive these bounds with
 * the time step, while other actions get only the time step. Subclasses supply the scale, rotation
 * and alpha setters.
 */
package com.solsabex.framework.animation.sprite;

import com.solsabex.framework.animation.CLayer;
import com.solsabex.framework.animation.action.base.CAction;
import com.solsabex.framework.animation.action.base.CScrollAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画节点
 */
public abstract class CActionNode extends CNode {
    private List<CAction> actions;

    @Override
    public synchronized void update(float deltaTime) {
        super.update(deltaTime);
        if (actions != null) {
            int orignX = 0;
            int orignY = 0;
            int width = 0;
            int height = 0;
            if (getParent() instanceof CLayer) {
                CLayer layer = (CLayer) getParent();
                orignX = layer.getOriginX();
                orignY = layer.getOriginY();
                width = layer.getWidth();
                height = layer.getHeight();
            }
            // Finished actions are removed after the loop so the indices stay valid while
            // iterating.
            List<CAction> finishedActions = new ArrayList<CAction>();
            for (int i = 0; i < actions.size(); i++) {
                CAction action = actions.get(i);
                if (action == null) {
                    continue;
                }

                if (!(action instanceof CScrollAction)) {
                    action.update(deltaTime);
                } else {
                    ((CScrollAction) action).scroll(deltaTime, orignX, orignY, width, height);
                }
                if (action.isFinished()) {
                    finishedActions.add(action);
                }
            }
            actions.removeAll(finishedActions);
        }
    }

    public abstract void setScale(float scaleX, float scaleY);

    public abstract void setRotation(float rotation);

    public abstract void setAlpha(int alpha);
}
