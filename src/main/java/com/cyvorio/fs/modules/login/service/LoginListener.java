/*
 * Callbacks that report a login attempt's start, the user it yields, or an error message with a
 * numeric code.
 */
package com.cyvorio.fs.modules.login.service;

import com.cyvorio.fs.beans.UserItem;

/**
 * 登录情况监听器
 */
public interface LoginListener{
	
	public void onLoginStart();
	
	public void onLoginSuccess(UserItem currentUser);
	
	public void onLoginFailed(String error,int code);

}
