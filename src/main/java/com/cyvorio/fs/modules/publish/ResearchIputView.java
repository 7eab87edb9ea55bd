/*
 * Edits a vertical list of survey options lettered A, B, C and so on, each with a text field and
 * at most one picked image. The `items` list is kept parallel to the row views in contentLayout,
 * so position i in one matches child i in the other. Tapping a row's image icon records that row
 * in selectedIndex, then opens a dialog to take a photo or pick from the gallery; the result is
 * stored back into that row. Submission starts from setUploadImgsListener: a background task
 * compresses the images, builds one upload task per option, and uploads them one at a time,
 * writing each returned path into its item. getResultJson then reads the row texts and image
 * paths. The `fragment` field must be assigned before picking or uploading, since both calls
 * dereference it.
 */
package com.cyvorio.fs.modules.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.bean.ResearchItem;
import com.cyvorio.fs.modules.publish.dialog.PhotoPickerDialog;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.widgets.ImagePicker.ImagePicker;
import com.cyvorio.fs.widgets.ImagePicker.bean.ImageItem;
import com.cyvorio.fs.widgets.expression.ExpressionEditeView;
import com.cyvorio.fs.xutils.ImageUtils;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;
import com.cyvorio.fs.xutils.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 调研选项编辑视图
 */

public class ResearchIputView extends LinearLayout {

    /**
     * Kept so item rows can be inflated and the picker dialog opened; it is cast to Activity, so
     * the view must live in an Activity context.
     */
    private Context context;
    private LinearLayout contentLayout;
    private LinearLayout addLayout;
    public BaseUIFragment fragment;
    /**
     * One entry per row in contentLayout, in the same order; click handlers and uploads index both
     * by the same position.
     */
    private List<ResearchItem> items = new ArrayList<>();
    /**
     * Row that the last image, delete or picker action applies to; the asynchronous pick callback
     * reads it later.
     */
    private int selectedIndex = 0;
    /**
     * Rebuilt after each compression run, with one task per item at the same index; a task with an
     * empty path stands for an option with no image.
     */
    private List<UploadTask> uploadTasks;
    /**
     * Read when a row is created, so rows added while delete mode is on show their delete icon at
     * once.
     */
    private boolean deleteMode = false;

    /**
     * The one- and two-argument constructors chain into this one, so initView runs exactly once
     * per instance.
     */
    public ResearchIputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public ResearchIputView(Context context) {
        this(context,null);
        this.context = context;
    }

