/*
 * Keeps a list of user state listeners and calls each one, in the order it was added, when a user
 * logs in or out.
 */
package com.cyvorio.fs.modules.login.service;

import com.cyvorio.fs.beans.UserItem;

import java.util.ArrayList;
import java.util.List;

public class LoginServiceObserver {

	private List<UserStateChangeListener> listeners = new ArrayList<UserStateChangeListener>();
	
	public void addListener(UserStateChangeListener listener) {
		// The contains check keeps each listener in the list once, so it hears each event once.
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public void removeListener(UserStateChangeListener listener) {
		listeners.remove(listener);
	}
	
	public void notifyLogin(UserItem userItem) {

		// Each listener is called directly on the thread that calls notifyLogin.
		for(int i = 0;i < listeners.size(); i++) {
			UserStateChangeListener listener = listeners.get(i);
			listener.onUserLogin(userItem);
		}
	
	}
	
	public void notifyLogout(UserItem userItem) {
		
		for(int i = 0;i < listeners.size(); i++) {
			UserStateChangeListener listener = listeners.get(i);
			if(listener != null) {
				listener.onUserLogout(userItem);
			}
			
		}
	}
}
