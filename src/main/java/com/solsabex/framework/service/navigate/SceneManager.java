/*
 * Opens screens by scene id, either as a fragment inside a parent or as a separate activity, and
 * reports when a fragment scene closes.
 */
package com.solsabex.framework.service.navigate;

import android.app.Activity;
import android.os.Bundle;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.service.BaseService;
import com.solsabex.framework.service.navigate.exception.SceneNotFoundException;

public interface SceneManager extends BaseService {

    public interface SceneListener{
    }

    public interface SceneCloseListener{
        /**
         * from is the scene id that was closed; in the shown implementation, to is the fragment
         * that was closed.
         */
        public void onSceneClosed(String from, Object to);
    }
    /**
     * 打开场景，如果是fragment,使用parent作为组件参数，否则以Activity方式启动
     * @param context
     * @param parent
     * @param sceneId
     */
    public Object openScene(Activity context, BaseUIFragment parent, String sceneId, Bundle args, final int requestCode, AnimType animType, final SceneCloseListener sceneListener) throws SceneNotFoundException;

}
