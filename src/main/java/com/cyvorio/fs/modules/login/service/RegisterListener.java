package com.cyvorio.fs.modules.login.service;

/**
 * 注册
 */
public interface RegisterListener{
}
