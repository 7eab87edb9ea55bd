package com.solsabex.framework.service.action;

import com.solsabex.framework.service.BaseService;

/**
 *
 * ActionService
 */
public interface ActionService extends BaseService {

}
