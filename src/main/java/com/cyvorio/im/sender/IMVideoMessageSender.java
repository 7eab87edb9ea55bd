/*
 * Sends a video message in stages: optional compression of the video, upload of the cover image if
 * the file exists, upload of the video, and finally the chat SDK send carrying both remote URLs as
 * attributes. Compression finishes in a listener callback, and the cover upload hands off to the
 * video upload by posting to the UI thread, so each stage starts only after the previous one
 * completes. compressedPath links compression, the upload source choice and the deletion of the
 * compressed copy after upload, whether it succeeds or fails.
 */
package com.cyvorio.im.sender;

import android.text.TextUtils;

import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.im.IMMessageObserver;
import com.cyvorio.im.immessage.IMVideoMessage;
import com.cyvorio.im.utils.VideoUtils;
import com.cyvorio.im.utils.ViewUtils;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

import java.io.File;

/**
 * 发送视频消息体
 */
public class IMVideoMessageSender extends IMSender<IMVideoMessage> {
    /**
     * Stays null unless compression succeeded; the upload and cleanup code check for this before
     * using it.
     */
    private String compressedPath;//压缩后的路径

    public IMVideoMessageSender(IMVideoMessage message, IMMessageObserver observer) {
        super(message, observer);
    }

    public void send() {
        message.setStatus(EMMessage.Status.CREATE);
        //添加网络封面
        if (new File(message.getVideoCoverPath()).exists()) {
            int[] sizes = ViewUtils.getImageSize(message.getVideoCoverPath());
            // Like the image sender, the attribute first holds only the size query, and the remote
            // cover path is prefixed after the cover upload.
            String coverUrl = "?&imWidth=" + sizes[0] + "&imHeight=" + sizes[1];
            message.getMessage().setAttribute("video_cover_url", coverUrl);
        }
        observer.notifyMessageSending(message);
        //判断是否需要异步压缩
        if (message.isNeedCompress()) {
            //视频压缩
            VideoUtils.compressVideo(BaseApp.getAppContext(), message.getVideoPath(), new PLVideoSaveListener() {
                @Override
                public void onSaveVideoSuccess(String s) {
                    // The compressed path is kept for uploadVideo, which uploads it and then
                    // deletes it.
                    compressedPath = s;
                    //上传封面
                    if (new File(message.getVideoCoverPath()).exists()) {
                        uploadCover();
                    } else {
                        uploadVideo();
                    }
                }

                @Override
                public void onSaveVideoCanceled() {
                    // Cancellation and failure both report the same failure text and stop the
                    // sequence, so nothing is uploaded.
                    observer.notifyMessageFailed(message, "视频压缩失败");
                }

                @Override
                public void onSaveVideoFailed(int i) {
                    observer.notifyMessageFailed(message, "视频压缩失败");
                }

                @Override
                public void onProgressUpdate(float v) {

                }
            });
        } else {
            //上传封面，封面上传成功后,再上传视频
            if (new File(message.getVideoCoverPath()).exists()) {
                // The cover goes first because uploadVideo is only started from the cover upload's
                // completion callback.
                uploadCover();
            } else {
                uploadVideo();
            }
        }
    }

    /**
     * 上传封面
     */
    private void uploadCover() {
        UploadListener listener = new UploadListener() {

            @Override
            public void onUploadStarted(UploadTask task) {

            }

            @Override
            public void onUploadProgress(UploadTask task, double progress) {

            }

            @Override
            public void onUploadComplete(UploadTask task, String remotePath) {
                int[] sizes = ViewUtils.getImageSize(message.getVideoCoverPath());
                String coverUrl = remotePath + "?&imWidth=" + sizes[0] + "&imHeight=" + sizes[1];
                // Size is read from the local cover file and appended to the remote path, e.g. R
                // becomes "R?&imWidth=W&imHeight=H".
                message.getMessage().setAttribute("video_cover_url", coverUrl);
                //切换到UI线程上传视频
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uploadVideo();
                    }
                });
            }

            @Override
            public void onUploadError(UploadTask task, int err, String msg, String path) {
                // A failed cover upload ends the sequence; the video is not uploaded.
                message.setStatus(EMMessage.Status.FAIL);
                observer.notifyMessageFailed(message, "封面上传七牛云失败");
            }

            @Override
            public void onUploadRetry(UploadTask task, int err, String msg, String path) {

            }
        };
        UploadTask task = new UploadTask(UploadTask.TYPE_VIDEO, message.getVideoCoverPath());
        uploadService.upload(task, listener);
    }

    /**
     * 上传本地的视频
     */
    private void uploadVideo() {
        UploadListener listener = new UploadListener() {
            int lastProgress = 0;

            @Override
            public void onUploadStarted(UploadTask task) {

            }

            @Override
            public void onUploadProgress(UploadTask task, double progress) {
                int currentProgress = (int) (progress * 100);
                // Progress is reported only after a rise of more than 8 points, e.g. 10 is
                // reported, 15 skipped, 19 reported.
                if (currentProgress - lastProgress > 8) {
                    lastProgress = currentProgress;
                    message.setProgress((int) (progress * 100));
                    observer.notifyMessageProgress(message, (int) (progress * 100));
                }
            }

            @Override
            public void onUploadComplete(UploadTask task, String remotePath) {
                // 删除压缩后的视频
                if (!TextUtils.isEmpty(compressedPath)) {
                    File f = new File(compressedPath);
                    if (f.exists()) {
                        f.delete();
                    }
                }
                // Only the remote path is stored for the video, with no size query, unlike the
                // cover attribute.
                message.getMessage().setAttribute("video_url", remotePath);
                message.getMessage().setMessageStatusCallback(new EMCallBack() {
                    @Override
                    public void onSuccess() {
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
                        // The video is already uploaded, so SDK send progress is shown as a fixed
                        // 99.
                        message.setProgress(99);
                        observer.notifyMessageProgress(message, 99);
                    }
                });
                EMClient.getInstance().chatManager().sendMessage(message.getMessage());
            }

            @Override
            public void onUploadError(UploadTask task, int err, String msg, String path) {
                // 删除压缩后的视频
                if (!TextUtils.isEmpty(compressedPath)) {
                    File f = new File(compressedPath);
                    if (f.exists()) {
                        f.delete();
                    }
                }
                message.setStatus(EMMessage.Status.FAIL);
                observer.notifyMessageFailed(message, "视频上传七牛云失败");
            }

            @Override
            public void onUploadRetry(UploadTask task, int err, String msg, String path) {

            }
        };
        // The type is TYPE_VIDEO, the same type used for the cover upload.
        UploadTask task = new UploadTask(UploadTask.TYPE_VIDEO, message.isNeedCompress() ? compressedPath : message.getVideoPath());
        uploadService.upload(task, listener);
    }
}
