/*
 * Adapts Android's audio-focus callback to the app's own listener interface, passing each
 * focus-change code through unchanged.
 */
package com.cyvorio.fs.xutils;

import android.media.AudioManager;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener{
    private OnAudioFocusChangeListener listener;

    @Override
    public void onAudioFocusChange(int focusChange) {
        // When no listener is set, focus changes are dropped.
        if(null != listener){
            listener.onFocusChanged(focusChange);
        }
    }

    public interface OnAudioFocusChangeListener{
        void onFocusChanged(int state);
    }

    public interface OnRequestFocusResultListener{

    }
}
