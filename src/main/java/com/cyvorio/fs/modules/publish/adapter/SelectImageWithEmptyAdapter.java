/*
 * Shows the user's chosen images in a RecyclerView and, while fewer than the maximum are chosen,
 * adds one extra "add image" tile after the last image. Every row reads the one list given to the
 * constructor, so a change made through addImages or getImages shows up in the rows. The view type
 * of each position depends on the list size and maxCount, and getItemCount applies the same rule.
 * The holders make every tile itemWidth wide. Clicks on an image, its delete icon or the add tile
 * are passed to the registered OnImgItemClickListener by position.
 */
package com.cyvorio.fs.modules.publish.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.ImagePicker.bean.ImageItem;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;

import java.util.List;

public class SelectImageWithEmptyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<ImageItem> images;
    /**
     * The two view type ids that getItemViewType returns and onCreateViewHolder reads back to
     * choose a layout.
     */
    private final int imageViewType = 1;
    private final int emptyViewType = 2;

    /**
     * Width in pixels given to every tile by both holder constructors, so the images and the add
     * tile line up.
     */
    public int itemWidth;
    /**
     * Defaults to 9. setMaxCount only stores the new value and does not redraw, so rows change on
     * the next refresh.
     */
    private int maxCount = 9;

    private OnImgItemClickListener itemClickListener;


    public SelectImageWithEmptyAdapter(Context context, List<ImageItem> images) {
        this.context = context;
        this.images = images;
        // Sets four tiles across after 65dp of margins. For example, a 1080 px screen at density 3
        // gives (1080 - 195) / 4 = 221 after integer division. The context must be an Activity or
        // this cast throws.
        itemWidth = (UIUtils.getScreenWidth((Activity) this.context) - UIUtils.dip2px(65.0F)) / 4;
    }

    /**
     * Appends to the list given to the constructor and redraws every row, so the add tile moves to
     * the end or drops out once maxCount is reached.
     */
    public void addImages(List<ImageItem> imageItems) {
        images.addAll(imageItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With no images, position 0 is the add tile. With some images but fewer than maxCount,
        // the slot just past the last image is the add tile. Every other position is an image.
        if (images.size() == 0) {
            return emptyViewType;
        } else if (images.size() < maxCount) {
            if (position == images.size()) {
                return emptyViewType;
            }
        }
        return imageViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == emptyViewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_select_img_item_empty, null);
            return new EmptyHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_select_img_item, null);
            return new ImgHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Chooses the branch by the holder's class, which onCreateViewHolder set from the view
        // type.
        if (holder instanceof ImgHolder) {
            ImgHolder imgHolder = (ImgHolder) holder;
            ImageFetcher.getInstance().loadImage("file://"+images.get(position).path, new RoundedBitmapDisplayer(imgHolder.imageView, UIUtils.dip2px(5.0F), UIUtils.dip2px(5.0F), 0, 1.0F), R.drawable.default_img);
            imgHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (itemClickListener != null) {
                        // Reports the position from this bind, which the listener captured when it
                        // was created.
                        itemClickListener.onImageClick(position);
                    }
                }
            });
            imgHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (itemClickListener != null) {
                        itemClickListener.onDeleteImageClick(position);
                    }
                }
            });
        } else if (holder instanceof EmptyHolder) {
            EmptyHolder emptyHolder = (EmptyHolder) holder;
            emptyHolder.addImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (itemClickListener != null) {
                        itemClickListener.onAddImageClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // For example, 9 of 9 images gives 9 rows with no add tile, and 3 images gives 4 rows.
        if (images.size() == maxCount) {
            return images.size();
        }
        return images.size() + 1;
    }

    class ImgHolder extends RecyclerView.ViewHolder {

        private RelativeLayout contentLayout;
        private ImageView imageView;
        private ImageView deleteView;

        public ImgHolder(View itemView) {
            super(itemView);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.fl_content);
            // Needs fl_content to sit inside a FrameLayout in the item layout. Only the width
            // changes, and the height stays as the layout sets it.
            FrameLayout.LayoutParams parmas = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
            parmas.width = itemWidth;
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }

    class EmptyHolder extends RecyclerView.ViewHolder {

        private FrameLayout contentLayout;
        private ImageView addImageView;

        public EmptyHolder(View itemView) {
            super(itemView);
            contentLayout = (FrameLayout) itemView.findViewById(R.id.fl_content);
            FrameLayout.LayoutParams parmas = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
            parmas.width = itemWidth;
            addImageView = (ImageView) itemView.findViewById(R.id.iv_add_img);
        }
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getImageCount() {
        return images.size();
    }

    /**
     * Returns the adapter's own list and not a copy. Changes made through it do not redraw until
     * notify is called.
     */
    public List<ImageItem> getImages() {
        return images;
    }

    public void setOnImgItemClickListener(OnImgItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnImgItemClickListener {
        void onAddImageClick();

        void onImageClick(int position);

        void onDeleteImageClick(int position);
    }
}
