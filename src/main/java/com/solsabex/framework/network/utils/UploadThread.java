/*
 * Runs a SimpleFileUploader upload off the calling thread, using the url, file and listener fields
 * set before start; the returned text is dropped.
 */
package com.solsabex.framework.network.utils;

import java.io.File;

class UploadThread extends Thread {


    String url;


    File file;


    SimpleFileUploader.UploadListener listener;


    @Override
    public void run() {
        SimpleFileUploader uploader=new SimpleFileUploader();
        uploader.upload(url, file, listener);
    }

}
