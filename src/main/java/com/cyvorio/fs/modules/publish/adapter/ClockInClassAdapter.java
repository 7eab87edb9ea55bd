/*
 * Shows a row of clock-in tags and styles each row from its Tag's selected flag. A tap moves that
 * flag from the remembered index to the tapped row, tells the optional listener, then redraws the
 * list. The selection lives both in the data items and in mLastSelectedIndex, so the two must stay
 * in step.
 */
package com.cyvorio.fs.modules.publish.adapter;

import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.cyvorio.fs.beans.OnlineClockInTask;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseQuickAdapter;

import java.util.List;

public class ClockInClassAdapter extends BaseQuickAdapter<OnlineClockInTask.Tag,ClockInClassHolder> {

    private OnSelectChangeListener mOnSelectChangeListener;
    /**
     * 上一次被选中条目索引
     */
    private int mLastSelectedIndex;

    public ClockInClassAdapter(@LayoutRes int layoutResId, @Nullable List<OnlineClockInTask.Tag> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final ClockInClassHolder holder, OnlineClockInTask.Tag item) {
        holder.tvClassName.setText(item.name);
        // Selected rows get bold 18sp text and a visible line; others get normal 16sp text and an
        // INVISIBLE line, which still takes up space, so the row height does not change.
        if (item.selected){
            holder.tvClassName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.tvClassName.setSelected(true);
            holder.tvClassName.setTextSize(18);
            holder.ivLine.setVisibility(View.VISIBLE);

        }else {
            holder.tvClassName.setSelected(false);
            holder.tvClassName.setTextSize(16);
            holder.tvClassName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.ivLine.setVisibility(View.INVISIBLE);
        }
        holder.tvClassName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, not bind time, because the holder may since
                // have been rebound to another item.
                int layoutPosition = holder.getLayoutPosition();
                getData().get(mLastSelectedIndex).selected = false;
                mLastSelectedIndex = layoutPosition;
                getData().get(layoutPosition).selected = true;
                if (null != mOnSelectChangeListener){
                    mOnSelectChangeListener.onSelectChange(holder.getLayoutPosition());
                }
                // Redraws every row so that both the old and the new selection restyle.
                notifyDataSetChanged();
            }
        });
    }

    public interface OnSelectChangeListener{
        /**
         * 选中条目改变
         * @param position
         */
       void onSelectChange(int position);
    }

    public void setOnSelectChangeListener(OnSelectChangeListener mOnSelectChangeListener) {
        this.mOnSelectChangeListener = mOnSelectChangeListener;
    }
}
