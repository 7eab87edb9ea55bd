/*
 * Binds each PoemItem to a grid cell of view type 1. Each cell gets a resized cover with rounded
 * corners, the poem name and author, and a numbered check mark when the item is checked. Taps on
 * the position area, the cover and the play icon go to one optional listener, set through
 * setOnItemClickChockInPoem. The listener also receives the holder's adapter position at tap time.
 * The listener field is read on each tap, so a listener set after binding still takes effect.
 */
package com.cyvorio.fs.modules.publish.poem;

import android.view.View;

import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.PoemItem;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseMultiItemQuickAdapter;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;
import com.cyvorio.fs.xutils.ViewUtil;

import java.util.List;

public class ClockInGridPoemAdapter extends BaseMultiItemQuickAdapter<PoemItem, ClockInGridPoemHolder> {

    private OnItemClickChockInPoemlistener mOnItemClickChockInPoemlistener;

    public ClockInGridPoemAdapter(List<PoemItem> data) {
        super(data);
        // Only type 1 is registered, and convert binds only type 1, so items of any other type get
        // no binding in convert.
        addItemType(1, R.layout.view_clock_in_poem_item);
    }

    @Override
    protected void convert(final ClockInGridPoemHolder viewholder, final PoemItem item) {

        switch (viewholder.getItemViewType()) {
            case 1:
                createNormal(viewholder, item);
                break;
        }
    }

    public void setOnItemClickChockInPoem(OnItemClickChockInPoemlistener listener) {
        mOnItemClickChockInPoemlistener = listener;
    }

    private void createNormal(final ClockInGridPoemHolder holder, final PoemItem item) {

        ViewUtil.setViewWidthRatio(holder.mViewCover, 0.4f, 1f);
        // Appends the image host's resize parameters, asking for a variant 300 pixels wide instead
        // of the full-size cover.
        String coverUrl = item.coverImg + "?imageView2/2/w/300";

        // The corner radius is 5dp converted to pixels, and poem_def_icon is the drawable passed
        // as the default image.
        ImageFetcher.getInstance().loadImage(coverUrl, new RoundedBitmapDisplayer(holder.mViewCover,
                        UIUtils.dip2px(5f), 1f),
                R.drawable.poem_def_icon);
        holder.mViewName.setText(item.poemName);
        holder.mViewAuthor.setText(item.author);

        if (item.isCheck) {
            holder.mViewPosition.setCountable(true);
            holder.mViewPosition.setCheckedNum(item.displayFlag);
        } else {
            // The number is cleared while the view is still countable, and only then is counting
            // switched off. This way a recycled holder does not keep the number of an earlier
            // checked item.
            holder.mViewPosition.setCountable(true);
            holder.mViewPosition.setCheckedNum(Integer.MIN_VALUE);
            holder.mViewPosition.setCountable(false);
        }

        // Listeners are replaced on every bind. The position is read at tap time through
        // getAdapterPosition, while item is the one captured at bind time.
        holder.mViewRlPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickChockInPoemlistener != null) {
                    mOnItemClickChockInPoemlistener.onPoemRowClick(holder.getAdapterPosition(), item);
                }
            }
        });

        holder.mViewCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickChockInPoemlistener != null) {
                    mOnItemClickChockInPoemlistener.onPoemCoverClick(holder.getAdapterPosition(), item);
                }
            }
        });

        // The play icon reports a cover click, not a separate event.
        holder.mViewPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickChockInPoemlistener != null) {
                    mOnItemClickChockInPoemlistener.onPoemCoverClick(holder.getAdapterPosition(), item);
                }
            }
        });

    }
}
