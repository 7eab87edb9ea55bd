package com.qiniu.pili.droid.shortvideo.editor;

import android.opengl.GLES20;
import android.view.View;

import com.qiniu.pili.droid.shortvideo.PLVideoFilterListener;
import com.qiniu.pili.droid.shortvideo.filter.chain.FilterChain;
import com.qiniu.pili.droid.shortvideo.gl.render.OverlayRenderer;
import com.qiniu.pili.droid.shortvideo.util.GLLock;
import com.qiniu.pili.droid.shortvideo.util.TimeUtils;

/**
 * Frame filter used while saving: runs the outer listener and filter chain, then draws the
 * overlays into the frame.
 */
class ShortVideoEditorCore$1 implements PLVideoFilterListener {
    FilterChain filterChain;
    ShortVideoEditorCore owner;
    PLVideoFilterListener listener;
    private OverlayRenderer[] overlayRenderers;

    @Override
    public void onSurfaceCreated() {
        if (listener != null) {
            listener.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(int i, int i2) {
        if (listener != null) {
            listener.onSurfaceChanged(i, i2);
        }
    }

    @Override
    public void onSurfaceDestroy() {
        // Renderers are released here and set to null so that the next surface builds new ones.
        filterChain.release();

        if (overlayRenderers != null) {
            for (int i = 0; i < overlayRenderers.length; i++) {
                overlayRenderers[i].release();
            }
            overlayRenderers = null;
        }

        if (listener != null) {
            listener.onSurfaceDestroy();
        }
    }

    @Override
    public int onDrawFrame(int textureId, int textureWidth, int textureHeight, long timestampMs, float[] transformMatrix) {
        // The whole frame is drawn under the shared GL lock.
        synchronized (GLLock.LOCK) {

        if (listener != null) {
            int overlaidTextureId = listener.onDrawFrame(textureId, textureWidth, textureHeight, timestampMs, transformMatrix);
            if (overlaidTextureId > 0) {
                textureId = overlaidTextureId;
            }
        }

        if (!filterChain.isSetup()) {
            filterChain.setup(textureWidth, textureHeight);
        }

        textureId = filterChain.draw(textureId);


        if (!owner.overlays.isEmpty()) {
            // Overlay renderers are built once from the views' current layout
            if (overlayRenderers == null) {
                int padding = owner.mediaOverlayController.getPaddingX();
                int margin = owner.mediaOverlayController.getPaddingY();
                // Drawable area is the view size minus the player padding on both sides, e.g. 1080
                // wide with padding 40 gives 1000.
                int width = owner.viewWidth - 2 * padding;
                int height = owner.viewHeight - 2 * margin;
                overlayRenderers = new OverlayRenderer[owner.overlays.size()];
                for (int i = 0; i < overlayRenderers.length; i++) {
                    View view = owner.overlays.get(i).getView();
                    float x = view.getX() - padding;
                    float y = view.getY() - margin;

                    OverlayRenderer overlayRenderer = new OverlayRenderer(owner.captureView(view));
                    overlayRenderer.setFlipped(false);
                    overlayRenderer.setAlpha(view.getAlpha());
                    overlayRenderer.setRotation((int) view.getRotation());
                    // The centre-scaled view's top-left corner as a fraction of the area: x 100,
                    // width 200, scale 0.5 moves it by 50, so (100+50)/1000 = 0.15.
                    overlayRenderer.setPosition((x + (1 - view.getScaleX()) * view.getWidth() / 2) / width, (y + (1 - view.getScaleY()) * view.getHeight() / 2) / height);
                    overlayRenderer.setScale(view.getScaleX() * view.getWidth() / width, view.getScaleY() * view.getHeight() / height);
                    // Frame size is the output size when set, otherwise the texture size.
                    overlayRenderer.setFrameSize(owner.outputWidth != 0 ? owner.outputWidth : textureWidth, owner.outputHeight != 0 ? owner.outputHeight : textureHeight);
                    overlayRenderer.setup();

                    overlayRenderers[i] = overlayRenderer;
                }
            }


            for (int i = 0; i < overlayRenderers.length; i++) {
                // Visibility uses the frame timestamp, not the player position, so it matches the
                // encoded time.
                if (owner.overlays.get(i).isVisibleAt(TimeUtils.toMillis(timestampMs))) {
                    textureId = overlayRenderers[i].draw(textureId);
                }
            }
        }
        // Blocks until GL work is done, so the texture is complete when returned.
        GLES20.glFinish();
        return textureId;
        }
    }
}
