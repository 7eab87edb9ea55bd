/*
 * Image helpers for IM sending. getImageSize reads an image's dimensions without decoding pixels;
 * compressImage uses them to pick a power-of-two sample size, decodes, scales the rest of the way
 * and writes a JPEG into the IM service's compress dir.
 */
package com.cyvorio.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvorio.im.IMServiceImpl;
import com.solsabex.framework.utils.BaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers of the IM senders.
 */
public class ViewUtils {

    /**
     * Width and height of the image file, read from its bounds only; -1 each when unreadable.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Writes a JPEG copy of the image, scaled down to fit maxWidth x maxHeight, into the IM
     * service's compress dir. Always a new file (the sender deletes it after sending); null when
     * the image cannot be read or written.
     */
    public static String compressImage(String path, int maxWidth, int maxHeight) {
        int[] size = getImageSize(path);
        // Zero also counts as unreadable, so the sampling loop never starts on an image with no
        // size.
        if (size[0] <= 0 || size[1] <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while half the current decode would still reach the limit on
        // either side; maxWidth and maxHeight must be positive for the loop to end. Example:
        // 4000x3000 with a 1280x1280 limit stops at 2, decoding 2000x1500.
        while (size[0] / (options.inSampleSize * 2) >= maxWidth || size[1] / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Capped at 1 so images already within the limit are never enlarged; in the example,
        // min(1280/2000, 1280/1500) = 0.64 gives 1280x960.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // The decoded bitmap is freed as soon as the scaled copy exists; the finally block
            // then recycles only the copy.
            bitmap.recycle();
            bitmap = scaled;
        }
        IMServiceImpl imService = (IMServiceImpl) BaseApp.getAppContext().getSystemService("service_im");
        // The millisecond prefix keeps names apart between calls, and the original name keeps its
        // extension, so a.png becomes <millis>_a.png.jpg.
        File file = new File(imService.getImageCompressDir(), System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                return file.getAbsolutePath();
            }
            // A failed compress leaves no partial file behind.
            file.delete();
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
