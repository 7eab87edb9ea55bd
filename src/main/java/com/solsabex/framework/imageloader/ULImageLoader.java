/*
 * Implements ILoader on Universal Image Loader, initializing UIL's process-wide instance on first
 * use with a downloader that can also render non-bitmap drawables. display builds options that
 * show defaultRes while loading, for an empty uri and on failure, cache in memory and on disk, and
 * send the final bitmap through DISPLAYER. An IDisplayer is wrapped as DisplayerAware so UIL can
 * size, identify and fill it. Listener callbacks are adapted so that a load that fails, is
 * cancelled or completes reaches onLoadComplete, with a null bitmap unless it completed.
 */
package com.solsabex.framework.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.solsabex.framework.imageloader.base.IDisplayer;
import com.solsabex.framework.imageloader.base.ILoader;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.imageloader.base.LoadedFrom;
import com.solsabex.framework.utils.BaseApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * ILoader on Universal Image Loader, set up on first use with memory and disk caches.
 */
public class ULImageLoader implements ILoader {

    /**
     * Hands UIL's result to the IDisplayer with its LoadedFrom; a load with no displayer (UIL's
     * NonViewAware) only reaches its listener.
     */
    private static final BitmapDisplayer DISPLAYER = new BitmapDisplayer() {
        // UIL's LoadedFrom constant is mapped by name onto this package's enum, so both enums must
        // keep the same constant names or valueOf throws.
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
            if (imageAware instanceof DisplayerAware) {
                ((DisplayerAware) imageAware).displayer.display(bitmap, LoadedFrom.valueOf(loadedFrom.name()));
            } else {
                // Targets that are not DisplayerAware just receive the bitmap.
                imageAware.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * Initialization is checked on every call and done only once; if UIL was already initialized
     * elsewhere, the custom Downloader is not installed.
     */
    private ImageLoader loader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            Context context = BaseApp.getAppContext();
            loader.init(new ImageLoaderConfiguration.Builder(context)
                    .imageDownloader(new Downloader(context))
                    .build());
        }
        return loader;
    }

    @Override
    public void display(String uri, IDisplayer displayer, int defaultRes, final ImageLoaderListener listener) {
        // Options are built for each call; with defaultRes 0 nothing is shown in the loading,
        // empty and failed states.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(DISPLAYER)
                .build();
        // Without a listener UIL gets null listeners; onLoadingStarted has nothing to forward.
        ImageLoadingListener loadingListener = listener == null ? null : new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failure is passed on as completion with a null bitmap.
                listener.onLoadComplete(imageUri, null, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadComplete(imageUri, loadedImage, view);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // Cancellation, as when a newer load takes over the same target id, also ends with
                // a null bitmap.
                listener.onLoadComplete(imageUri, null, view);
            }
        };
        ImageLoadingProgressListener progressListener = listener == null ? null : new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                listener.onProgressUpdate(imageUri, view, current, total);
            }
        };
        // Without a displayer UIL only loads the image, so the bitmap reaches only the listener.
        if (displayer == null) {
            loader().loadImage(uri, null, options, loadingListener, progressListener);
        } else {
            // A new wrapper is made for each call; UIL matches loads to targets by getId, not by
            // this object.
            loader().displayImage(uri, new DisplayerAware(displayer), options, loadingListener, progressListener);
        }
    }

    @Override
    public Bitmap loadSync(String uri) {
        // Blocks the calling thread and uses UIL's configured default options, not the caching
        // options built in display.
        return loader().loadImageSync(uri);
    }

    /** Presents an IDisplayer to UIL. */
    private static class DisplayerAware implements ImageAware {
        /**
         * Read by DISPLAYER to hand over the final bitmap with its source.
         */
        final IDisplayer displayer;

        DisplayerAware(IDisplayer displayer) {
            this.displayer = displayer;
        }

        @Override
        public int getWidth() {
            return displayer.getWidth();
        }

        @Override
        public int getHeight() {
            return displayer.getHeight();
        }

        @Override
        public ViewScaleType getScaleType() {
            // Always CROP, so UIL decodes the image for cropping to the target's size.
            return ViewScaleType.CROP;
        }

        @Override
        public View getWrappedView() {
            return displayer.getView();
        }

        @Override
        public boolean isCollected() {
            return displayer.isCollected();
        }

        @Override
        public int getId() {
            return displayer.getId();
        }

        @Override
        public boolean setImageDrawable(Drawable drawable) {
            // UIL passes the loading, empty-uri or failure drawable here; it goes to the displayer
            // as a placeholder.
            displayer.setPlaceholder(drawable);
            return true;
        }

        @Override
        public boolean setImageBitmap(Bitmap bitmap) {
            // A bitmap set directly, outside DISPLAYER, is reported as coming from the memory
            // cache.
            displayer.display(bitmap, LoadedFrom.MEMORY_CACHE);
            return true;
        }
    }

    /** Also reads drawable:// addresses of drawables that are not bitmaps (shapes), by drawing them. */
    private static class Downloader extends BaseImageDownloader {
        Downloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromDrawable(String imageUri, Object extra) {
            int id = Integer.parseInt(Scheme.DRAWABLE.crop(imageUri));
            Drawable drawable = context.getResources().getDrawable(id);
            // Bitmap drawables keep UIL's own handling.
            if (drawable instanceof BitmapDrawable) {
                return super.getStreamFromDrawable(imageUri, extra);
            }
            // A shape with no intrinsic size reports -1; clamping to at least 1 keeps createBitmap
            // from throwing, so such a drawable renders as a 1x1 image.
            int width = Math.max(drawable.getIntrinsicWidth(), 1);
            int height = Math.max(drawable.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Encoded as lossless PNG so UIL decodes it like any other stream; the quality value
            // 100 is ignored for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return new ByteArrayInputStream(out.toByteArray());
        }
    }
}
