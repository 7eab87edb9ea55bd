package com.qiniu.pili.droid.shortvideo.editor;

import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.qiniu.pili.droid.shortvideo.util.Logger;

class ShortVideoEditorCore$2 implements PLVideoSaveListener {
    ShortVideoEditorCore owner;

    @Override
    public void onSaveVideoSuccess(String filePath) {
        owner.saving = false;
        owner.needsReencode = false;
        if (owner.saveListener != null) {
            owner.saveListener.onSaveVideoSuccess(filePath);
        }
    }

    @Override
    public void onSaveVideoFailed(int errorCode) {
        owner.saving = false;
        // Code 16 with no source is retried once with re-encoding; needsReencode guards against a
        // second retry.
        if (errorCode == 16 && owner.filterChain.getSource() == null && !owner.needsReencode) {
            Logger.EDITOR.warn("ShortVideoEditorCore", "not support multiple media codec, stop video player and transcode again!");
            owner.needsReencode = true;
            // Passes this listener again so the retry result comes back here.
            owner.saveVideo(this);
        } else {
            if (owner.saveListener != null) {
                owner.saveListener.onSaveVideoFailed(errorCode);
            }
            // Flag is reset after any final outcome so the next save starts without the re-encode
            // path.
            owner.needsReencode = false;
        }
    }

    @Override
    public void onSaveVideoCanceled() {
        Logger.SAVE.info("ShortVideoEditorCore", "save video canceled");
        owner.saving = false;
        owner.needsReencode = false;
        if (owner.saveListener != null) {
            owner.saveListener.onSaveVideoCanceled();
        }
    }

    @Override
    public void onProgressUpdate(float percentage) {
        if (owner.saveListener != null) {
            owner.saveListener.onProgressUpdate(percentage);
        }
    }
}
