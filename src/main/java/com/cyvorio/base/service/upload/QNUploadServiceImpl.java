/*
 * Uploads one local file in stages. upload checks the file and posts the work to the network
 * handler, which fetches an upload token from the primary address and, if that answer is unusable,
 * from the alternate one. put then derives the upload host from whichever address gave the token,
 * names the file with a random key and hands it to the Qiniu UploadManager. Each listener callback
 * after onUploadStarted is posted to the UI thread through postRetry, postError or the progress
 * and completion handlers.
 */
package com.cyvorio.base.service.upload;

import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.action.IOHandlerService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;

import org.json.JSONObject;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

/**
 * Uploads through Qiniu: an upload token from the app's server (GET of {@link #getTokenUrl()},
 * answering data {token, domain}), then the file through the Qiniu SDK to the upload host, which
 * is the token server's host:port. The file's address is the answer's domain plus the key.
 */
public abstract class QNUploadServiceImpl implements UploadService {
    private static final String TAG = "QNUpload";

    public abstract String getTokenUrl();

    /** Asked for a token when {@link #getTokenUrl()} gave none. */
    public abstract String getAlternateTokenUrl();

    @Override
    public void upload(final UploadTask task, final UploadListener listener) {
        // Called on the caller's thread before any check, so even a missing file is preceded by a
        // start.
        listener.onUploadStarted(task);
        // A null or empty path and a directory both end in error -1 without touching the network.
        final File file = TextUtils.isEmpty(task.filePath) ? null : new File(task.filePath);
        if (file == null || !file.isFile()) {
            postError(task, listener, -1, "file not found", task.filePath);
            return;
        }
        ((IOHandlerService) BaseApp.getAppContext().getSystemService("srv_io_handler_network")).post(new Runnable() {
            @Override
            public void run() {
                String tokenUrl = getTokenUrl();
                UploadToken token = new DataAcquirer<UploadToken>().get(tokenUrl, new UploadToken());
                // The listener hears onUploadRetry before the alternate fetch; tokenUrl is
                // reassigned so that put takes its host from the alternate address.
                if (!token.isUsable()) {
                    postRetry(task, listener, token);
                    tokenUrl = getAlternateTokenUrl();
                    token = new DataAcquirer<UploadToken>().get(tokenUrl, new UploadToken());
                }
                // Reached with the first token when it was usable; otherwise a second unusable
                // answer ends the upload with -1 and that answer's error description.
                if (!token.isUsable()) {
                    postError(task, listener, -1, "no upload token", token.getErrorDescription());
                    return;
                }
                put(file, tokenUrl, token, task, listener);
            }
        });
    }

    /**
     * tokenUrl must be the address that gave the token, since its host doubles as the upload host.
     */
    private void put(File file, String tokenUrl, final UploadToken token, final UploadTask task,
                     final UploadListener listener) {
        final String host;
        try {
            URL url = new URL(tokenUrl);
            // An http address without a port gives host:80 and an https one host:443; an explicit
            // port such as 8080 is kept.
            host = url.getHost() + ":" + (url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
        } catch (MalformedURLException e) {
            postError(task, listener, -1, "bad token url", tokenUrl);
            return;
        }
        // FixedZone sends every upload request to that single host, over plain HTTP.
        Configuration config = new Configuration.Builder()
                .zone(new FixedZone(new String[]{host}))
                .useHttps(false)
                .build();
        String name = file.getName();
        // The key is the UUID's 32 hex characters plus the extension: photo.jpg becomes the hex
        // string plus ".jpg"; a name with no dot, or only a leading one such as ".nomedia", gets
        // no extension.
        String key = UUID.randomUUID().toString().replace("-", "")
                + (name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : "");
        // The content type is guessed from the file name; each progress value is re-posted to the
        // UI thread before it reaches the listener.
        UploadOptions options = new UploadOptions(null, URLConnection.guessContentTypeFromName(name), false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, final double percent) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onUploadProgress(task, percent);
                            }
                        });
                    }
                }, null);
        new UploadManager(config).put(file, key, token.token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // A non-OK answer reports its HTTP status code, the error text and the whole
                // ResponseInfo as detail.
                if (!info.isOK()) {
                    postError(task, listener, info.statusCode, info.error, info.toString());
                    return;
                }
                // A key returned by the server replaces the local one, so the address names what
                // was stored.
                if (response != null && !TextUtils.isEmpty(response.optString("key"))) {
                    key = response.optString("key");
                }
                String base = TextUtils.isEmpty(token.domain) ? "http://" + host : token.domain;
                final String url = (base.endsWith("/") ? base : base + "/") + key;
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadComplete(task, url);
                    }
                });
            }
        }, options);
    }

    /**
     * Posted before the alternate token fetch starts; the error code here is always -1.
     */
    private static void postRetry(final UploadTask task, final UploadListener listener, final UploadToken token) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUploadRetry(task, -1, "no upload token", token.getErrorDescription());
            }
        });
    }

    private static void postError(final UploadTask task, final UploadListener listener, final int error,
                                  final String msg, final String detail) {
        // Logged on the calling thread, then delivered on the UI thread.
        LogUtil.w(TAG, "upload failed: " + error + " " + msg + " " + detail);
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUploadError(task, error, msg, detail);
            }
        });
    }

    /** The token answer: data {token, domain}; domain is the base address of uploaded files. */
    static class UploadToken extends BaseObject {
        String token;
        String domain;

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            // A null answer or missing data leaves token and domain null, so isUsable fails.
            JSONObject data = json == null ? null : json.optJSONObject("data");
            if (data != null) {
                token = data.optString("token");
                domain = data.optString("domain");
            }
        }

        boolean isUsable() {
            // Needs both the base object's own availability check and a non-empty token; domain
            // may be empty.
            return isAvailable() && !TextUtils.isEmpty(token);
        }
    }
}
