/*
 * Single callback passed to logout to signal that it has finished.
 */
package com.cyvorio.fs.modules.login.service;

public interface LogoutListener {

	public void onLogout();
}
