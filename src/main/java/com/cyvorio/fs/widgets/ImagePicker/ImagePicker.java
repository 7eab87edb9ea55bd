package com.cyvorio.fs.widgets.ImagePicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.widgets.ImagePicker.bean.ImageItem;
import com.cyvorio.fs.widgets.ImagePicker.bean.ImageSet;
import com.cyvorio.fs.xutils.DirContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's one image picker: opens the gallery grid (ImageGridFrameFragment) or the camera,
 * keeps the selection, and hands the picked images to the listener of the screen that asked.
 */
public class ImagePicker {

    /**
     * The one picker, made lazily and without locking. Its selection and settings outlast any
     * screen, so a new pick starts from whatever the last one left unless cleared.
     */
    private static ImagePicker instance;

    /** Picked images are cropped (ImagesGridFragment then waits for the crop). */
    public boolean cropMode;
    /** While set, a tap in single mode picks nothing. */
    public boolean imageFlag;

    // 0: one tap picks one image, 1: several images, confirmed with a button
    private int selectMode = 1;
    private int selectLimit = 9;
    private boolean showCamera;
    private boolean isOrigin;
    private String takeImagePath;

    private final List<ImageItem> selectedImages = new ArrayList<>();
    private List<ImageSet> imageSets = new ArrayList<>();
    private int selectedImageSetIndex;

    private OnImagePickCompleteListener pickCompleteListener;
    private OnImageSelectedChangeListener selectedChangeListener;
    private final List<OnImageCropCompleteListener> cropCompleteListeners = new ArrayList<>();

    public static ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    /**
     * Opens the gallery grid over the given screen.
     *
     * @param selectFrom 1: the confirm button reads "send" and videos are listed too; 2: "done"
     * @param showCamera the grid starts with a camera tile
     */
    public void pickImages(BaseUIFragment fragment, int selectFrom, boolean showCamera,
                           OnImagePickCompleteListener listener) {
        // Kept on the picker so the grid can read it later through isShowCamera and hasHeaderItem.
        this.showCamera = showCamera;
        // Replaces the listener of any earlier pick.
        this.pickCompleteListener = listener;
        Bundle args = new Bundle();
        args.putInt("select_from", selectFrom);
        BaseUIFragment frame = BaseUIFragment.newFragment(fragment.getContext(), ImageGridFrameFragment.class);
        frame.setArguments(args);
        fragment.showFragment(frame);
    }

    /**
     * Starts the camera with a new file of the image folder as its output; the fragment gets
     * the result in onActivityResult(requestCode) and reads the file from getTakeImagePath().
     */
    public void takePicture(BaseUIFragment fragment, int requestCode) throws IOException {
        // The current time in milliseconds in the name gives each shot its own file.
        File file = new File(DirContext.getImageDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        // An existing file is reused; if the file can neither be found nor created, the method
        // throws before the camera starts.
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        // Kept here because the fragment reads the path back after the result. A second call
        // before the result overwrites it.
        takeImagePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        fragment.startActivityForResult(intent, requestCode);
    }

    public String getTakeImagePath() {
        return takeImagePath;
    }

    /** Lets the system gallery list a new picture. */
    public static void galleryAddPic(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setMultiMode(boolean multiMode) {
        // 1 is multi mode and 0 is single mode, the same values selectMode holds.
        selectMode = multiMode ? 1 : 0;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public void setCrop(boolean crop) {
        cropMode = crop;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /** The grid has one tile (the camera) before the images. */
    public boolean hasHeaderItem() {
        // The same flag as isShowCamera.
        return showCamera;
    }

    public void setOrigin(boolean isOrigin) {
        this.isOrigin = isOrigin;
    }

    public void addSelectedImageItem(int position, ImageItem item) {
        // index is the item's position when added; removeSelectedImage renumbers the rest.
        item.index = selectedImages.size();
        selectedImages.add(item);
        notifySelectedChange(position, item);
    }

    public void removeSelectedImage(int position, ImageItem item) {
        // Only an item that is actually in the selection renumbers the rest and notifies; removing
        // an unknown item does nothing. For example, removing the second of three gives the third
        // index 1.
        if (selectedImages.remove(item)) {
            for (int i = 0; i < selectedImages.size(); i++) {
                selectedImages.get(i).index = i;
            }
            notifySelectedChange(position, item);
        }
    }

    public void clearSelectedImages() {
        // Clears without notifying the change listener and leaves each item's index as it was.
        selectedImages.clear();
    }

    public List<ImageItem> getSelectedImages() {
        // The live list, not a copy: a caller's changes change the selection.
        return selectedImages;
    }

    public int getSelectImageCount() {
        return selectedImages.size();
    }

    public void setImageSets(List<ImageSet> imageSets) {
        this.imageSets = imageSets;
        // A new set list always opens on its first set, the one with every image.
        selectedImageSetIndex = 0;
    }

    public void setSelectedImageSetIndex(int index) {
        selectedImageSetIndex = index;
    }

    /** The images of the folder shown in the grid. */
    public List<ImageItem> getImageItems() {
        // Throws when no sets are loaded yet or the index is outside the list.
        return imageSets.get(selectedImageSetIndex).imageItems;
    }

    /** Hands a copy of the selection to the listener; isOrigin marks the images as not to compress. */
    public void finishPick(boolean isOrigin) {
        // A copy, so the listener's list stays as it is when the selection changes later.
        List<ImageItem> picked = new ArrayList<>(selectedImages);
        for (ImageItem item : picked) {
            // Either the argument or the flag from setOrigin marks the images as original. The
            // flag is then reset so it covers one pick only.
            item.isOriginal = isOrigin || this.isOrigin;
        }
        this.isOrigin = false;
        if (pickCompleteListener != null) {
            pickCompleteListener.onImagePickComplete(picked);
        }
    }

    /** An image was deleted from the selection in the preview. */
    public void notifyImageDeleted(int position, ImageItem item) {
        if (pickCompleteListener != null) {
            pickCompleteListener.onImageRemoved(item);
        }
    }

    private void notifySelectedChange(int position, ImageItem item) {
        if (selectedChangeListener != null) {
            // The listener gets the new count and the limit, for example 3 of 9.
            selectedChangeListener.onImageSelectChange(position, item, selectedImages.size(), selectLimit);
        }
    }

    public void setOnImagePickCompleteListener(OnImagePickCompleteListener listener) {
        pickCompleteListener = listener;
    }

    public void setOnImageSelectedChangeListener(OnImageSelectedChangeListener listener) {
        selectedChangeListener = listener;
    }

    public void addOnImageCropCompleteListener(OnImageCropCompleteListener listener) {
        // A listener added twice is kept twice and must be removed twice.
        cropCompleteListeners.add(listener);
    }

    public void removeOnImageCropCompleteListener(OnImageCropCompleteListener listener) {
        cropCompleteListeners.remove(listener);
    }

    public interface OnImagePickCompleteListener {
        void onImagePickComplete(List<ImageItem> items);

        void onImageRemoved(ImageItem item);
    }

    public interface OnImageSelectedChangeListener {
        void onImageSelectChange(int position, ImageItem item, int selectedCount, int selectLimit);
    }

    /** A screen that waits for a crop in crop mode; no crop screen exists (ImageCropFragment is empty). */
    public interface OnImageCropCompleteListener {
    }
}
