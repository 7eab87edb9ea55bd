/*
 * Resolves a scene id to a registered class name and class loader and loads that class. It then
 * either opens it as a fragment added through the navigate service or starts it as an activity for
 * result. Fragment detection walks the superclass chain, and a close listener fires when a
 * fragment's sliding panel closes.
 */
package com.solsabex.framework.service.navigate.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.service.navigate.NavigateService;
import com.solsabex.framework.service.navigate.SceneManager;
import com.solsabex.framework.service.navigate.exception.SceneNotFoundException;

import java.util.HashMap;

public class SceneManageImpl implements SceneManager {
    /**
     * Tells where to find a scene's class: its name plus the loader used to resolve it.
     */
    private class SceneInfo{
        String className;
        ClassLoader classLoader;
    }

    private HashMap<String, SceneInfo> scenes = new HashMap<String, SceneInfo>();

    @Override
    public Object openScene(final Activity activity, BaseUIFragment parent, final String sceneId, Bundle args, int requestCode, AnimType animType, final SceneCloseListener sceneListener) throws SceneNotFoundException{
        SceneInfo info = scenes.get(sceneId);
        if(info == null){
            throw new SceneNotFoundException("Scene not Found, sceneId: " + sceneId);
        }

        try {
            // Loads and initialises the class through the scene's own loader rather than the
            // caller's.
            Class clazz = Class.forName(info.className, true, info.classLoader);
            if(isFragmentClass(clazz)){
                final BaseUIFragment fragment = BaseUIFragment.newFragment(activity, (Class<? extends BaseUIFragment>)clazz);
                fragment.setAnimationType(animType);
                // Creating a fresh Bundle lets the scene id be stored even when the caller passed
                // no arguments.
                if(args == null) args = new Bundle();
                args.putString("scene_id", sceneId);
                fragment.setArguments(args);
                fragment.setParent(activity, parent);
                fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
                    @Override
                    public void onPanelSlide(View panel, float slideOffset) {

                    }

                    @Override
                    public void onPanelOpened(View panel) {

                    }

                    @Override
                    public void onPanelClosed(View panel) {
                        // Closing the panel counts as closing the scene, and the listener is
                        // optional.
                        if(sceneListener != null) sceneListener.onSceneClosed(sceneId, fragment);
                    }
                });
                // If there is no navigate service, the fragment is still returned but is not added
                // here.
                NavigateService service = (NavigateService) activity.getSystemService("navigate_svs");
                if(service != null){
                    service.addSubFragment(fragment);
                }
                return fragment;

            }else{
                Intent intent = new Intent(activity, clazz);
                intent.putExtra("scene_id",sceneId);
                intent.putExtra("args", args);
                intent.putExtra("anim", animType);
                // Activity scenes return null; any result comes back through the activity's
                // onActivityResult with requestCode.
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded is only logged, and the method falls through to return
            // null.
            e.printStackTrace();
        }

        return null;

    }


    private boolean isFragmentClass(Class clazz){
        // Comparing names instead of Class objects also matches a Fragment loaded by another class
        // loader; reaching Object or an interface ends with false.
        if(clazz.getName().equals(Fragment.class.getName())) return true;
        if(clazz.getSuperclass() == null) return false;
        return isFragmentClass(clazz.getSuperclass());
    }

}
