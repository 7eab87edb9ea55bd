package com.solsabex.framework.service.network;

import com.solsabex.framework.service.BaseService;

/**
 * The "networkobserver_srv" service; registered but not looked up by anything.
 */
public class NetworkObserverImpl implements BaseService {
}
