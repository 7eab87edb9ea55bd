package com.cyvorio.base.video.ijkplayer;

import android.support.annotation.NonNull;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface IRenderView {
    /**
     * getRenderView is declared non-null, so callers need no null check.
     */
    interface ISurfaceHolder {
        @NonNull IRenderView getRenderView();

        /**
         * Bind given MediaPlayer to this instance.
         */
        void bindToMediaPlayer(IMediaPlayer mp);
    }

    /**
     * Rendering-surface lifecycle. Width and height give the surface size at each event.
     */
    interface IRenderCallback {
        /**
         * Surface created.
         *
         * @param holder The holder.
         * @param width The width.
         * @param height The height.
         */
        void onSurfaceCreated(@NonNull ISurfaceHolder holder, int width, int height);

        /**
         * Surface changed.
         *
         * @param holder The holder.
         * @param format The format.
         * @param width The width.
         * @param height The height.
         */
        void onSurfaceChanged(@NonNull ISurfaceHolder holder, int format, int width, int height);

        /**
         * Surface destroyed.
         *
         * @param holder The holder.
         */
        void onSurfaceDestroyed(@NonNull ISurfaceHolder holder);
    }

    View getView();
    boolean isValid();
    /**
     * Callbacks are added and removed by reference, and null is not accepted.
     */
    void addRenderCallback(@NonNull IRenderCallback callback);
    void removeRenderCallback(@NonNull IRenderCallback callback);
    void setAspectRatio(int aspectRatio);
    void setVideoSize(int videoWidth, int videoHeight);
    void setVideoRotation(int degree);
    void setWindowSize(int width, int height);
}
