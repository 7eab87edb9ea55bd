package com.cyvorio.fs.widgets.ImagePicker.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of the gallery: its name, its images (newest first) and the image shown as cover.
 */
public class ImageSet {
    public String name;
    /**
     * Starts empty and is filled by the loader, which then sorts it and sets cover.
     */
    public List<ImageItem> imageItems = new ArrayList<>();
    public ImageItem cover;

    public ImageSet(String name) {
        this.name = name;
    }
}