    public ResearchIputView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
        this.context = context;
    }

    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        // Passing `this` as root attaches the inflated layout directly to this LinearLayout.
        View view = View.inflate(getContext(), R.layout.layout_research_input, this);
        addLayout = (LinearLayout) view.findViewById(R.id.ll_record);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        addLayout = (LinearLayout) view.findViewById(R.id.ll_add);
        // A single shared listener handles every click in this view and tells the targets apart by
        // view id.
        addLayout.setOnClickListener(clickListener);
    }

    /**
     * Setting the listener also starts the job: it compresses every picked image, then uploads one
     * image per option in order. It rebuilds uploadTasks and starts again from the first.
     */
    public void setUploadImgsListener(UploadImgsListener listener) {
        this.uploadImgsListener = listener;
        uploadIndex = 0;
        startCompress();
    }

    /**
     * Adds a blank row; createItemView also appends a matching empty ResearchItem, so the two
     * lists stay the same size.
     */
    public void addItem() {
        if (contentLayout != null) {
            View view = createEmptyItemView();
            contentLayout.addView(view);
        }
    }

    /**
     * 带数据添加子元素
     * @param title
     * @param imgUrl  本地图片路径
     */
    public void addItemWithData(String title, String imgUrl) {
        if (contentLayout != null) {
            View view = createItemView(title,imgUrl);
            contentLayout.addView(view);
        }
    }

    private View createEmptyItemView() {
        return createItemView("","");
    }

    private View createItemView(String content, String imgUrl) {

        View view = View.inflate(context, R.layout.home_school_research_item, null);
        final ImageView imgAdd = (ImageView) view.findViewById(R.id.iv_img_status);
        final ImageView imgDel = (ImageView) view.findViewById(R.id.iv_delete);
        final TextView tvIndex = (TextView) view.findViewById(R.id.tv_index);
        final ExpressionEditeView edContent = (ExpressionEditeView) view.findViewById(R.id.et_content);
        final ImageView imgProduct = (ImageView) view.findViewById(R.id.iv_img);
        final ImageView imgdelProduct = (ImageView) view.findViewById(R.id.iv_img_delete);

        //绑定点击事件
        imgDel.setOnClickListener(clickListener);
        imgAdd.setOnClickListener(clickListener);
        imgdelProduct.setOnClickListener(clickListener);

        // 设置当前的删除模式
        if (deleteMode) {
            imgDel.setVisibility(View.VISIBLE);
        }

        // 处理data数据
        ResearchItem item = new ResearchItem();
        // The index is the child count before the new row is attached, so the third row gets 2 and
        // the label 'C'.
        item.index = contentLayout.getChildCount();
        // The add button stops at five items, which keeps its labels within A to E.
        tvIndex.setText(String.valueOf((char) (item.index + 'A')));

        if (!TextUtils.isEmpty(content)) {
            edContent.setText(content);
        }

        // A row built with an image shows the thumbnail and disables the add-image icon, so each
        // option holds at most one image.
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageFetcher.getInstance().loadImage("file://" + imgUrl, new RoundedBitmapDisplayer(
                            imgProduct, UIUtils.dip2px(5.0f), UIUtils.dip2px(5.0f), 0, 1.0f
                    )
                    , R.drawable.default_img);
            imgProduct.setVisibility(View.VISIBLE);
            imgdelProduct.setVisibility(View.VISIBLE);
            imgAdd.setBackgroundResource(R.drawable.icon_add_img_unavailable);
            imgAdd.setClickable(false);
        }

        //创建data item类别
        // 当显示本地数据是不再二次添加
        if (TextUtils.isEmpty(content)) {
            items.add(item);
        }

        return view;

    }

    /**
     * 设置Items 如果显示本地数据
     */
    public void setItems(List<ResearchItem> items) {
        if (items != null) {
            this.items.clear();
            contentLayout.removeAllViews();
            selectedIndex =0;
            for (int i = 0; i < items.size(); i++) {
                addItemWithData(items.get(i).title, items.get(i).image.path);
            }
            // Any blank entries created for options with empty titles are dropped here, and the
            // given list is used as is, so items again matches the rows one to one.
            this.items.clear();
            this.items.addAll(items);
        }
    }

    /**
     * Called after a removal to renumber both the labels and item indices; it relies on items
     * having as many entries as there are rows.
     */
    private void refreshIndexLabels() {
        for (int i = 0; i < contentLayout.getChildCount(); ++i) {
            TextView tvIndex = (TextView) contentLayout.getChildAt(i).findViewById(R.id.tv_index);
            items.get(i).index = i;
            tvIndex.setText(String.valueOf((char) (i + 'A')));
        }
    }

    /**
     * Compares by identity, so `child` must be a row's root view; the click handlers pass the
     * clicked icon's parent, which requires each icon to be a direct child of its row. Returns -1
     * when nothing matches.
     */
    private int indexOfItemView(View child) {
        for (int i = 0; i < contentLayout.getChildCount(); ++i) {
            if (contentLayout.getChildAt(i) == child) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Flips the mode, shows or hides the delete icon on every existing row, and returns the new
     * state.
     */
    public boolean toggleDeleteMode() {
        deleteMode = !deleteMode;
        for (int i = 0; i < contentLayout.getChildCount(); ++i) {
            ImageView imgDel = (ImageView) contentLayout.getChildAt(i).findViewById(R.id.iv_delete);
            imgDel.setVisibility(deleteMode ? VISIBLE : GONE);
        }
        return deleteMode;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Instrumented
        @Override
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            switch (view.getId()) {
                case R.id.ll_add: {
                    // The cap counts items, not child views; with five options, a sixth tap only
                    // shows the toast.
                    if (items.size() >= 5) {
                        ToastUtils.showToast(context, "最多5个");
                        break;
                    }
                    addItem();
                    if (viewChangeListener != null) {
                        viewChangeListener.onItemAdded();
                    }
                    break;
                }
                case R.id.iv_delete: {
                    // At least two options must remain, so deletion is refused when there are two
                    // or fewer.
                    if (items.size() <= 2) {
                        ToastUtils.showToast(getContext(), "选项只有两条，不支持删除 ");
                    } else {
                        selectedIndex = indexOfItemView((View) view.getParent());
                        // The row and its item are removed at the same position, and then the
                        // labels are renumbered so the letters stay contiguous.
                        contentLayout.removeView(contentLayout.getChildAt(selectedIndex));
                        items.remove(selectedIndex);
                        refreshIndexLabels();
                        if (viewChangeListener != null) {
                            viewChangeListener.onItemRemoved();
                        }
                    }
                    break;
                }
                case R.id.iv_img_status: {
                    selectedIndex = indexOfItemView((View) view.getParent());
                    showPhotoPicker();
                    break;
                }
                case R.id.iv_img_delete: {
                    selectedIndex = indexOfItemView((View) view.getParent());
                    // Clearing the image hides the thumbnail and its delete icon and makes the
                    // add-image icon clickable again so a new image can be chosen.
                    items.get(selectedIndex).image = null;
                    contentLayout.getChildAt(selectedIndex).findViewById(R.id.iv_img).setVisibility(View.GONE);
                    contentLayout.getChildAt(selectedIndex).findViewById(R.id.iv_img_delete).setVisibility(View.GONE);
                    contentLayout.getChildAt(selectedIndex).findViewById(R.id.iv_img_status).setClickable(true);
                    break;
                }
            }
        }
    };

    // 压缩图片
    private CompressTask compressTask;
    /**
     * Position in the sequential upload chain; it is reset to 0 when the listener is set and
     * advanced by onImageUploaded.
     */
    private int uploadIndex = 0;

    /**
     * Looks the upload service up by name through the host fragment; once the index is past the
     * last task, nothing is started.
     */
    private void uploadNextImage() {
        UploadService uploadService = (UploadService) fragment.getSystemService("com.cyvorio.service.upload_qiniu");
        if (uploadIndex < uploadTasks.size()) {
            uploadService.upload(uploadTasks.get(uploadIndex), uploadListener);
        }
    }

    /**
     * 开始压缩图片
     */
    private void startCompress() {
        // A new task is created on each call, because an AsyncTask instance can be executed only
        // once. The view is passed in so the task holds it weakly.
        compressTask = new CompressTask();
        compressTask.execute(this);
    }

    /**
     * 选择图片
     */

    private void showPhotoPicker() {
        final PhotoPickerDialog dialog = (PhotoPickerDialog) FrameDialog.newBottomDialog((Activity) context, PhotoPickerDialog.class, 0, null);
        dialog.setBtnClickListener(new PhotoPickerDialog.OnBtnClickListener() {
            @Override
            public void onSourceSelected(int source) {
                // Source 0 takes a camera photo with request code 1431, which onActivityResult
                // checks for; source 1 opens the gallery limited to one image.
                if (source == 0) {
                    try {

                        ImagePicker.getInstance().setOnImagePickCompleteListener(imagePickListener);
                        ImagePicker.getInstance().takePicture( fragment, 1431);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (source == 1) {
                    ImagePicker.getInstance().setSelectLimit(1);
                    ImagePicker.getInstance().pickImages(fragment, 2, false, imagePickListener);

                }

            }
        });
        // The keyboard is hidden first so the bottom dialog is not covered by the text input.
        Utils.hideKeyboard((Activity) context);
        dialog.show(fragment);
    }

    ////////////////////////////////////interface and callback///////////////////////////////////////////

    public interface OnViewChangeListener {
        void onItemAdded();

        void onItemRemoved();
    }

    private OnViewChangeListener viewChangeListener;

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        this.viewChangeListener = listener;
    }


    private ImagePicker.OnImagePickCompleteListener imagePickListener = new ImagePicker.OnImagePickCompleteListener () {

        @Override
        public void onImagePickComplete(List<ImageItem> imageItems) {
            // Only the first picked image is used. It is copied into a new ImageItem that keeps
            // its path, name and isOriginal flag, and stored on the row chosen earlier through
            // selectedIndex.
            if (imageItems != null) {
                items.get(selectedIndex).image = new ImageItem(imageItems.get(0).path, imageItems.get(0).name, 0l, imageItems.get(0).isOriginal);
                ImageView imgOfProduct = (ImageView) contentLayout.getChildAt(selectedIndex).findViewById(R.id.iv_img);
                imgOfProduct.setVisibility(View.VISIBLE);
                View imgSelector = contentLayout.getChildAt(selectedIndex).findViewById(R.id.iv_img_status);
                View imgDel = contentLayout.getChildAt(selectedIndex).findViewById(R.id.iv_img_delete);

                ImageFetcher.getInstance().loadImage("file://" + imageItems.get(0).path, new RoundedBitmapDisplayer(
                                imgOfProduct, UIUtils.dip2px(5.0f), UIUtils.dip2px(5.0f), 0, 1.0f
                        )
                        , R.drawable.default_img);
                imgDel.setVisibility(View.VISIBLE);
                // Marks the add-image icon as unavailable and disables it, so the row cannot take
                // a second image.
                imgSelector.setBackgroundResource(R.drawable.icon_add_img_unavailable);
                imgSelector.setClickable(false);
            }
        }

        @Override
        public void onImageRemoved(ImageItem imageItem) {

        }
    };

    /**
     * 压缩图片后异步任务处理
     */
    private static class CompressTask extends AsyncTask<Object, Object, Void> {
        private WeakReference<ResearchIputView> viewRef;

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs on a worker thread; onPostExecute then continues on the main thread, where the
         * upload chain starts.
         */
        @Override
        protected Void doInBackground(Object... args) {
            return compressImages(args);
        }

        @Override
        protected void onPostExecute(Void result) {
            onCompressed(result);
        }

        protected Void compressImages(Object... args) {
            viewRef = new WeakReference<>((ResearchIputView) args[0]);
            for (ResearchItem item : viewRef.get().items) {
                if (item.image != null && !item.image.isOriginal) {
                    // The target size comes from preferences and falls back to 1000 by 1000
                    // pixels.
                    int dstWidth = AppPreferences.getIntValue("pic_dst_width", 1000);
                    int dstHeight = AppPreferences.getIntValue("pic_dst_height", 1000);
                    if (TextUtils.isEmpty(item.image.path)) continue;
                    // A vanished file gets its path set to empty, so onCompressed creates an
                    // empty-path task for it and that option ends up with no image.
                    if (!new File(item.image.path).exists()) {
                        item.image.path = "";
                        continue;
                    }
                    // Originals and items without an image skip this step; all others have their
                    // local path replaced by the compressed copy.
                    String compressedPath = ImageUtils.compressImage(item.image.path, dstWidth, dstHeight);
                    item.image.path = compressedPath;
                }
            }
            return null;
        }

        protected void onCompressed(Void result) {
            // Building one task per item, in item order, keeps uploadTasks index-aligned with
            // items, which onImageUploaded relies on.
            viewRef.get().uploadTasks = new ArrayList<>();
            for (int i = 0; i < viewRef.get().items.size(); ++i) {
                ResearchItem item = viewRef.get().items.get(i);
                viewRef.get().uploadTasks.add(new UploadTask(UploadTask.TYPE_IMAGE,
                        item.image == null || TextUtils.isEmpty(item.image.path) ? "" : item.image.path));
            }
            // Starts at uploadIndex, which setUploadImgsListener has already reset to 0.
            viewRef.get().uploadNextImage();
        }
    }


    /**
     * 上传到七牛接口回调
     */
    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void onUploadProgress(UploadTask uploadTask, double v) {

        }

        @Override
        public void onUploadError(UploadTask uploadTask, int i, String s, String s1) {
            // A task with an empty path fails as expected. That failure counts as finishing the
            // option with no image, so the chain continues. A real failure stops the chain there
            // and is reported to the listener instead of onUploadComplete.
            if (TextUtils.isEmpty(uploadTask.filePath)) {
                onImageUploaded("");
            } else {
                LogUtil.d("ResearchLog", "上传七牛图片失败..");
                if (uploadImgsListener != null) {
                    uploadImgsListener.onUploadFailed();
                }
            }
        }

        @Override
        public void onUploadComplete(UploadTask uploadTask, String s) {
            // The string the service returns becomes the option's new image path.
            onImageUploaded(s);
        }

        @Override
        public void onUploadStarted(UploadTask uploadTask) {
            LogUtil.d("ResearchLog", "开始上传给七牛图片");
        }

        @Override
        public void onUploadRetry(UploadTask uploadTask, int i, String s, String s1) {

        }
    };

    /**
     * When this is null, uploads still run, but no one is notified and the compressed images
     * folder is not deleted.
     */
    private UploadImgsListener uploadImgsListener;

    public interface UploadImgsListener {
        void onUploadComplete();
        void onUploadFailed();
    }

    /**
     * Receives each finished upload in order. Example with three options: results at indices 0 and
     * 1 advance the chain, and the result at index 2 clears the picker selection, reports
     * completion and deletes the compressed images. With no items at all, no upload starts and
     * neither callback fires.
     */
    private void onImageUploaded(String s) {
        // Options without an image keep a null image, so the empty result of their task is
        // discarded.
        if (items.get(uploadIndex).image != null) {
            items.get(uploadIndex).image.path = s;
        }
        if (uploadIndex == uploadTasks.size() - 1) {
            ImagePicker.getInstance().clearSelectedImages();
            if (uploadImgsListener != null) {
                uploadImgsListener.onUploadComplete();
                Utils.deleteDirectory(ImageUtils.getCompressDir());
            }
        } else {
            uploadIndex += 1;
            uploadNextImage();
        }
    }

    /**
     * Each option letter is taken from the position in the list, and the title is read live from
     * that row's text field. After the uploads it holds the returned paths; before them it holds
     * local paths. Options without an image get "img" set to "". On a JSONException the entries
     * built so far are returned.
     */
    public JSONArray getResultJson() {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < items.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("option", "" + (char) (i + 'A'));
                object.put("title",((EditText) contentLayout.getChildAt(i).findViewById(R.id.et_content)).getText().toString());
                if (items.get(i).image != null && items.get(i).image.path != null) {
                    object.put("img", items.get(i).image.path);
                } else {
                    object.put("img", "");
                }
                jsonArray.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * The host must forward its results here. For request 1431 the taken photo is added to the
     * gallery and becomes the picker's only selected item before finishPick. If there is no photo
     * path, the result is only logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1431 && resultCode == Activity.RESULT_OK) {
            if (!TextUtils.isEmpty(ImagePicker.getInstance().getTakeImagePath())) {
                ImagePicker.galleryAddPic(getContext(), ImagePicker.getInstance().getTakeImagePath());//对相册进行更新
                ImageItem imageItem = new ImageItem(ImagePicker.getInstance().getTakeImagePath(), "", -1L);
                ImagePicker.getInstance().clearSelectedImages();
                ImagePicker.getInstance().addSelectedImageItem(-1, imageItem);
                ImagePicker.getInstance().finishPick(false);
            } else {
                Log.i("ResearchLog", "didn't save to your path");
            }

        }
    }


}
