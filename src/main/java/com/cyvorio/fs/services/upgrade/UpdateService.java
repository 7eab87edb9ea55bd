/*
 * Contract for an asynchronous check for a newer online version, holding the last version found
 * and an observer of results.
 */
package com.cyvorio.fs.services.upgrade;

import com.solsabex.framework.service.BaseService;
import com.cyvorio.fs.beans.OnlineVersion;

public interface UpdateService extends BaseService {

    OnlineVersion getOnlineVersion();                   //当前发现的在线新版本
    void checkVersion(boolean passive, CheckVersionListener listener);                  //异步检查版本
    UpdateServiceObserver getObserver();
}
