package com.cyvorio.fs.xutils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.fs.MainActivity;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.PushInfoItem;
import com.cyvorio.im.IMProfileFetcher;
import com.cyvorio.im.IMService;
import com.cyvorio.im.immessage.IMUIMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationUtils {

    public static void showNotification(int notifyId, String title, String text, Bitmap bitmap, PushInfoItem pushInfoItem) {
        Notification notification = buildNotification(title, text, bitmap, pushInfoItem).build();
        NotificationManager nm = (NotificationManager) BaseApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        LogUtil.d("pushLog"," NotificationUtils  notify()  notifyId:" + notifyId);
        try {
            // Xiaomi launchers show the unread count set through the hidden extraNotification object
            if("Xiaomi".equals(Build.MANUFACTURER)){
                int pushCount = AppPreferences.getIntValue("app_key_push_number" + Utils.getUserId(), 0);
                int imCount = ((IMService) BaseApp.getAppContext().getSystemService("service_im")).getUnreadTotal();
                int total = imCount + pushCount;
                if (total > 0) {
                    Field field = notification.getClass().getDeclaredField("extraNotification");
                    Object extraNotification = field.get(notification);
                    Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                    method.invoke(extraNotification, total);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        nm.notify(notifyId, notification);
    }

    public static void showIMMessageNotification(IMUIMessage imuiMessage){
        String from = imuiMessage.getFrom();
        String userName = IMProfileFetcher.getInstance().getDisplayName(from);
        String text = imuiMessage.getDisplayText();

        PushInfoItem pushInfoItem = new PushInfoItem();
        pushInfoItem.msgType = 1;
        pushInfoItem.conversationId = imuiMessage.getConversationId();
        showNotification(1001, userName, text, null, pushInfoItem);
    }

    public static void cancelAllNotifications() {
        NotificationManager nm = (NotificationManager) BaseApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    private static NotificationCompat.Builder buildNotification(String title, String text, Bitmap largeIcon, PushInfoItem pushInfoItem) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApp.getAppContext());
        builder.setSmallIcon(R.drawable.ic_launcher);
        if (largeIcon == null)
            builder.setLargeIcon(BitmapFactory.decodeResource(BaseApp.getAppContext().getResources(), R.drawable.ic_launcher));
        else
            builder.setLargeIcon(largeIcon);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setAutoCancel(true);
        long when = System.currentTimeMillis();
        builder.setWhen(when);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setPriority(0);

        NotificationCompat.BigTextStyle inboxStyle = new NotificationCompat.BigTextStyle();
        inboxStyle.setBigContentTitle(title);
        inboxStyle.bigText(text);
        builder.setStyle(inboxStyle);

        Intent intent = new Intent(BaseApp.getAppContext(), MainActivity.class);
        intent.putExtra("pushItem", pushInfoItem);
        PendingIntent contentIntent = PendingIntent.getActivity(BaseApp.getAppContext(),
                ((Long) System.currentTimeMillis()).intValue() % 1000000,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);
        LogUtil.d("pushLog", " NotificationUtils  如果点击该推送消息 --> 预期跳转app (MainActivity onNewIntent -- > MainFragment onNewIntent) ");
        return builder;
    }
}
