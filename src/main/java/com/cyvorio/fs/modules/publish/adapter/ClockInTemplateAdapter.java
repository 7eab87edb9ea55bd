/*
 * Shows clock-in templates as square cells, three to a row. Two layouts are registered: an empty
 * placeholder (type 0) and a normal cell (type 1) with a picture and title. convert dispatches on
 * the holder's view type. Both paths size the image to the same width, which is computed once from
 * the screen.
 */
package com.cyvorio.fs.modules.publish.adapter;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.OnlineClockInTask;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseMultiItemQuickAdapter;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;

import java.util.List;

public class ClockInTemplateAdapter extends BaseMultiItemQuickAdapter<OnlineClockInTask.Template, ClockInTagHolder> {

    private int mItemWidth;

    public ClockInTemplateAdapter(List<OnlineClockInTask.Template> data, Activity mActivity) {
        super(data);

        // Screen width minus 32dp on each side, divided by three. For example, a 1080px screen at
        // 3x density gives (1080 - 192) / 3 = 296px.
        mItemWidth = (UIUtils.getScreenWidth(mActivity) - UIUtils.dip2px(32 * 2f)) / 3;

        addItemType(0, R.layout.layout_clock_in_template_item_empty);
        addItemType(1, R.layout.layout_clock_in_template_item);
    }

    @Override
    protected void convert(ClockInTagHolder helper, OnlineClockInTask.Template item) {
        switch (helper.getItemViewType()) {
            case 0:
               createEmpty(helper, item);
                break;
            case 1:
                createNormal(helper, item);
                break;
        }
    }

    private void createNormal(ClockInTagHolder helper, OnlineClockInTask.Template item) {
        // The cast requires the image's parent in the item layout to be a RelativeLayout. Width
        // and height are both set on the existing params object, which keeps the image square.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) helper.ivImg.getLayoutParams();
        params.width = mItemWidth;
        params.height = mItemWidth;

        ImageFetcher.getInstance().loadImage(item.picUrl, new RoundedBitmapDisplayer(helper.ivImg, UIUtils.dip2px(10f), 1f), com.cyvorio.fs.R.drawable.default_img);
        helper.tvName.setText(item.title);
        // Clears any selected state left on a recycled holder.
        helper.tvName.setSelected(false);
    }
    private void createEmpty(ClockInTagHolder helper, OnlineClockInTask.Template item) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) helper.ivImg.getLayoutParams();
        params.width = mItemWidth;
        params.height = mItemWidth;

        helper.tvName.setSelected(false);
    }
}
