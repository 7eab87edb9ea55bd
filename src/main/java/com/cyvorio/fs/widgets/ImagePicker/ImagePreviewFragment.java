/*
 * Shows a swipeable full-screen preview of a list of images, which comes either from the fragment
 * arguments or, when none is passed, from the picker's selected images. onCreateImpl settles the
 * list and start index. onViewCreatedImpl wires a ViewPager adapter and sets up the buttons
 * according to where the list came from. refreshTitleAndButtons keeps the "n/total" title and the
 * confirm label in step with currentIndex and the list size. The picker's own list allows deleting
 * the current image; a passed-in list instead offers a confirm button that notifies and stores the
 * original-image choice.
 */
package com.cyvorio.fs.widgets.ImagePicker;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.ImagePicker.bean.ImageItem;
import com.cyvorio.fs.widgets.ImagePicker.views.CheckView;
import com.cyvorio.fs.widgets.ImagePicker.views.TouchImageView;
import com.cyvorio.fs.xutils.ActionUtils;

import java.util.List;

/**
 * 图片预览
 */
public class ImagePreviewFragment extends BaseUIFragment {
    @AttachViewId(R.id.tv_title_count)
    private TextView titleCount;
    @AttachViewId(R.id.btn_ok)
    private TextView okButton;
    @AttachViewId(R.id.btn_backpress)
    private ImageView backButton;
    @AttachViewId(R.id.btn_delete)
    private ImageView deleteButton;
    @AttachViewId(R.id.pre_viewpager)
    private ViewPager viewPager;
    @AttachViewId(R.id.rl_origin)
    private RelativeLayout originLayout;
    @AttachViewId(R.id.iv_img_origin)
    private CheckView originCheck;

    /**
     * Pager adapter whose page count reads picList live, so deletions only need
     * notifyDataSetChanged.
     */
    TouchImageAdapter adapter;
    
    private List<ImageItem> picList;
    /**
     * True only when the arguments gave no list and the picker's selected images are shown; it
     * switches the UI between delete mode and confirm mode.
     */
    private boolean usesPickerList;
    
