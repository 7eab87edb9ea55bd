/*
 * Uploads a file's bytes as a single multipart/form-data part through HttpProvider.doPost and
 * returns the response text. The OutputStreamHandler writes an opening boundary line and a
 * Content-Type header, streams the file in 1024-byte chunks while reporting progress, then writes
 * the closing boundary. The DataHttpListener subclass collects the response and turns its open,
 * release and close callbacks into UploadListener's onStart, onClose and onFinish. A missing or
 * empty file, or an unsuccessful result, yields null.
 */
package com.solsabex.framework.network.utils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.network.HttpExecutor;
import com.solsabex.framework.network.HttpProvider;
import com.solsabex.framework.network.HttpResult;
import com.solsabex.framework.network.listener.DataHttpListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SimpleFileUploader {


    public interface UploadListener {
        void onStart();

        void onClose(int status);

        void onProgress(long has_read, long file_size);

        void onFinish();
    }

    public String upload(String url, final File file, final UploadListener listener) {
        String result = null;
        if (!file.exists()) {
            result = null;
        } else {
            HttpProvider p = new HttpProvider();
            final long length = file.length();
            // Zero-length files are refused before any request is made.
            if (length <= 0) {
                result = null;
            } else {
                HttpResult ret = p.doPost(url, new HttpExecutor.OutputStreamHandler() {
                    @Override
                    public void writeTo(OutputStream out) throws IOException {
                        FileInputStream ins = null;
                        try {
                            ins = new FileInputStream(file);
                            byte[] b = new byte[1024];
                            long has_read = 0;
                            String boundary = "---------7d4a6d158c9";
                            // The closing delimiter is a CRLF that ends the file content, then two
                            // dashes, the same boundary and two trailing dashes.
                            byte[] end_data = "\r\n-----------7d4a6d158c9--\r\n".getBytes();
                            StringBuilder sb = new StringBuilder();
                            sb.append("--");
                            sb.append(boundary);
                            sb.append("\r\n");
                            sb.append("Content-Type:application/octet-stream\r\n\r\n");
                            out.write(sb.toString().getBytes());

                            while (true) {
                                int n = ins.read(b, 0, 1024);
                                if (n == -1) {
                                    break;
                                }
                                out.write(b, 0, n);
                                has_read += n;
                                if (listener != null) {
                                    // Called after each chunk, so a 2500-byte file reports 1024,
                                    // 2048 and then 2500, each out of 2500.
                                    listener.onProgress(has_read, length);
                                }
                            }
                            out.write(end_data);
                            out.flush();
                        } finally {
                            if (ins != null) {
                                ins.close();
                            }
                        }
                    }

                    // Any change to the framing text in writeTo must be mirrored here, or the
                    // reported length and the bytes actually written disagree.
                    @Override
                    public long getLength() {
                        // Reports the file size plus the multipart framing bytes written around it.
                        return length
                                + ("--" + "---------7d4a6d158c9" + "\r\n"
                                + "Content-Type:application/octet-stream\r\n\r\n").getBytes().length
                                + "\r\n-----------7d4a6d158c9--\r\n".getBytes().length;
                    }
                }, new DataHttpListener() {

                    @Override
                    public boolean open(String url) {
                        if (listener != null) {
                            listener.onStart();
                        }
                        return super.open(url);
                    }

                    @Override
                    public void release(int reason) {
                        // The reason code from the caller is passed on to onClose after the
                        // response buffer has been freed.
                        super.release(reason);
                        if (listener != null) {
                            listener.onClose(reason);
                        }
                    }

                    @Override
                    public boolean close() {
                        boolean s=super.close();
                        if (listener != null) {
                            listener.onFinish();
                        }
                        return s;
                    }
                }, new KeyValuePair("connection", "Keep-Alive"),
                        new KeyValuePair("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)"),
                        new KeyValuePair("connection", "Keep-Alive"),
                        new KeyValuePair("Charsert", "UTF-8"),
                        new KeyValuePair("Content-Type", "multipart/form-data; boundary="
                                + "---------7d4a6d158c9"));
                // The response text is read only on success; in any other case null is returned.
                if (ret != null && ret.isSuccess()) {
                    result = ret.getResponseString();
                }
            }
        }
        return result;
    }


}
