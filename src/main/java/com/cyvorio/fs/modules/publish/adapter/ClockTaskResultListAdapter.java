/*
 * Shows one row per day of a clock-in task, with a progress bar of how many users clocked in out
 * of the total given to setAllPeople. convert reads userNum at bind time, so a later setAllPeople
 * only affects rows bound after it. Until it is called, the maximum is 0.
 */
package com.cyvorio.fs.modules.publish.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.cyvorio.fs.beans.ClickTaskResultItemBean;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseQuickAdapter;

import java.util.List;

public class ClockTaskResultListAdapter extends BaseQuickAdapter<ClickTaskResultItemBean, ClockTaskResultListHolder> {

    private int userNum;

    private static final String TAG = ClockTaskResultListAdapter.class.getName();

    public ClockTaskResultListAdapter(@LayoutRes int layoutResId, @Nullable List<ClickTaskResultItemBean> data) {
        super(layoutResId, data);
    }

    public void setAllPeople(int userNum){
        this.userNum = userNum;
    }

    @Override
    protected void convert(ClockTaskResultListHolder holder, ClickTaskResultItemBean item) {
        if(holder == null || item == null){
            return;
        }
        if(holder.getAdapterPosition() == getData().size()){
            holder.mItemBottomLine.setVisibility(View.VISIBLE);
        }else{
            holder.mItemBottomLine.setVisibility(View.GONE);
        }
        holder.mItemProgressBar.setMax(userNum);
        holder.mItemProgressBar.setProgress(item.clockInUserCount);

        // The title reads "第N天" (day N) and the description reads "N人已完成" (N people done), both
        // built from the item's counts.
        holder.mItemTitle.setText("第" + item.day + "天");
        holder.mItemDesc.setText(item.clockInUserCount + "人已完成");
        holder.mItemTime.setText(splitString(item.date));
    }


    /**
     * Builds month and day text from a dash-separated string by keeping its second and third
     * parts. A yyyy-MM-dd value becomes "MM月dd日" with leading zeros kept. Parts after the third
     * are ignored. A string with no dash, or null, gives "".
     */
    public String splitString(String dateStr){
        if(dateStr == null){
            return "";
        }
        String date = "";
        String[] strNums = dateStr.split("-");
        for(int i = 0, len = strNums.length; i < len; i++){
            if(i == 1){
                date += (strNums[i].toString() + "月");
            }
            if(i == 2){
                date += (strNums[i].toString() + "日");
            }
        }
        return date;
    }
}
