/*
 * Fetches the online config on the network IO handler and keeps the last available result. After
 * each such result, refresh copies the chat credentials into preferences and then tells the
 * observer, whose listeners run on the UI thread. getConfig returns null until a refresh has
 * succeeded.
 */
package com.cyvorio.fs.services.config;

import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.action.IOHandlerService;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.fs.xutils.OnlineServices;

public class OnlineConfigServiceImpl implements OnlineConfigService {
    private OnlineConfigServiceObserver observer;
    private OnlineConfigInfo config;

    public OnlineConfigServiceImpl() {
        observer = new OnlineConfigServiceObserver();
    }

    @Override
    public OnlineConfigServiceObserver getObserver() {
        return observer;
    }

    @Override
    public void refresh() {
        ((IOHandlerService) BaseApp.getAppContext().getSystemService("srv_io_handler_network")).post(new Runnable() {
            @Override
            public void run() {
                OnlineConfigInfo sConfig = new DataAcquirer<OnlineConfigInfo>()
                        .get(OnlineServices.getOnlineConfigUrl(), new OnlineConfigInfo());
                // An unavailable response leaves the previous config and preferences untouched and
                // notifies nobody.
                if (sConfig.isAvailable()) {
                    config = sConfig;
                    if (config != null && config.huanxinConfig != null) {
                        // Credentials are saved only when the response held an easemobConfig item.
                        AppPreferences.setBoolean("easymobRegisterStatus", config.huanxinConfig.registered);
                        AppPreferences.setStringValue("easymobUsername", config.huanxinConfig.username);
                        AppPreferences.setStringValue("easymobPassword", config.huanxinConfig.password);
                    }
                    observer.notifyChanged();
                }
            }
        });
    }

    @Override
    public OnlineConfigInfo getConfig() {
        return config;
    }
}
