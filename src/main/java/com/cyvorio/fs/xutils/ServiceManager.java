/*
 * Builds the app's service registry. After the base class's own registration, each service
 * implementation is added under a string key, many as anonymous subclasses that supply
 * app-specific URLs, identifiers and settings. The upload, log, IM and push entries read endpoints
 * from OnlineServices and user data from App and Utils each time they are asked, not once at
 * registration. The push entry also keeps a flag so that bind reaches the base class once, until
 * the remove-device URL is requested.
 */
package com.cyvorio.fs.xutils;

import android.content.Context;
import android.text.TextUtils;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.BaseServiceManager;
import com.solsabex.framework.service.navigate.UIHelperService;
import com.cyvorio.base.service.log.BoxLogServerImpl;
import com.cyvorio.base.service.push.PushServiceImpl;
import com.cyvorio.base.service.share.ShareSDKService;
import com.cyvorio.base.service.upload.QNUploadServiceImpl;
import com.cyvorio.fs.App;
import com.cyvorio.fs.dialog.base.DialogQueueServiceImpl;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.login.service.LoginServiceImpl;
import com.cyvorio.fs.services.audio.AudioServiceImpl;
import com.cyvorio.fs.services.config.OnlineConfigServiceImpl;
import com.cyvorio.fs.services.redPoint.RedPointServiceImpl;
import com.cyvorio.fs.services.security.SecurityServiceImpl;
import com.cyvorio.fs.services.upgrade.UpdateServiceImpl;
import com.cyvorio.im.IMServiceImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceManager extends BaseServiceManager {
    
    public ServiceManager(){
        // Runs the base registration before any of the entries below are added.
        registerServices();
        addService("com.cyvorio.security", new SecurityServiceImpl());
        addService("com.cyvorio.redpoint", new RedPointServiceImpl());
        addService("login_srv", new LoginServiceImpl());
        addService("service_dialogQueue", new DialogQueueServiceImpl());
        addService("cn.cyvorio.rc.parent_update", new UpdateServiceImpl());
        addService("service_share", new ShareSDKService());
        addService("service_config", new OnlineConfigServiceImpl());
        addService("ui_helper_svs", new UIHelperService(){
            @Override
            public <T extends BaseUIFragmentHelper> T getUIFragmentHelper(BaseFragment fragment){
                // Each fragment passed in is cast to BaseUIFragment and wrapped in this app's
                // UIFragmentHelper, which is returned as whatever helper type T the caller names.
                T hp = (T)new UIFragmentHelper((BaseUIFragment<UIFragmentHelper>)fragment);
                return hp;
            }
        });
        addService("com.cyvorio.service.upload_qiniu", new QNUploadServiceImpl() {
            @Override
            public String getTokenUrl() {
                return OnlineServices.getQiniuTokenUrl();
            }

            @Override
            public String getAlternateTokenUrl() {
                return OnlineServices.getQiniuTokenUrl();
            }
        });
        addService("srv_log", new BoxLogServerImpl() {
            @Override
            public String getUserId() {
                // Empty string when no user info is loaded, so log calls still get a user id
                // before login.
                return App.getUserInfo() != null ? App.getUserInfo().userId : "";
            }

            @Override
            public String getProductId() {
                // Fixed values reported to the log service as product id and source.
                return "10";
            }

            @Override
            public String getSource() {
                return "androidFS";
            }

            @Override
            public String getDeviceId() {
                // The device id comes from Utils.getSecureId on every call.
                return Utils.getSecureId();
            }
        });
        addService("service_im", new IMServiceImpl() {

            @Override
            public String getAppKey() {
                return "YOUR_IM_APP_KEY";
            }

            @Override
            public String getMiPushAppId() {
                return "YOUR_PUSH_APP_ID";
            }

            @Override
            public String getMiPushAppKey() {
                return "YOUR_PUSH_APP_KEY";
            }

            @Override
            public String getHuaweiPushAppId() {
                return "YOUR_OTHER_PUSH_APP_ID";
            }

            @Override
            public String getCurrentUserId() {
                // Appending "" turns the id into a String whatever its type; Utils.getLoginUser()
                // must return non-null here or this throws.
                return Utils.getLoginUser().userId + "";
            }

            @Override
            public boolean isRestInfoUnset() {
                return Utils.isRestInfoUnset();
            }

            @Override
            public String getImageCompressDir() {
                // Makes sure a photoCompress subfolder exists under the image dir and returns its
                // path as a string.
                return DirContext.ensureDir(DirContext.getImageDir(), "photoCompress").toString();
            }

            /**
             * 群聊人员列表url
             */
            @Override
            public String getProfileUrl() {
                return OnlineServices.getUserInfoListUrl();
            }

            /**
             * 获取设备信息
             *
             * @return 设备信息，构建失败时为null
             */
            @Override
            public JSONObject buildProfileParams() {
                // Returns null when building the device JSON throws; the exception is only
                // printed.
                JSONObject jsonObject = null;
                try {
                    jsonObject = OnlineServices.buildDeviceInfoJson();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }


        });
        addService("srv_bg_audio", new AudioServiceImpl());
        addService("com.jens.base.push", new PushServiceImpl() {

            // Per-instance flag, so repeated bind calls reach the base implementation only once
            // until getRemoveDeviceUrl clears it.
            boolean isBinded = false;
            @Override
            public void bind(Context context, String cId) {
                LogUtil.v("pushLog", " bind :");
                if(!isBinded) {
                    super.bind(context, cId);
                    isBinded = true;
                }
            }
            @Override
            public String getRemoveDeviceUrl(String cId) {
                // Asking for the remove URL counts as unbinding, so the next bind goes through
                // again; it also clears every shown notification.
                isBinded = false;
                LogUtil.v("pushLog", " getRemoveDeviceUrl-->  deviceId:" + cId);
                NotificationUtils.cancelAllNotifications();
                return OnlineServices.getLogoutUrl(cId);
            }

            @Override
            public String getAddDeviceUrl(String cId) {
                LogUtil.v("pushLog", " getAddDeviceUrl -->  deviceId:" + cId);
                try {
                    // Blocks the calling thread for five seconds before checking the login state,
                    // so this must not run on the main thread.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String is_loged = Utils.getUserId();
                // Without a logged-in user id the method returns an empty URL instead of a bind
                // URL.
                if (TextUtils.isEmpty(is_loged)) {
                    return "";
                }
                return OnlineServices.getBindDeviceUrl(cId);
            }
        });
    }
}
