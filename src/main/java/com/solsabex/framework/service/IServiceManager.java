/*
 * Lets callers look up a service object by its string name.
 */
package com.solsabex.framework.service;

/**
 * 内部服务
 */
public interface IServiceManager {
    Object getService(String name);
}
