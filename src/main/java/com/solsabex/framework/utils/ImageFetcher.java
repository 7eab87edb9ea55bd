package com.solsabex.framework.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solsabex.framework.config.FrameworkConfig;
import com.solsabex.framework.imageloader.base.IDisplayer;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.imageloader.base.LoadedFrom;
import com.solsabex.framework.imageloader.base.displayer.ImageDisplayer;

/**
 * The app's entry to image loading; the work is done by FrameworkConfig's ILoader. Addresses are
 * http(s)://, file:// or drawable://&lt;resource id&gt;.
 */
public class ImageFetcher {
    /**
     * Created eagerly, so every caller shares this one instance.
     */
    private static final ImageFetcher instance = new ImageFetcher();

    public static ImageFetcher getInstance() {
        return instance;
    }

    public void loadImage(String uri, ImageView imageView, int defaultRes) {
        // Wraps the view in a displayer that only sets the bitmap. No listener is passed.
        loadImage(uri, plain(imageView), defaultRes);
    }

    public void loadImage(String uri, IDisplayer displayer, int defaultRes) {
        FrameworkConfig.getInstance().getImageLoader().display(uri, displayer, defaultRes, null);
    }

    /**
     * The listener gets the result; the ImageView (may be null) shows it.
     */
    public void loadImage(String uri, ImageView imageView, ImageLoaderListener listener) {
        // A null ImageView gives a null displayer, so only the listener hears the result. The
        // default resource is 0 here.
        FrameworkConfig.getInstance().getImageLoader()
                .display(uri, imageView == null ? null : plain(imageView), 0, listener);
    }

    private static IDisplayer plain(final ImageView imageView) {
        // display is overridden to set the bitmap directly and ignore where it was loaded from.
        // The ImageView's own context goes to ImageDisplayer.
        return new ImageDisplayer(imageView.getContext(), imageView) {
            @Override
            public void display(Bitmap bitmap, LoadedFrom loadedFrom) {
                imageView.setImageBitmap(bitmap);
            }
        };
    }

    /** Loads on the calling thread; null on failure. */
    public Bitmap loadImageSync(String uri) {
        return FrameworkConfig.getInstance().getImageLoader().loadSync(uri);
    }
}
