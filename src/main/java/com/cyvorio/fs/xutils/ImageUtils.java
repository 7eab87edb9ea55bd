package com.cyvorio.fs.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class ImageUtils {
    public static int compressSize = 0;

    public static void displayImage(String uri, ImageView imageView) {
        ImageFetcher.getInstance().loadImage(uri, imageView, R.drawable.photo_no);
    }

    public static void displayRoundedImage(String uri, int cornerRadius,
                                           ImageView imageView, int defaultres) {
        RoundedBitmapDisplayer roundedBitmapDisplayer = new RoundedBitmapDisplayer(
                imageView, UIUtils.dip2px(cornerRadius));
        ImageFetcher.getInstance().loadImage(uri, roundedBitmapDisplayer, defaultres);
    }

    public static String compressImage(String picPath, int reqWidth, int reqHeight) {
        FileOutputStream fos = null;
        double scale = 1.0f;
        int p = 100;
        Bitmap bitmap = null;
        int degree = getExifRotation(picPath);

        bitmap = BitmapFactory.decodeFile(picPath);

        if (bitmap == null) {
            return "";
        }
        if (compressSize == 0)
            compressSize = AppPreferences.getIntValue("pic_compress_size", 300);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Only images larger than the limit (in KB) are rotated and scaled down to reqWidth
        if ((baos.toByteArray().length / 1024) > compressSize) {
            Matrix matrix = new Matrix();
            scale = (reqWidth * 1.0) / bitmap.getWidth();
            matrix.postRotate(degree);
            matrix.postScale((float) scale, (float) scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            p = 80;
        }

        File targetFile = createCompressFile();
        if (targetFile.exists()) {
            targetFile.delete();
        }

        boolean written = false;
        try {
            fos = new FileOutputStream(targetFile.getAbsolutePath());
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, p, fos);
            fos.flush();
        } catch (Throwable e) {
            written = false;
        } finally {
            try {
                fos.close();
            } catch (Throwable e) {
                written = false;
            }
        }


        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        if (!written) {
            targetFile.delete();
            return "";
        }

        return targetFile.getAbsolutePath();
    }

    private static File createCompressFile() {
        long time = System.currentTimeMillis();
        String strTime = new DecimalFormat("0000").format((int)(Math.random() * 1000));
        File pvFile = new File(getCompressDir(), "img_" + time + "_" + strTime + ".jpg");
        return pvFile;
    }

    @NonNull
    public static String getCompressDir() {
        File compressFile = DirContext.ensureDir(DirContext.getImageDir(), "photoCompress");
        return compressFile.toString();
    }

    public static int getExifRotation(String cameraPhotoPath) {
        try {
            ExifInterface exif = new ExifInterface(cameraPhotoPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Bitmap decodeBitmapFile(String imagePath){
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(imagePath);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
