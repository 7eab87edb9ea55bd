/*
 * Fetches one user's profile from the server and reports the result on the UI thread. run() posts
 * to the IM service's profile URL, sending the service-built parameters plus an
 * "easemobUsernameList" array that holds only this username, and it blocks whichever thread calls
 * it. Success requires an available response that contains the requested username; every other
 * outcome calls onFailure.
 */
package com.cyvorio.im;

import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.im.database.OnlineIMProfileInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取用户个人信息的Runnable
 */
public class IMProfileFetcherRunnable implements Runnable {

    /**
     * 用户个人信息回调
     */
    private IMProfileFetcherCallback callback;

    /**
     * 根据环信ID拉取，环信ID即唯一ID
     */
    private String username;

    /**
     * 当前正在使用的IM服务
     */
    private IMService imService;

    public IMProfileFetcherRunnable(String username, IMProfileFetcherCallback callback) {
        this.username = username;
        this.callback = callback;
        // The IM service is looked up from the application context under "service_im" when the
        // runnable is constructed, not when it runs.
        imService = (IMService) BaseApp.getAppContext().getSystemService("service_im");
    }

    @Override
    public void run() {
        String postUrl = imService.getProfileUrl();
        JSONObject params = null;
        try {
            params = imService.buildProfileParams();
            JSONArray array = new JSONArray();
            // For the username "alice", the request carries "easemobUsernameList": ["alice"].
            array.put(username);
            params.put("easemobUsernameList", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final OnlineIMProfileInfo info = new DataAcquirer<OnlineIMProfileInfo>().post(
                postUrl, params.toString(), new OnlineIMProfileInfo());
        if (info.isAvailable()) {
            // A response can be available yet lack this user, and that case is reported as a
            // failure too.
            if (info.profiles.containsKey(username)) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(info.profiles.get(username));
                    }
                });
            } else {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        } else {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure();
                }
            });
        }
    }
}
