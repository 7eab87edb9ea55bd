package com.cyvorio.base.service.log;

import com.solsabex.framework.service.BaseService;

/**
 * 打点日志服务 (service "srv_log").
 */
public interface BoxLogService extends BaseService {

    /**
     * Records an event to be sent at once.
     *
     * @param eventId event id, e.g. "jxhz001"
     * @param params  the event's parameters as JSON text
     * @param page    page the event happened on, may be null
     * @param refer   page the user came from, may be null
     */
    void logRealTime(String eventId, String params, String page, String refer);

    /**
     * Records an event to be sent with the next batch.
     */
    void logBatch(String eventId, String params, String page, String refer);
}
