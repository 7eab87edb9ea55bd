/*
 * A content provider that tests register under the "media" authority so the app's gallery query
 * lists exactly the pictures added here. addPicture writes an 8x8 solid-colour PNG into
 * DCIM/Camera on external storage and appends it to the static list. It then registers the
 * provider again, so the newly created instance reads the same list. query returns one row per
 * listed file for URIs whose path contains "images" and an empty cursor otherwise. The write
 * methods change nothing: insert gives null, delete and update give 0.
 */
package com.cyvorio.fs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** The phone's gallery (MediaStore's images, the "media" authority): the pictures added here, all in one folder. */
public class PhoneGallery extends ContentProvider {
    /**
     * Static, so every provider instance created by setupContentProvider sees all pictures added
     * so far.
     */
    public static final List<File> pictures = new ArrayList<>();

    /** Writes a picture of the colour into the camera's folder, lists it in the gallery and registers the gallery. */
    public static File addPicture(String name, int color) throws Exception {
        File picture = writePng(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), name, color);
        pictures.add(picture);
        // Robolectric creates and registers a new provider on each call; nothing is lost, because
        // the pictures live in the static list and not in the instance.
        Robolectric.setupContentProvider(PhoneGallery.class, "media");
        return picture;
    }

    /** Writes an 8x8 PNG of the colour into the folder. */
    public static File writePng(File dir, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The result of mkdirs is not checked, so a folder that already exists is fine.
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
        // Each row has four values, so the caller must ask for exactly four columns, in the order
        // path, file name, modified time in seconds, and folder name; MatrixCursor rejects a row
        // of another length.
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File picture : uri.getPath().contains("images") ? pictures : new ArrayList<File>()) {
            // lastModified is in milliseconds and is divided down to whole seconds, for example
            // 12345 ms becomes 12.
            cursor.addRow(new Object[]{picture.getAbsolutePath(), picture.getName(), picture.lastModified() / 1000,
                    picture.getParentFile().getName()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
