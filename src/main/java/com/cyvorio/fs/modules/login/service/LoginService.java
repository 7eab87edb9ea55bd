/*
 * Service contract that holds the current user, logs in by password or SMS, logs out, reports each
 * result through the listener passed in, and exposes an observer for login and logout events.
 */
package com.cyvorio.fs.modules.login.service;

import com.solsabex.framework.service.BaseService;
import com.cyvorio.fs.beans.UserItem;

public interface LoginService extends BaseService{
	
	public UserItem getCurrentUser();
	
	public void setCurrentUser(UserItem user);
	
	/**
	 * 登出用户
	 */
	public void logout(LogoutListener listener);
	
	/**
	 * 登录用户
	 * @param account 输入用户名或是号码
	 */
	void loginWithPassword(String account, String password, LoginListener listener);
	
	/**
	 * 登录用户
	 * @param account 输入用户名或是号码
	 */
	void loginWithSms(String account, String password, LoginListener listener);
	
	public LoginServiceObserver getObserver();

}
