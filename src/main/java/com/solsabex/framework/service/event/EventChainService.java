/*
 * Contract for taking events out of an event chain by name.
 */
package com.solsabex.framework.service.event;

import com.solsabex.framework.service.BaseService;

public interface EventChainService extends BaseService {

    /**
     * 通过事件名获取事件链中的第一个事件，该操作会从事件链中删除事件
     */
    public Event takeEvent(String name);
}
