/*
 * An image text block that receives its picture through an IDisplayer callback. ThisImageAware
 * reports the image size, scaled down to fit the screen height. Each non-null placeholder or
 * loaded bitmap is stored as the owner's drawable, followed by a redraw request. The size
 * constants are multiples of Const.DP_1.
 */
package com.cyvorio.base.coretext;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.coretext.blocks.CYImageBlock;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.imageloader.base.IDisplayer;
import com.solsabex.framework.imageloader.base.LoadedFrom;

public class ImageBlock extends CYImageBlock {

    private static final int smallSizePx = 38 * Const.DP_1;
    private static final int mediumSizePx = 44 * Const.DP_1;
    private static final int largeSizePx = 199 * Const.DP_1;
    private static final int marginPx = 83 * Const.DP_1;
    private static final int maxHeightPx = 110 * Const.DP_1;

    private String imageUrl;

    /**
     * The last placeholder or bitmap handed over by the displayer, or null before the first one
     * arrives.
     */
    protected Drawable drawable;

    private class ThisImageAware implements IDisplayer {

        /**
         * Must be set before the loader calls any method, since each one reads owner.
         */
        ImageBlock owner;

        /**
         * Both start at zero, which makes the reported size zero until they are assigned.
         */
        private int width = 0, height = 0;

        /**
         * 处理图片缩放的问题
         */
        private float getScale() {
            // Scales down only when the image is taller than the screen. A 3840-pixel-tall image
            // on a 1920-pixel screen gives 0.5, so a width of 1000 is reported as 500.
            float scale = 1f;
            int maxHeight = owner.getTextEnv().getContext().getResources().getDisplayMetrics()
                    .heightPixels;
            if (height > maxHeight) {
                scale = maxHeight * 1.0f / height;
            }
            return scale;
        }

        @Override
        public int getWidth() {
            return (int) (width * getScale());
        }

        @Override
        public int getHeight() {
            return (int) (height * getScale());
        }

        @Override
        public View getView() {
            return null;
        }

        @Override
        public boolean isCollected() {
            return false;
        }

        @Override
        public int getId() {
            // An empty URL falls back to this displayer's identity hash. Otherwise the URL hash
            // plus the owner's hash gives the same URL in two blocks different ids, and the int
            // sum may wrap.
            return TextUtils.isEmpty(owner.imageUrl) ? super.hashCode() : owner.imageUrl.hashCode()
                    + owner.hashCode();
        }

        @Override
        public Object getTag() {
            return owner;
        }

        private void applyDrawable(Drawable d) {
            owner.drawable = d;
            owner.postInvalidate();
        }

        @Override
        public void setPlaceholder(Drawable drawable) {
            // A null placeholder is ignored, so the previous drawable stays.
            if (drawable != null) {
                applyDrawable(drawable);
            }
        }

        @Override
        public void display(Bitmap bitmap, LoadedFrom from) {
            // Passing the context's resources lets the drawable take the display density.
            applyDrawable(new BitmapDrawable(owner.getTextEnv().getContext().getResources(),
                    bitmap));
        }

    }
}
