/*
 * A compound input box for a post: text with a remaining-character counter, a horizontal strip of
 * chosen images, and one recorded audio clip, each added through a dialog opened from the toolbar
 * click listener. Picked, photographed or deleted images change the images list of the shared
 * MultiInputInfo, and setInputInfo is then re-run to rebind the adapter and show or hide the strip
 * and the audio label. startUpload compresses local images on an AsyncTask, then sends one upload
 * task per image in turn through the upload service, writing each returned URL back into that
 * image's path before it reports to UploadImgsListener. getResultJsonObj and getCacheJsonObj then
 * turn the text, audio and image paths into JSON. The host must set the public fragment field
 * before any dialog, preview or upload, because each is shown or resolved through it, and must
 * pass camera results to handleActivityResult.
 */
package com.cyvorio.fs.modules.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.bean.MultiInputInfo;
import com.cyvorio.fs.modules.publish.adapter.SelectImageAdapter;
import com.cyvorio.fs.modules.publish.dialog.PhotoPickerDialog;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.widgets.ImagePicker.ImagePicker;
import com.cyvorio.fs.widgets.ImagePicker.ImagePreviewFragment;
import com.cyvorio.fs.widgets.ImagePicker.bean.ImageItem;
import com.cyvorio.fs.widgets.expression.ExpressionEditeView;
import com.cyvorio.fs.xutils.ImageUtils;
import com.cyvorio.fs.xutils.ToastUtil;
import com.cyvorio.fs.xutils.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiIputView extends LinearLayout{

    private RecyclerView imageRecycler;
    private SelectImageAdapter imageAdapter;
    private LinearLayout addImgLayout;
    private LinearLayout recordLayout;
    private LinearLayout expressionLayout;
    private LinearLayout videoLayout;
    private RelativeLayout audioLayout;
    private ImageView recordImage;
    private TextView recordTimeText;
    private TextView surplusCountText;
    private TextView audioLengthText;
    private Context context;
    /**
     * Starts as an empty info so the adapter has a list in initView; setInputInfo replaces it, and
     * the pick and delete callbacks change its images list directly.
     */
    private MultiInputInfo inputInfo=new MultiInputInfo();
    private List<UploadTask> uploadTasks;
    /**
     * Selects what startUpload does: 1, 2, 3 and 5 compress and upload images when there are any,
     * and every other value, including the default 0, reports success at once.
     */
    private int mode;
    /**
     * Stays 0 until setMaxSelectCount is called, and the add-image check compares with >=, so with
     * 0 every tap only shows the limit toast.
     */
    private int maxSelectCount;
    private CompressTask compressTask;
    private ExpressionEditeView expressionEditText;
    /**
     * Holds the current clip's url and duration, and both JSON builders divide the duration by
     * 1000 for "length"; the record dialog fills it in, and setInputInfo fills it from saved
     * audio.
     */
    private MultiInputInfo.RecordAudio recordAudio=new MultiInputInfo.RecordAudio();
    /**
     * The counter and the text watcher both read this limit; setMaxEditeSize changes it and also
     * adds a matching length filter.
     */
    private int maxEditSize=500;
    public BaseUIFragment fragment;
    /**
     * Each branch hides the soft keyboard before it opens its dialog or picker.
     */
    private OnClickListener clickListener=new OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()){
                case R.id.rl_audio:
                case R.id.ll_record:
                    Utils.hideKeyboard((Activity) context);
                    recordAudio();
                    break;
                case R.id.ll_add_img:
                    Utils.hideKeyboard((Activity) context);
                    if (imageAdapter.getImages().size()>=maxSelectCount){
                        ToastUtil.showShort(getContext(), "最多选择9张图片");
                        return;
                    }
                    pickImage();
                    break;
                case R.id.ll_expression:
                    Utils.hideKeyboard((Activity) context);
                    showExpression();
                    break;
                case R.id.ll_video:
                    Utils.hideKeyboard((Activity) context);
                    showExpression();
                    break;
            }
        }
    };
    private UploadImgsListener imgsListener;
    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The counter shows maxEditSize minus the current length, so 498 characters under a
            // 500 limit shows 2. Past the limit, the character just before the cursor is removed
            // and the cursor steps back one place. The setText call runs this watcher again, but
            // the length then equals the limit, so the branch does not repeat.
            int selectionStart=expressionEditText.getSelectionStart();
            surplusCountText.setText(""+(maxEditSize-editable.length()));
            if (editable.length() > maxEditSize) {
                editable.delete(selectionStart -1, selectionStart);
                expressionEditText.setText(editable);
                expressionEditText.setSelection(selectionStart - 1);
            }
        }
    };

    /**
     * While the text box has overflowing content, the parent is asked not to take the drag, so
     * dragging scrolls the text rather than an outer scroll container. The request is released on
     * ACTION_UP. Returning false lets the EditText still handle the event for its cursor and
     * scrolling.
     */
    private OnTouchListener touchListener=new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.et_input_text) {
                if (isScrollable(expressionEditText)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
            return false;
        }
    };


    /**
     * Both shorter constructors chain to the three-argument one, which already sets context and
     * calls initView.
     */
    public MultiIputView(Context context) {
        this(context,null);
        this.context=context;
    }

    public MultiIputView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        this.context=context;
    }

    public MultiIputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initView();
    }

    /**
     * The layout is inflated into this view as its parent, so the children found below belong to
     * this widget.
     */
    private void initView() {
        setOrientation(VERTICAL);
        View view=View.inflate(getContext(), R.layout.layout_multi_input,this);
        expressionEditText=view.findViewById(R.id.et_input_text);
        surplusCountText=view.findViewById(R.id.tv_surplus_count);
        surplusCountText.setText(""+maxEditSize);
        expressionEditText.setOnTouchListener(touchListener);
        expressionEditText.addTextChangedListener(textWatcher);
        audioLayout=view.findViewById(R.id.rl_audio);
        audioLengthText=view.findViewById(R.id.tv_audio_length);
        imageRecycler=view.findViewById(R.id.rv_input_img_recycler);
        LinearLayoutManager manager=new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecycler.setLayoutManager(manager);
        // Always true on this first run, so the adapter is built here over the empty default
        // images list.
        if (imageAdapter==null){
            imageAdapter = new SelectImageAdapter(context, inputInfo.images);
            imageAdapter.setItemClickListener(imgItemClickListener);
            imageRecycler.setAdapter(imageAdapter);
        }
        addImgLayout=view.findViewById(R.id.ll_add_img);
        recordLayout=view.findViewById(R.id.ll_record);
        expressionLayout=view.findViewById(R.id.ll_expression);
        videoLayout=view.findViewById(R.id.ll_video);
        recordImage=view.findViewById(R.id.iv_record_img);
        recordTimeText=view.findViewById(R.id.tv_record_time);
        recordLayout.setOnClickListener(clickListener);
        expressionLayout.setOnClickListener(clickListener);
        videoLayout.setOnClickListener(clickListener);
        addImgLayout.setOnClickListener(clickListener);
        audioLayout.setOnClickListener(clickListener);
    }

    private boolean isScrollable(EditText editText) {
        // -1 tests upward and 1 tests downward, so this is true whenever the text overflows in
        // either direction.
        return editText.canScrollVertically(-1) || editText.canScrollVertically(1);
    }

    /**
     * Only mode 2 changes the UI here. setInputInfo can later make the strip visible again when it
     * has images.
     */
    public void setMode(int mode) {
        this.mode = mode;
        switch (mode){
            case 2:
                imageRecycler.setVisibility(GONE);
                break;
        }
    }

    public void setMaxSelectCount(int count) {
        this.maxSelectCount = count;
    }

    /**
     * setFilters replaces every filter already on the EditText. The counter label keeps its
     * earlier number until the text next changes.
     */
    public void setMaxEditeSize(int maxEditeSize) {
        this.maxEditSize=maxEditeSize;
        InputFilter[] filter={new InputFilter.LengthFilter(maxEditSize)};
        expressionEditText.setFilters(filter);
    }

    public void setHint(String str) {
        expressionEditText.setHint(str);
    }

    /**
     * A null argument is ignored. Text is written only when it is non-empty, so existing text
     * stays otherwise. Because initView always creates the adapter, the else branch is the one
     * that runs: it rebinds the images, shows the strip when it has images and hides it when
     * empty, and copies any saved audio into recordAudio. The pick and delete callbacks call this
     * after every change to refresh the view.
     */
    public void setInputInfo(MultiInputInfo inputInfo) {
        if (inputInfo==null)return;
        this.inputInfo = inputInfo;
        if (!TextUtils.isEmpty(inputInfo.text)){
            expressionEditText.setText(inputInfo.text);
        }
        if (imageAdapter==null){
            imageAdapter = new SelectImageAdapter(context, inputInfo.images);
            imageAdapter.setItemClickListener(imgItemClickListener);
            imageRecycler.setAdapter(imageAdapter);
        }else {
            imageAdapter.setImages(inputInfo.images);
            if (inputInfo.images.size()>0){
                imageRecycler.setVisibility(VISIBLE);
            }
            if (inputInfo.audio != null) {
                recordAudio.url=inputInfo.audio.url;
                recordAudio.duration=inputInfo.audio.duration;
                showAudioLength(Utils.formatDuration(inputInfo.audio.duration));
            }
            if (inputInfo.images.size()==0){
                imageRecycler.setVisibility(GONE);
            }
        }
    }

    private void showAudioLength(String length) {
        audioLengthText.setText(length);
        audioLayout.setVisibility(VISIBLE);
    }

    /**
     * uploadIndex is reset so a repeat call starts at the first image, and onUploadStart fires
     * before any work. The catch reports only exceptions thrown while starting. Later errors reach
     * the listener through uploadListener's onUploadError.
     */
    public void startUpload(UploadImgsListener uploadImgsListener) {
        try {
            this.imgsListener = uploadImgsListener;
            uploadIndex = 0;
            if (imgsListener != null) {
                imgsListener.onUploadStart();
            }
            if (mode == 1
                    || mode == 3
                    || mode == 5) {
                if (imageAdapter.getImageCount() == 0) {
                    if (imgsListener != null) {
                        imgsListener.onUploadSuccess();
                    }
                } else {
                    compressImages();
                }
            } else if (mode==2) {
                if (imageAdapter.getImageCount()==0){
                    if (imgsListener != null) {
                        imgsListener.onUploadSuccess();
                    }
                } else {
                    compressImages();
                }
            } else {
                if (imgsListener != null) {
                    imgsListener.onUploadSuccess();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (imgsListener != null) {
                imgsListener.onUploadFailed();
            }
        }
    }

    /**
     * The position of the image being uploaded. uploadNext reads it to pick the task, and
     * onUploadComplete uses it to write the returned URL back into the image at the same position.
     */
    int uploadIndex=0;
    private void uploadNext() {
        // The upload service is looked up by name through fragment, so fragment must be set. Once
        // the index reaches the number of tasks, nothing more is sent.
        UploadService uploadService = (UploadService) fragment.getSystemService("com.cyvorio.service.upload_qiniu");
        if (uploadIndex<uploadTasks.size()){
            uploadService.upload(uploadTasks.get(uploadIndex),uploadListener);
        }
    }

    private void compressImages() {
        // A new task is made for each call, and this view is passed as its only parameter.
        compressTask = new CompressTask();
        compressTask.execute(this);
    }


    SelectImageAdapter.OnImgItemClickListener imgItemClickListener = new SelectImageAdapter.OnImgItemClickListener() {
        @Override
        public void onImageClick(int position) {
            ImagePreviewFragment imgEditFragment=BaseUIFragment.newFragment(getContext(),ImagePreviewFragment.class);
            // Without a list the preview shows the picker's selection, these images; it opens on the tapped one.
            Bundle bundle=new Bundle();
            bundle.putInt("param_pic_index",position);
            imgEditFragment.setArguments(bundle);
            fragment.showFragment(imgEditFragment);
        }

        @Override
        public void onDeleteClick(int position) {
            // The image is removed at the same position from the picker's selection and from the
            // info list, so both lists must hold it at that index. setInputInfo then rebinds the
            // adapter and hides the strip if it is now empty.
            ImagePicker.getInstance().removeSelectedImage(position, inputInfo.images.get(position));
            inputInfo.images.remove(position);
            setInputInfo(inputInfo);
        }

        @Override
        public void onEmptyClick() {
            pickImage();
        }
    };

    private void pickImage() {
        final PhotoPickerDialog photoPickerDialog=(PhotoPickerDialog) FrameDialog.createDialog((Activity) context,PhotoPickerDialog.class,0,null);
        photoPickerDialog.setBtnClickListener(new PhotoPickerDialog.OnBtnClickListener() {
            @Override
            public void onSourceSelected(int source) {
                // The number of remaining slots, for example 5 when the limit is 9 and 4 images
                // are already chosen; only the gallery path applies it.
                int selectCount=maxSelectCount-imageAdapter.getImageCount();
                if (source == 0) {
                    try {
                        //拍照
                        ImagePicker.getInstance().setOnImagePickCompleteListener(imagePickListener);
                        // handleActivityResult checks for this request code, 1431, when the camera
                        // returns.
                        ImagePicker.getInstance().takePicture(fragment, 1431);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (source == 1) {
                    //相册
                    ImagePicker.getInstance().setSelectLimit(selectCount);
                    ImagePicker.getInstance().pickImages(fragment, 2, false, imagePickListener);
                }
            }
        });
        photoPickerDialog.show(fragment);

    }


    /**
     * New picks are appended after the existing images. Removal goes by equality through the
     * list's remove, then the view is refreshed through setInputInfo.
     */
    private ImagePicker.OnImagePickCompleteListener imagePickListener = new ImagePicker.OnImagePickCompleteListener() {
        @Override
        public void onImagePickComplete(List<ImageItem> items) {
            if (items != null && items.size() > 0) {
                imageRecycler.setVisibility(VISIBLE);
                inputInfo.images.addAll(items);
                setInputInfo(inputInfo);
            }
        }

        @Override
        public void onImageRemoved(ImageItem item) {
            imageRecycler.setVisibility(VISIBLE);
            inputInfo.images.remove(item);
            setInputInfo(inputInfo);
        }
    };

    private void recordAudio() {
        RecordMp3Dialog recordMp3Dialog= (RecordMp3Dialog) FrameDialog.createDialog((Activity) context,RecordMp3Dialog.class,0,null);
        Bundle bundle=new Bundle();
        // The current url and duration are passed in so the dialog can show the clip that is
        // already attached.
        bundle.putString("audioUrl",recordAudio.url);
        bundle.putLong("audioLength",recordAudio.duration);
        recordMp3Dialog.setArguments(bundle);
        recordMp3Dialog.setRecordListener(recordListener);
        recordMp3Dialog.show(fragment);
    }
    private RecordMp3Dialog.RecordListener recordListener=new RecordMp3Dialog.RecordListener() {
        @Override
        public void onRecordFinished(String url, String formattedDuration, long duration) {
            recordAudio.duration=duration;
            recordAudio.filePath=formattedDuration;
            recordAudio.url=url;
            // The audio label shows the formatted duration the dialog passes, as setInputInfo does
            // for saved audio.
            showAudioLength(formattedDuration);
        }

        @Override
        public void onReset() {
            // After a reset, both JSON builders write an empty url and a length of 0.0.
            recordAudio.duration=0;
            recordAudio.url="";
            audioLayout.setVisibility(GONE);
        }
    };
    private void showExpression(){
        ExpressionDialog expressionDialog=(ExpressionDialog) FrameDialog.createDialog((Activity) context,ExpressionDialog.class,0,null);
        expressionDialog.setExpressionClickListener(expressionListener);
        Bundle bundle=new Bundle();
        expressionDialog.setArguments(bundle);
        expressionDialog.show(fragment);
    }
    private UploadListener uploadListener=new UploadListener() {
        @Override
        public void onUploadStarted(UploadTask task) {
            LogUtil.d("mira","开始上传给七牛图片");
        }

        @Override
        public void onUploadProgress(UploadTask task, double progress) {

        }

        @Override
        public void onUploadComplete(UploadTask task, String url) {
            LogUtil.d("mira","上传七牛图片成功...url = "+url);
            // Tasks are built in adapter order, so this index addresses the image that was just
            // uploaded. Its compressed local path is replaced by the URL, which is what the JSON
            // builders later emit.
            imageAdapter.getImages().get(uploadIndex).path=url;
            // Success is reported only when the last task completes, and the directory of
            // compressed files is deleted at that point.
            if (uploadIndex==uploadTasks.size()-1 && imgsListener!=null){
                imgsListener.onUploadSuccess();
                Utils.deleteDirectory(ImageUtils.getCompressDir());
            }
            // After the last task the index equals the task count, so uploadNext sends nothing
            // more.
            if (uploadIndex< imageAdapter.getImageCount()){
                uploadIndex++;
                uploadNext();
            }

        }

        @Override
        public void onUploadError(UploadTask task, int errorCode, String errorMsg, String errorInfo) {
            LogUtil.d("mira","上传七牛图片失败..");
            if (imgsListener != null) {
                imgsListener.onUploadFailed();
            }
        }

        @Override
        public void onUploadRetry(UploadTask task, int errorCode, String msg, String errorInfo) {

        }
    };

    private ExpressionDialog.ExpressionClickListener expressionListener=new ExpressionDialog.ExpressionClickListener() {
        @Override
        public void onExpressionSelected(int resId, CharSequence text) {
                // The text is inserted at the cursor, and the text watcher then applies the length
                // limit.
                expressionEditText.getText().insert(expressionEditText.getSelectionStart(), text);
        }

        @Override
        public void onBackspace() {
            // A DEL key-down is dispatched so the EditText deletes exactly as it would for a
            // hardware backspace.
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            expressionEditText.dispatchKeyEvent(keyEvent);
        }
    };

    /**
     * Builds {"text", "audio": {"url", "length"}, "pic": [paths]}. length is the duration in
     * thousandths converted to units rounded to two decimals: 12345 becomes 12.345, then ×100
     * gives 1234.5, which rounds to 1235 and divides back to 12.35. A JSONException is printed,
     * and whatever was filled so far is returned.
     */
    public JSONObject getResultJsonObj(){
        JSONObject resultObj=new JSONObject();
        try {
            resultObj.put("text",expressionEditText.getText().toString());
            JSONObject audioObj=new JSONObject();
            audioObj.put("url",recordAudio.url);
            audioObj.put("length", Math.round(recordAudio.duration /1000.0f*100)/100.0f);
            resultObj.put("audio",audioObj);
            JSONArray imgArray=new JSONArray();
            for(int i=0;i<imageAdapter.getImageCount();i++){
                String imgUrl= imageAdapter.getImages().get(i).path;
                imgArray.put(imgUrl);
            }
            resultObj.put("pic",imgArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObj;
    }

    public JSONObject getCacheJsonObj() {
        JSONObject resultObj=new JSONObject();
        try {
            resultObj.put("text",expressionEditText.getText().toString());
            JSONObject audioObj=new JSONObject();
            audioObj.put("url",recordAudio.url);
            audioObj.put("length", Math.round(recordAudio.duration /1000.0f*100)/100.0f);
            // Besides the rounded length, the raw duration is stored so a restored draft gets back
            // the exact value.
            audioObj.put("originLength",recordAudio.duration);
            resultObj.put("audio",audioObj);
            JSONArray imgArray=new JSONArray();
            for(int i=0;i<imageAdapter.getImageCount();i++){
                String imgUrl= imageAdapter.getImages().get(i).path;
                imgArray.put(imgUrl);
            }
            resultObj.put("pic",imgArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObj;
    }

    /**
     * Static, and holding the view only weakly, so the task keeps no strong reference to the view
     * between steps.
     */
    private static class CompressTask extends AsyncTask {

        private WeakReference<MultiIputView> viewRef;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return compress(objects);
        }

        /**
         * Runs on the background thread and changes the image items in place. Remote items are
         * skipped. A local file that exists is compressed to the width and height stored in
         * preferences, 1000 by default, and its path points to the compressed copy. A missing file
         * leaves an empty path, and an empty path is left as it is.
         */
        protected Void compress(Object... params) {
            MultiIputView multiIputView = (MultiIputView)params[0];
            viewRef = new WeakReference<>(multiIputView);
            if (ImagePicker.getInstance() != null) {
                for (ImageItem imageItem : viewRef.get().imageAdapter.getImages()) {
                    if (imageItem.isRemote) {
                        continue;
                    } else {
                        //手机图片
                        int dstWidth = AppPreferences.getIntValue("pic_dst_width", 1000);
                        int dstHeight = AppPreferences.getIntValue("pic_dst_height", 1000);
                        if (!TextUtils.isEmpty(imageItem.path)) {
                            File file = new File(imageItem.path);
                            if (file.exists()) {
                                String compressImgPath = ImageUtils.compressImage(imageItem.path, dstWidth, dstHeight);
                                imageItem.path = compressImgPath;
                            } else {
                                imageItem.path = "";
                                continue;
                            }

                        }
                    }
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread after compression, so the upload tasks are built and started
            // there.
            uploadAll((Void)o);
        }
        /**
         * One task is made for every image in adapter order, remote ones included, and only the
         * first is started; onUploadComplete moves the chain on from there.
         */
        protected void uploadAll(Void v) {
                viewRef.get().uploadTasks=new ArrayList<>();
                for (int i=0;i<viewRef.get().imageAdapter.getImageCount();i++){
                    UploadTask uploadTask =new UploadTask(UploadTask.TYPE_IMAGE,viewRef.get().imageAdapter.getImages().get(i).path);
                    viewRef.get().uploadTasks.add(uploadTask);

                }
                viewRef.get().uploadNext();
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the camera request code 1431 is handled.
        if (requestCode== 1431&&resultCode== Activity.RESULT_OK){
            if (!TextUtils.isEmpty(ImagePicker.getInstance().getTakeImagePath())){
                ImagePicker.galleryAddPic(getContext(), ImagePicker.getInstance().getTakeImagePath());
                // The new photo is added to the gallery, and the picker's selection is replaced by
                // this single item with position -1 in single-pick mode.
                ImageItem imageItem=new ImageItem(ImagePicker.getInstance().getTakeImagePath(),"",-1);
                ImagePicker.getInstance().clearSelectedImages();
                ImagePicker.getInstance().addSelectedImageItem(-1,imageItem);
                ImagePicker.getInstance().setMultiMode(false);
            }else {
                Log.i("mira","didn't save to your path");
            }
        }
    }

    /**
     * onUploadStart always comes first, followed by either onUploadSuccess or onUploadFailed.
     */
    public interface UploadImgsListener {
        void onUploadStart();
        void onUploadSuccess();
        void onUploadFailed();
    }
}
