/*
 * Sends an image message in stages: it records the image's size, optionally compresses the file on
 * a background task, uploads the file, and only then sends the chat SDK message carrying the
 * remote URL. The observer is told when sending starts, during upload progress, and when the send
 * succeeds or fails. compressedPath is shared between the compression step, the upload source
 * choice and the cleanup after a successful send, so it holds a value only when isNeedCompress is
 * true and compression returned a path.
 */
package com.cyvorio.im.sender;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.im.IMMessageObserver;
import com.cyvorio.im.immessage.IMImageMessage;
import com.cyvorio.im.utils.ViewUtils;

import java.io.File;

/**
 * 发送图片消息体
 */
public class IMImageMessageSender extends IMSender<IMImageMessage> {

    /**
     * Set only by a successful compression; when compression is needed, it is both the upload
     * source and the file deleted after the SDK send succeeds.
     */
    private String compressedPath;//压缩后的路径

    public IMImageMessageSender(IMImageMessage message, IMMessageObserver observer) {
        super(message, observer);
    }

    public void send() {
        message.setStatus(EMMessage.Status.CREATE);
        int[] sizes = ViewUtils.getImageSize(message.getImagePath());
        // Before the upload the attribute holds just the size query, e.g. a 800x600 image gives
        // "?&imWidth=800&imHeight=600"; the remote path is prefixed later in onUploadComplete.
        String attribute = "?&imWidth=" + sizes[0] + "&imHeight=" + sizes[1];
        message.getMessage().setAttribute("image_url", attribute);
        observer.notifyMessageSending(message);

        //判断是否需要异步压缩
        if (message.isNeedCompress()) {
            // Compression runs off the main thread, and uploadImage is called from onCompressed
            // once a path comes back.
            new CompressImgTask().execute();
        } else {
            uploadImage();
        }
    }

    /**
     * 上传本地的图片
     */
    private void uploadImage() {
        UploadListener listener = new UploadListener() {
            int lastProgress = 0;

            @Override
            public void onUploadStarted(UploadTask task) {

            }

            @Override
            public void onUploadProgress(UploadTask task, double progress) {
                int currentProgress = (int) (progress * 100);
                // Progress is reported only when it rises by more than 8 points since the last
                // report: 0.10 reports 10, then 0.15 (15) is skipped and 0.19 (19) is reported.
                if (currentProgress - lastProgress > 8) {
                    lastProgress = currentProgress;
                    message.setProgress((int) (progress*100));
                    observer.notifyMessageProgress(message, (int) (progress * 100));
                }
            }

            @Override
            public void onUploadComplete(UploadTask task, String remotePath) {
                int[] sizes = ViewUtils.getImageSize(message.getImagePath());
                // The size is read from the original image path, not the compressed copy; a remote
                // path R gives "R?&imWidth=800&imHeight=600" for an 800x600 image.
                String attribute = remotePath + "?&imWidth=" + sizes[0] + "&imHeight=" + sizes[1];
                message.getMessage().setAttribute("image_url", attribute);
                message.getMessage().setMessageStatusCallback(new EMCallBack() {
                    @Override
                    public void onSuccess() {

                        // 删除压缩后的图片
                        if (message.isNeedCompress()) {
                            // The compressed copy is removed only after the SDK confirms the send;
                            // the original image file is left in place.
                            File f = new File(compressedPath);
                            if (f.exists()) {
                                f.delete();
                            }
                        }
                        //消息通知
                        message.setStatus(EMMessage.Status.SUCCESS);
                        observer.notifyMessageSent(message);
                    }

                    @Override
                    public void onError(int i, String s) {
                        message.setStatus(EMMessage.Status.FAIL);
                        observer.notifyMessageFailed(message, s);
                    }

                    @Override
                    public void onProgress(int i, String s) {
                        // The file upload is already done here, so SDK send progress is always
                        // shown as a fixed 99 until success or failure.
                        message.setProgress(99);
                        observer.notifyMessageProgress(message, 99);
                    }
                });
                EMClient.getInstance().chatManager().sendMessage(message.getMessage());
            }

            @Override
            public void onUploadError(UploadTask task, int err, String msg, String path) {
                message.setStatus(EMMessage.Status.FAIL);
                observer.notifyMessageFailed(message, "图片上传七牛云失败");
            }

            @Override
            public void onUploadRetry(UploadTask task, int err, String msg, String path) {

            }
        };
        // The compressed copy is uploaded when compression was requested, otherwise the original
        // file.
        UploadTask task = new UploadTask(UploadTask.TYPE_IMAGE, message.isNeedCompress() ? compressedPath : message.getImagePath());
        uploadService.upload(task, listener);
    }

    private class CompressImgTask extends AsyncTask {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return compressImage(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // onPostExecute runs on the main thread with the value from doInBackground, which is a
            // String path or null.
            String path = (String) o;
            onCompressed(path);
        }

        protected String compressImage(Object... params) {
            // An empty or null image path yields null, which onCompressed turns into a
            // compression-failure notice without uploading.
            if (!TextUtils.isEmpty(message.getImagePath())) {
                return ViewUtils.compressImage(
                        message.getImagePath(), 1000, 1000);
            }
            return null;
        }

        protected void onCompressed(String result) {
            if (!TextUtils.isEmpty(result)) {
                compressedPath = result;
                uploadImage();
            } else {
                observer.notifyMessageFailed(message, "图片压缩失败");
            }
        }


    }
}
