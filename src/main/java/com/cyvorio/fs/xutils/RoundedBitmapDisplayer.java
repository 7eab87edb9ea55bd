/*
 * Shows a loaded bitmap in an ImageView as a drawable with rounded corners and an optional inset
 * margin. The bitmap can also be center-cropped to a fixed width-to-height ratio or replaced by a
 * grayscale copy. display picks the path: a positive ratio wins and grayscale is then ignored;
 * otherwise the bitmap is optionally desaturated and wrapped unchanged. RoundedDrawable paints
 * through a clamped BitmapShader. Its local matrix is rebuilt on every bounds change so the source
 * area fills the inset bounds, and draw fills a rounded-rect path with that shader.
 */
package com.cyvorio.fs.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.LoadedFrom;
import com.solsabex.framework.imageloader.base.displayer.ImageDisplayer;

public class RoundedBitmapDisplayer extends ImageDisplayer {

    /**
     * Passed on to RoundedDrawable as the radius of both bottom corners, not as a vertical radius.
     */
    protected final int cornerY;

    /**
     * Inset in pixels, applied both to the bitmap's source area and to the drawable's bounds.
     */
    protected final int margin;

    /**
     * Passed on to RoundedDrawable as the radius of both top corners.
     */
    protected final int cornerX;

    protected boolean grayscale;

    /**
     * Crop-to-ratio constructor; grayscale stays false, and display would ignore it anyway once
     * ratio is positive.
     */
    public RoundedBitmapDisplayer(ImageView view, int cornerX, int cornerY, int margin, float ratio) {
        super(view.getContext(),view);
        this.cornerX = cornerX;
        this.cornerY = cornerY;
        this.margin = margin;
        this.ratio = ratio;
    }

    public RoundedBitmapDisplayer(ImageView view, int cornerX, int cornerY, int margin) {
        this(view, cornerX, cornerY, margin, false);
    }

    /**
     * Leaves ratio at its field default of -1, so display takes the non-cropping path.
     */
    public RoundedBitmapDisplayer(ImageView view, int cornerX, int cornerY, int margin, boolean grayscale) {
        super(view.getContext(),view);
        this.cornerX = cornerX;
        this.cornerY = cornerY;
        this.margin = margin;
        this.grayscale = grayscale;
    }

    /**
     * Same radius for top and bottom corners, no margin, no grayscale.
     */
    public RoundedBitmapDisplayer(ImageView view, int cornerRadiusPixels) {
        this(view, cornerRadiusPixels, cornerRadiusPixels, 0, false);
    }

    /**
     * Target width divided by height. Field initializers run before constructor bodies, so this -1
     * is in place before any constructor assigns; any value not above zero turns cropping off.
     */
    protected float ratio = -1;

    public RoundedBitmapDisplayer(ImageView view, int cornerRadiusPixels, float ratio) {
        this(view, cornerRadiusPixels, cornerRadiusPixels, 0, ratio);
    }

    @Override
    public void display(Bitmap bitmap, LoadedFrom loadedFrom) {
        if (ratio > 0) {
            imageView.setImageDrawable(new RoundedDrawable(bitmap, cornerX, cornerY, margin, ratio));
        } else {
            if (!grayscale) {
                imageView.setImageDrawable(new RoundedDrawable(bitmap, cornerX, cornerY, margin));
            } else {
                // The grayscale copy is a separate new bitmap; drawing from the loaded bitmap
                // leaves it unchanged.
                Bitmap b = toGrayscale(bitmap);
                if (b != null && !b.isRecycled()) {
                    imageView.setImageDrawable(new RoundedDrawable(b, cornerX, cornerY, margin));
                }
            }
        }
    }

    private Bitmap toGrayscale(Bitmap source) {
        // ARGB_4444 keeps alpha but stores 4 bits per channel, so the copy uses half the memory of
        // ARGB_8888 at the cost of coarser color steps.
        Bitmap dest = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 maps every color to its gray level as the source is drawn onto the copy.
        cm.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(filter);
        canvas.drawBitmap(source, 0, 0, paint);

        return dest;
    }

    /**
     * Drawable that paints its bitmap through a shader clipped to a rounded rectangle inset by
     * margin.
     */
    public static class RoundedDrawable extends Drawable {

        protected float radiusTop;
        protected float radiusBottom;

        protected RectF innerRect = new RectF();

        protected BitmapShader shader;

        protected Paint paint;

        protected RectF srcRect;

        protected float ratio;

        protected int margin;

        private Path path;

        public RoundedDrawable(Bitmap bitmap, int cornerTop, int cornerBottom, int margin) {
            this.radiusTop = cornerTop;
            this.radiusBottom = cornerBottom;
            this.margin = margin;
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The source area excludes margin pixels on each side; a 100x80 bitmap with margin 4
            // gives (4,4)-(96,76).
            srcRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            path = new Path();
        }

        public RoundedDrawable(Bitmap bitmap, int cornerTop, int cornerBottom, int margin, float ratio) {
            this.radiusTop = cornerTop;
            this.radiusBottom = cornerBottom;
            this.margin = margin;
            this.ratio = ratio;

            // Width over height of the incoming bitmap, e.g. 400x300 gives about 1.33.
            float currentRatio = bitmap.getWidth() / ((float) bitmap.getHeight());
            Bitmap newBitmap = null;
            // Too wide: keep the full height and cut the width to height*ratio, centered. For
            // example, 400x300 with ratio 1 gives a 300x300 crop starting at x=50.
            if (currentRatio > ratio) {
                int height = bitmap.getHeight();
                int width = (int) (height * ratio);
                newBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, 0, width, height);
            } else if (currentRatio < ratio) {
                int width = bitmap.getWidth();
                int height = (int) (width / ratio);
                newBitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - height) / 2, width, height);
            } else {
                int width = bitmap.getWidth();
                int height = (int) (width / ratio);
                newBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                        (bitmap.getHeight() - height) / 2, width, height);
            }
            // The shader and source rect are built from the cropped bitmap, not the original.
            this.shader = new BitmapShader(newBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.srcRect = new RectF(margin, margin, newBitmap.getWidth() - margin, newBitmap.getHeight() - margin);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            path = new Path();
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // Built from the bounds' size only, so the shape sits at the canvas origin offset by
            // margin rather than at bounds.left/top.
            innerRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);

            Matrix shaderMatrix = new Matrix();
            // FILL scales each axis on its own, so the source area is stretched to the inner rect
            // without keeping its aspect; a 100x100 source into a 200x100 rect doubles only the
            // width. draw relies on innerRect, so nothing shows until bounds are set.
            shaderMatrix.setRectToRect(srcRect, innerRect, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {
            path.reset();
            // Radii come as x/y pairs clockwise from top-left. The first four values give both top
            // corners radiusTop, and the last four give both bottom corners radiusBottom.
            path.addRoundRect(innerRect, new float[]{radiusTop, radiusTop, radiusTop, radiusTop, radiusBottom, radiusBottom, radiusBottom, radiusBottom}, Path.Direction.CCW);
            canvas.drawPath(path, paint);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the area outside the rounded path stays unpainted.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and color filter go to the single paint, so they affect the whole rounded
            // shape.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }
}
