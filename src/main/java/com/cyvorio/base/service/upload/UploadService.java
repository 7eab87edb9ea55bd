package com.cyvorio.base.service.upload;

import com.solsabex.framework.service.BaseService;

/**
 * 文件上传服务 (service "com.cyvorio.service.upload_qiniu").
 */
public interface UploadService extends BaseService {

    /**
     * Uploads the task's file; the listener hears the start at once and the rest on the UI thread.
     */
    void upload(UploadTask task, UploadListener listener);
}
