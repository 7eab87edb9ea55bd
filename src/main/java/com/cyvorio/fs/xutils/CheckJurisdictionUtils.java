package com.cyvorio.fs.xutils;

import android.support.v4.app.NotificationManagerCompat;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.fs.dialog.base.CyvoRioDialog;
import com.cyvorio.fs.widgets.FrameDialog;

/**
*描述  检测权限 简单工具类
*/
public class CheckJurisdictionUtils {

    private static final String TAG = CheckJurisdictionUtils.class.getSimpleName();
    /**
     * 判断 通知权限，没有权限时每天最多提示一次
     */
    public static void checkNoticePermission(final BaseUIFragment fragment) {
        // The returned PackageManager is unused; this call only fails early if the fragment has no
        // activity.
        fragment.getActivity().getPackageManager();

        if (NotificationManagerCompat.from(fragment.getContext()).areNotificationsEnabled()) {
            LogUtil.d(TAG,"有通知权限");
        }else{
            // 判断今天是否提示过
            String spTime = AppPreferences.getString("app_key_check_notice_jurisd"+Utils.getUserId());
            // The key stores a formatted date rather than a timestamp, so equality means "already
            // prompted today".
            String systemTime = DateUtils.formatDate(System.currentTimeMillis());
            LogUtil.d(TAG,"没有通知权限  spTime: "+spTime+"   systemTime:"+systemTime);
            // On a different day or with nothing stored, show the prompt once.
            if(!systemTime.equals(spTime)){
                final CyvoRioDialog dialog = (CyvoRioDialog)FrameDialog.newDialog(fragment.getActivity(), CyvoRioDialog.class, 25,null);
                dialog.setTitleText("及时获得最新提醒，请打开家校盒子通知权限");
                dialog.setShowClose(false);
                dialog.setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        dialog.dismissDialog();
                    }
                });
                dialog.setOkButton("前去设置", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        EnterSystemCompetenceUtils.openSettings(fragment.getActivity());
                        dialog.dismissDialog();
                    }
                });
                dialog.show(fragment);
                // The date is saved right after the dialog shows, whichever button is tapped, so
                // dismissing it still suppresses prompts until tomorrow.
                AppPreferences.setStringValue("app_key_check_notice_jurisd"+Utils.getUserId(), systemTime);
            }
        }
    }


}