    private boolean originFlag;//是否使用原图
    /**
     * Mode from the arguments: 3 hides the original-image row, 1 and 2 pick the confirm label, and
     * any other value hides the confirm button.
     */
    private int selectFrom;
    private int currentIndex;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle!=null){
            picList = bundle.getParcelableArrayList("param_pic_list");
            currentIndex = bundle.getInt("param_pic_index");
            originFlag = bundle.getBoolean("is_origin");
            // Defaults to 2 when the key is absent.
            selectFrom = bundle.getInt("select_from" , 2);
        }
        if(picList == null){
            picList = ImagePicker.getInstance().getSelectedImages();
            usesPickerList = true;
        }
        // Closes the screen when neither the arguments nor the picker supplied a list.
        if(picList == null){
            finish();
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_image_preview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        adapter = new TouchImageAdapter();
        viewPager.setAdapter(adapter);
        // Runs after setAdapter so the page exists; false jumps straight to the start image
        // without a scroll animation.
        viewPager.setCurrentItem(currentIndex , false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                refreshTitleAndButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        
       // A list passed in by the caller gets a confirm button; the picker's own list gets delete
       // instead.
       if(!usesPickerList){//如果不是来源于选择器，显示确定按钮，隐藏删除按钮
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(clickListener);
            deleteButton.setVisibility(View.GONE);
        } else { //隐藏确定按钮，响应删除按钮
           okButton.setVisibility(View.GONE);
            deleteButton.setOnClickListener(clickListener);
       }
       backButton.setOnClickListener(clickListener);
       // Mode 3 hides the whole original-image row, so the checkbox keeps its default state and no
       // click listener is set on it.
       if(selectFrom == 3){
           originLayout.setVisibility(View.GONE);
       }else{
           originCheck.setOnClickListener(clickListener);
           originCheck.setChecked(originFlag);
           originLayout.setOnClickListener(clickListener);
       }
       // The page listener was added after setCurrentItem, so the first title and label are set
       // here instead of by onPageSelected.
       refreshTitleAndButtons();
    }
    
    @SuppressLint("StringFormatMatches")
	private void refreshTitleAndButtons() {
        // For example, index 0 in a list of 3 shows "1/3".
        titleCount.setText((currentIndex + 1) + "/" + picList.size());
        if(!usesPickerList) {
            if (selectFrom == 2) {
                // The label is formatted with the current count and the picker's limit, e.g. 2
                // images with limit 9.
                okButton.setText(getResources().getString(R.string.select_complete, picList.size(), ImagePicker.getInstance().getSelectLimit()));
            } else if (selectFrom == 1) {
                okButton.setText(getResources().getString(R.string.select_complete_send, picList.size(), ImagePicker.getInstance().getSelectLimit()));
            }else{
                // Any mode other than 1 or 2 hides the confirm button again after
                // onViewCreatedImpl showed it.
                okButton.setVisibility(View.GONE);
            }
        }
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_backpress:
                    finish();
                    break;
                case R.id.rl_origin:
                case R.id.iv_img_origin:
                    // Toggles the checkbox whether the row or the box itself was tapped.
                    if(originCheck.isChecked()){
                        originCheck.setChecked(false);
                    }else {
                        originCheck.setChecked(true);
                    }
                    // Sends the new checked state at once, before any confirm.
                    ActionUtils.notifyNoticeImageOriginChange(ImagePreviewFragment.this ,originCheck.isChecked());
                    break;
                case R.id.btn_ok:
                    ActionUtils.notifyNoticeImageFrameFragmentFinish(ImagePreviewFragment.this);
                    // The original-image choice is stored in the picker only on confirm; back
                    // discards it apart from the origin-change notification.
                    ImagePicker.getInstance().setOrigin(originCheck.isChecked());
                    finish();
                    break;
                case R.id.btn_delete:
                    //删除图片
                    ImagePicker.getInstance().notifyImageDeleted(currentIndex, picList.get(currentIndex));
                    ImagePicker.getInstance().removeSelectedImage(currentIndex, picList.get(currentIndex));
                    // Removes by object, i.e. the first element equal to the current item.
                    picList.remove(picList.get(currentIndex));
                    // Keeps the index in range: deleting index 2 of 3 leaves size 2, so the index
                    // drops to 1; deleting index 0 leaves it at 0 and the next image takes its
                    // place.
                    if(currentIndex > 0){
                        if(currentIndex >= picList.size()){
                            currentIndex = picList.size() -1;
                        }
                    }
                    adapter.notifyDataSetChanged();//更新adapter
                    refreshTitleAndButtons();
                    // Once the last image is deleted there is nothing left to preview, so the
                    // screen closes.
                    if(picList.size() == 0){
                        finish();
                    }
                    break;
            }
        }
    };


    /**
     * Builds one page per picList entry from the item layout and removes it when the pager
     * discards it.
     */
    class TouchImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return picList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = View.inflate(getActivity(), R.layout.layout_preview_img_item, null);
            TouchImageView touchImgaeView = (TouchImageView) v.findViewById(R.id.touch_img);
            if(picList.get(position).path.startsWith("http")) {
                ImageFetcher.getInstance().loadImage(picList.get(position).path, touchImgaeView, R.drawable.default_img);
            }else{
                ImageFetcher.getInstance().loadImage("file://" + picList.get(position).path, touchImgaeView, R.drawable.default_img);
            }
            // Every callback returns false, so taps are not consumed here.
            touchImgaeView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }
            });
            // The page view is both added to the container and returned as the key, which
            // isViewFromObject then matches by identity.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Returns an array of exactly two grid fragment classes; the raw Class casts are needed
     * because Java cannot create a generic array directly.
     */
    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        Class<? extends BaseUIFragment<?>>[] tags = new Class[2];
        tags[0] = (Class) ImageGridFrameFragment.class;
        tags[1] = (Class) ImagesGridFragment.class;
        return tags;
    }

}
