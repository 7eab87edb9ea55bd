package com.cyvorio.fs.widgets.ImagePicker.data;

import com.cyvorio.fs.widgets.ImagePicker.bean.ImageSet;

import java.util.List;

/**
 * LocalDataSource calls this on the main thread, after the sets have become the picker's.
 */
public interface OnImagesLoadedListener {
    /** The first set holds every image; the others are the folders. */
    void onImagesLoaded(List<ImageSet> imageSets);
}
