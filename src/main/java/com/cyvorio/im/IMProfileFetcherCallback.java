package com.cyvorio.im;

import com.cyvorio.im.database.IMProfile;

/**
 * 获取用户个人信息的回调
 */
public interface IMProfileFetcherCallback {

    /**
     * 获取个人信息成功时的回调
     *
     * @param profile 个人信息对象
     */
    public void onSuccess(IMProfile profile);

    /**
     * 获取个人信息失败时的回调
     */
    public void onFailure();
}
