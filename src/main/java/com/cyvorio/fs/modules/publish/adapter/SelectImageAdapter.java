/*
 * Shows picked images as a grid of thumbnails, each with a delete button, and reports taps by
 * position to an OnImgItemClickListener. getItemViewType returns the image type for every
 * position, so onCreateViewHolder always builds an ImgHolder and the item count equals the image
 * count. Thumbnails load from local paths through RoundedBitmapDisplayer. Each holder's content
 * width is set once, in its constructor, from itemWidth. The adapter keeps the list reference it
 * is given and returns it from getImages, so the caller and the adapter share one list; setImages
 * swaps it and redraws.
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

public class SelectImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ImageItem> images;

    /**
     * Pixel width of each cell, computed once in the constructor and applied to every ImgHolder as
     * it is created.
     */
    public int itemWidth;

    private final int imageType = 1;
    private final int emptyType = 2;

    private OnImgItemClickListener itemClickListener;

    public SelectImageAdapter(Context context, List<ImageItem> images) {
        this.context = context;
        this.images = images;
        // four items per row
        this.itemWidth = (UIUtils.getScreenWidth((Activity)this.context) - UIUtils.dip2px(65f)) / 4;
    }

    public void setImages(List<ImageItem> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ImgHolder) {
            // Both click listeners are replaced on every bind, so a recycled holder reports the
            // position of the row it now shows.
            ImageFetcher.getInstance().loadImage("file://" + images.get(position).path, new RoundedBitmapDisplayer(((ImgHolder) holder).imageView, UIUtils.dip2px(5f), UIUtils.dip2px(5f), 0, 1f), R.drawable.default_img);

            ((ImgHolder) holder).imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if(itemClickListener != null) {
                        itemClickListener.onImageClick(position);
                    }
                }
            });

            ((ImgHolder) holder).deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if(itemClickListener != null) {
                        itemClickListener.onDeleteClick(position);
                    }
                }
            });

        } else if (holder instanceof EmptyHolder) {
            ((EmptyHolder) holder).emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if(itemClickListener != null) {
                        itemClickListener.onEmptyClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Expects images to be non-null; getImageCount reads the same size.
        return images.size();
    }

    @Override
    public int getItemViewType(int position) {
        return imageType ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent leaves the root's layout params from the XML unused. The
        // cell width is instead set directly on the content view in ImgHolder.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_select_img_item, null);

        return new ImgHolder(view);
    }

    public int getImageCount() {
        return images.size();
    }

    public List<ImageItem> getImages() {
        return images;
    }

    class ImgHolder extends RecyclerView.ViewHolder {

        private RelativeLayout contentLayout;
        private ImageView imageView;
        private ImageView deleteView;

        public ImgHolder(View itemView) {
            super(itemView);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.fl_content);
            ((FrameLayout.LayoutParams) contentLayout.getLayoutParams()).width = itemWidth;
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }

    class EmptyHolder extends RecyclerView.ViewHolder {
        private ImageView emptyView;

        protected EmptyHolder() {
            super(null);
        }
    }

    public void setItemClickListener(OnImgItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The positions passed are the ones captured when the row was bound.
     */
    public static interface OnImgItemClickListener {
        void onImageClick(int position);
        void onDeleteClick(int position);
        void onEmptyClick();
    }
}
