/*
 * Receiver for login and logout events sent out by the login service observer.
 */
package com.cyvorio.fs.modules.login.service;

import com.cyvorio.fs.beans.UserItem;

public interface UserStateChangeListener {

	public void onUserLogin(UserItem userItem);
	public void onUserLogout(UserItem userItem);
}
