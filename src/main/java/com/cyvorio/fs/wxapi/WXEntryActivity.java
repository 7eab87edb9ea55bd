/*
 * Handles requests that WeChat forwards through the ShareSDK handler activity. A get-message
 * request relaunches this app through its own launch intent, and a show-message request carrying
 * an app-extend object shows its extInfo text as a short toast.
 */
package com.cyvorio.fs.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class WXEntryActivity extends WechatHandlerActivity {
	
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(iLaunchMyself);
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// Messages that are null, have no media object or carry any other media type are ignored.
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast toast = Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT);
			toast.show();
			VdsAgent.showToast(toast);
		}
	}

}
