package com.solsabex.framework.service.web;

import com.solsabex.framework.service.BaseService;

/**
 * The "web_event_srv" service; registered but not looked up by anything.
 */
public class WebEventServiceImpl implements BaseService {
}
