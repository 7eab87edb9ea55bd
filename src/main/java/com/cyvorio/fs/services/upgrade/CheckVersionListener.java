/*
 * Callbacks for a version check: either a newer version is found or a result code is delivered.
 */
package com.cyvorio.fs.services.upgrade;

import com.cyvorio.fs.beans.OnlineVersion;

public interface CheckVersionListener {
    void onVersionFound(boolean passive, OnlineVersion info);                 //发现新版本

    void onCheckResult(boolean passive, int result);        //检测完成，返回结果码
}
