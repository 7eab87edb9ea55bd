/*
 * Builds the gallery's image sets from the media store. A background thread reads pictures, and
 * videos too in MODE_ALL, into one flat list and a per-folder map, then sorts every set newest
 * first. The result is posted to the UI thread, stored in the ImagePicker singleton, and only then
 * handed to the listener. The first set holds every item, followed by the folders in the order
 * their first item was read.
 */
package com.cyvorio.fs.widgets.ImagePicker.data.impl;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cyvorio.fs.widgets.ImagePicker.ImagePicker;
import com.cyvorio.fs.widgets.ImagePicker.bean.ImageItem;
import com.cyvorio.fs.widgets.ImagePicker.bean.ImageSet;
import com.cyvorio.fs.widgets.ImagePicker.data.OnImagesLoadedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the pictures (and, in mode 0, the videos) of the phone's media store, grouped by folder.
 */
public class LocalDataSource {
    /** Pictures and videos. */
    public static final int MODE_ALL = 0;
    /** Pictures only. */
    public static final int MODE_IMAGES = 1;

    private final Activity activity;

    public LocalDataSource(Activity activity) {
        this.activity = activity;
    }

    /**
     * Queries off the main thread and answers on it. The answer also becomes the picker's image
     * sets, so that ImagePicker.getImageItems() reads the folder shown.
     */
    public void loadImageSets(final int mode, final OnImagesLoadedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageSet> imageSets = query(mode);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The sets are stored before the listener runs, so a listener that reads
                        // ImagePicker.getImageItems() already sees the new sets. setImageSets also
                        // resets the shown folder to index 0.
                        ImagePicker.getInstance().setImageSets(imageSets);
                        listener.onImagesLoaded(imageSets);
                    }
                });
            }
        }).start();
    }

    private List<ImageSet> query(int mode) {
        List<ImageItem> items = new ArrayList<>();
        // LinkedHashMap keeps folders in first-seen order. Pictures are read before videos, so a
        // folder holding only videos comes after every folder that has pictures.
        Map<String, ImageSet> folders = new LinkedHashMap<>();
        readMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0, items, folders);
        if (mode == MODE_ALL) {
            readMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1, items, folders);
        }
        Comparator<ImageItem> newestFirst = new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem a, ImageItem b) {
                return Long.compare(b.time, a.time);
            }
        };
        ImageSet all = new ImageSet(mode == MODE_ALL ? "图片和视频" : "所有图片");
        // The all-items set holds the same ImageItem objects as the folder sets, so a field set on
        // an item through one set shows through the other.
        all.imageItems = items;
        List<ImageSet> imageSets = new ArrayList<>();
        imageSets.add(all);
        imageSets.addAll(folders.values());
        for (ImageSet set : imageSets) {
            Collections.sort(set.imageItems, newestFirst);
            // An empty set gets a placeholder cover with an empty path and time 0, so cover is
            // never null. Only the all-items set can be empty here, because a folder set is
            // created when its first item is added.
            set.cover = set.imageItems.isEmpty() ? new ImageItem("", "", 0L) : set.imageItems.get(0);
        }
        return imageSets;
    }

    private void readMedia(Uri uri, int type, List<ImageItem> items, Map<String, ImageSet> folders) {
        // Reads below depend on this column order: index 0 is the path, 1 the name, 2 the date
        // added, 3 the folder name, and 4 the duration, which only the video query has.
        String[] columns = type == 0
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.Images.Media.BUCKET_DISPLAY_NAME}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DURATION};
        Cursor cursor;
        try {
            cursor = activity.getContentResolver().query(uri, columns, null, null, null);
        } catch (SecurityException e) {
            // no permission to read the gallery: the grid stays empty
            return;
        }
        // A null cursor adds nothing, and the items of the other media type are still returned.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem(cursor.getString(0), cursor.getString(1), cursor.getLong(2));
                item.type = type;
                if (type == 1) {
                    item.duration = cursor.getLong(4);
                }
                items.add(item);
                String folder = cursor.getString(3);
                ImageSet set = folders.get(folder);
                if (set == null) {
                    set = new ImageSet(folder);
                    folders.put(folder, set);
                }
                set.imageItems.add(item);
            }
        } finally {
            cursor.close();
        }
    }
}
