// Stand-in for Qiniu short video's save listener (com.qiniu.pili.droid.shortvideo.PLVideoSaveListener),
// the callback of a video compress/save.
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoSaveListener {

    void onSaveVideoSuccess(String path);

    void onSaveVideoFailed(int errorCode);

    void onSaveVideoCanceled();

    void onProgressUpdate(float percentage);
}
