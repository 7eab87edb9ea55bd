/*
 * Turns an incoming push broadcast into a system notification. For the expected action and a
 * non-empty message, it raises a per-user push counter, sets the launcher badge to unread chat
 * messages plus pushes, and parses the JSON payload into a PushInfoItem. It then loads the
 * sender's image, and the notification is posted on the UI thread only after that load completes.
 * Any failure along the way is caught and only printed, so a bad message produces no notification.
 */
package com.cyvorio.fs.push.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.fs.beans.PushInfoItem;
import com.cyvorio.fs.xutils.DesktopIconUtils;
import com.cyvorio.fs.xutils.NotificationUtils;
import com.cyvorio.fs.xutils.UrlUtils;
import com.cyvorio.fs.xutils.Utils;
import com.cyvorio.im.IMService;

import org.json.JSONObject;

public class GTPushReceiver extends BroadcastReceiver {
    public GTPushReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            LogUtil.d("pushLog", " GTPushReceiver onReceive()");
            // Broadcasts with any other action, or a null intent, are ignored.
            if ("com.jens.base.service.push".equals(action)) {
                String message = intent.getStringExtra("msg");
                LogUtil.d("pushLg", " GTPushReceiver onReceive()   message:" + message);
                if (!TextUtils.isEmpty(message)) {

                    try{
                        // The counter key includes the user id, so each user keeps a separate
                        // count. Example: 2 unread chat messages and 3 earlier pushes give a badge
                        // of 2 + 3 + 1 = 6, and the counter is saved as 4.
                        int pushNumber = AppPreferences.getInt("app_key_push_number" + Utils.getUserId());
                        int messageNumber = ((IMService)BaseApp.getAppContext().getSystemService("service_im")).getUnreadTotal()
                                + pushNumber + 1;

                        // The counter is stored before the JSON is parsed, so it rises even when
                        // the payload later fails to parse.
                        AppPreferences.setIntValue("app_key_push_number" + Utils.getUserId(), pushNumber + 1);

                        if (messageNumber > 0) {
                            DesktopIconUtils.setBadgeCount(context, messageNumber);
                        }

                        JSONObject json = new JSONObject(message);
                        final String title = json.optString("title");
                        final String content = json.optString("content");
                        String imageUrl = json.optString("headPhoto");
                        final PushInfoItem item = new PushInfoItem();
                        String url = json.optString("webUrl");
                        item.webUrl = url;
                        // The web URL is kept both whole and as parsed parameters on the
                        // notification item.
                        item.urlParams = UrlUtils.parseUri(url);
                        final int modeType = json.optInt("msgType");
                        // Server type 16 becomes item type 2. Type 70 becomes 3 if the URL host
                        // contains "method", otherwise 4. Any other type leaves msgType at the
                        // item's default.
                        switch (modeType) {
                            case 16:
                                item.msgType = 2;
                                break;
                            case 70:
                                Uri uri = Uri.parse(url);
                                if (uri.getHost().contains("method")) {
                                    item.msgType = 3;
                                } else {
                                    item.msgType = 4;
                                }
                                break;
                            default:
                                break;
                        }

                        LogUtil.d("pushLog", " GTPushReceiver onReceive() item.toString():"+item.toString());
                        // Title, content and item are final because the listener uses them after
                        // onReceive has returned.
                        ImageFetcher.getInstance().loadImage(imageUrl, null, new ImageLoaderListener() {
                            @Override
                            public void onProgressUpdate(String imageUrl, View view, int loadedCount, int totalCount) {
                            }

                            @Override
                            public void onLoadComplete(final String imageUrl, final Bitmap loadedImage, Object exData) {
                                // The notification is handed to the UI thread instead of being
                                // shown from inside the loader callback.
                                UiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Every push uses notification id 1001.
                                        NotificationUtils.showNotification(1001, title, content, loadedImage, item);
                                    }
                                });
                            }
                        });
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
