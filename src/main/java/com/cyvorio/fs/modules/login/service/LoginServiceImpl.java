/*
 * Keeps the signed-in user both in memory and in preferences under "user_ifs" as a one-element
 * list holding the user's raw JSON, and runs login and logout as tasks on the network IO handler
 * service. Login posts the credentials, stores the returned user through setCurrentUser, reports
 * start, success or failure to the listener on the UI thread, and then tells the shared observer.
 * Logout clears WebView cookies and nearly all preferences, then calls the listener and the
 * observer from the background thread and drops the in-memory user.
 */
package com.cyvorio.fs.modules.login.service;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.growingio.android.sdk.collection.GrowingIO;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.service.action.IOHandlerService;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.fs.App;
import com.cyvorio.fs.beans.OnlineLoginInfo;
import com.cyvorio.fs.beans.UserItem;
import com.cyvorio.fs.xutils.OnlineServices;
import com.cyvorio.fs.xutils.Post;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class LoginServiceImpl implements LoginService {
	private UserItem currentUser;
	private LoginServiceObserver observer = new LoginServiceObserver();
	
	/**
	 * Loads lazily: the first call reads element 0 of the stored list, and later calls return the
	 * cached object. If parsing fails, null is returned and the next call tries the stored JSON
	 * again.
	 */
	@Override
	public synchronized UserItem getCurrentUser() {
		if(currentUser != null) {
			return currentUser;
		}
		
		List<String> preLst = AppPreferences.getStringList("user_ifs");
		if(preLst != null && preLst.size() > 0) {
			String rawStr = preLst.get(0);
			try {
				currentUser = new UserItem(rawStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return currentUser;
	}
	
	@Override
	public void setCurrentUser(UserItem user) {
		if(user != null) {
			this.currentUser = user;
			String rawStr = user.getRawJson();
			List<String> preLst = new ArrayList<String>();
			preLst.add(rawStr);
			AppPreferences.putStringList("user_ifs", preLst);
		}
	}
	
	
	/**
	 * type is the login mode ("1" for password from loginWithPassword, "2" for SMS from
	 * loginWithSms). All network work runs on the IO handler thread, and only listener callbacks
	 * are posted to the UI thread.
	 */
	private void requestLogin(final String name, final String type, final String pwd, final LoginListener listener) {
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
				
				if(listener != null) {
					UiThreadHandler.post(new Runnable() {
						
						@Override
						public void run() {
							listener.onLoginStart();
						}
					});
				}
				
				DataAcquirer<OnlineLoginInfo> dataAcquirer = new DataAcquirer<OnlineLoginInfo>();
				
				Post post = OnlineServices.buildLoginPost(name, type, pwd);
				OnlineLoginInfo baseInfo = dataAcquirer.post(post.url, post.params, new OnlineLoginInfo());
				if(baseInfo.isAvailable()) {
					// Saving before the callbacks matters, because the success runnable reads
					// currentUser when it runs rather than capturing a value.
					setCurrentUser(baseInfo.userItem);
					if(listener != null) {
							UiThreadHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onLoginSuccess(currentUser);
								}
							});
							
						}
					// The observer is told on the IO thread, so it may run before the posted
					// onLoginSuccess does.
					getObserver().notifyLogin(currentUser);
					
				} else {
					String errorStr = "";
					// An empty raw result means no response came back, so a fixed network-error
					// message is used; otherwise the error manager builds a hint from the server's
					// reply. Every failure reports the same code, -999.
					if(TextUtils.isEmpty(baseInfo.getRawResult())) {
						errorStr = "网络连接异常，请稍候再试";
					} else {
						errorStr = ErrorManager.getErrorManager().getErrorHint(baseInfo.getRawResult(), baseInfo.getErrorDescription());
					}
				
					if(listener != null) {
						final String finalStr = errorStr;
						UiThreadHandler.post(new Runnable() {
							
							@Override
							public void run() {
								listener.onLoginFailed(finalStr, -999);
							}
						});
					}
				}
				
			}
		
	};
	
	IOHandlerService loginIOHandlerService = (IOHandlerService) App.getInstance()
			.getSystemService("srv_io_handler_network");
	loginIOHandlerService.post(r);
}

	@Override
	public void loginWithPassword(String name, String pwd, LoginListener listener) {
		requestLogin(name, "1", pwd, listener);
	}
	
	@Override
	public void loginWithSms(String name, String pwd, LoginListener listener) {
		requestLogin(name, "2", pwd, listener);
	}
	
	
	@Override
	public void logout(final LogoutListener listener) {
		
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					// createInstance must run before CookieSyncManager.getInstance below, and each
					// cookie step is guarded so a failure there does not stop the preference
					// clearing.
					CookieSyncManager.createInstance(BaseApp.getAppContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
				CookieManager cm;
				try {
					cm = CookieManager.getInstance();
					cm.removeAllCookie();
					CookieSyncManager.getInstance().sync();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// 清空缓存
				AppPreferences.putStringList("user_ifs", new ArrayList<String>());
				// Every preference key except the two excluded ones is removed and committed one
				// at a time, so "user_ifs" is deleted as well as emptied.
				Iterator<String> it = AppPreferences.getPreferences().getAll().keySet().iterator();
				String[] excludeKeys = {"_sp_new_templete", "_sp_new_templete_deep"};
				while(it.hasNext()) {
					 String keyStr = it.next();
					 boolean isAllow = true;
					 for(int i = 0; i < excludeKeys.length; i++) {
						 if(keyStr.equals(excludeKeys[i])) {
							 isAllow = false;
							 break;
						 }
					 }
					 if(isAllow) {
						 AppPreferences.getPreferences().edit().remove(keyStr).commit();
					 }
				}
				 
				// Unlike login, the logout listener is called directly on the IO thread, not
				// posted to the UI thread.
				if(listener != null) {
					listener.onLogout();
				}
				
				// The observer hears of the logout only if a user was held in memory. A user that
				// was stored but never loaded through getCurrentUser produces no notification.
				if(currentUser != null) {
					getObserver().notifyLogout(currentUser);
					currentUser = null;
				}
			}
			
		};
		
		IOHandlerService ioHandler = (IOHandlerService) App.getInstance()
				.getSystemService("srv_io_handler_network");
		ioHandler.post(r);
		// This runs at once on the caller's thread, without waiting for the posted clearing task.
		GrowingIO.getInstance().clearUserId();
	}
	
	@Override
	public LoginServiceObserver getObserver() {
		return observer;
	}


}
