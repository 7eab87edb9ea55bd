/*
 * Binds one read-only survey result row: the option label, its description, a count with
 * percentage, a progress bar filled to that percentage, and an optional image. It attaches no
 * click handling. The last row in the adapter shows a bottom spacer.
 */
package com.cyvorio.fs.modules.detail.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.detail.beans.ResearchOptionBean;
import com.cyvorio.fs.modules.messages.adapters.BaseViewHolder;
import com.cyvorio.fs.modules.messages.interfaces.AdapterBehavior;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;

public class ResearchDetailCommTeacherViewHolder extends BaseViewHolder<ResearchOptionBean> {

    private TextView titleText;
    private TextView percentText;
    private ProgressBar progressBar;
    private TextView contentText;
    private ImageView optionImage;
    private View bottomPlace;

    public ResearchDetailCommTeacherViewHolder(AdapterBehavior behavior, View itemView) {
        super(behavior, itemView);
    }

    @Override
    protected void init() {
        titleText = (TextView) itemView.findViewById(R.id.text_title);
        contentText = (TextView) itemView.findViewById(R.id.text_content);
        percentText = (TextView) itemView.findViewById(R.id.text_percent);
        optionImage = (ImageView) itemView.findViewById(R.id.image_opt);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        bottomPlace = itemView.findViewById(R.id.view_bottom_place);
    }

    @Override
    protected void onBindData(int position, ResearchOptionBean bean) {
        titleText.setText(bean.option);
        // Built from count and share; num 3 with percent 25 gives "3人选择, 占比25%".
        percentText.setText(bean.num + "人选择, 占比" + bean.percent + "%");
        contentText.setText(bean.title);
        // Both branches apply the same colour; bean.isShow only decides whether the row position
        // is stored as the tag of percentText.
        if (bean.isShow) {
            percentText.setTextColor(0xFF9E5D08);
            percentText.setTag(position);
        } else {
            percentText.setTextColor(0xFF9E5D08);
        }
        // The percent value goes straight into the bar, so its fill is relative to the bar's max
        // as set in the layout.
        progressBar.setProgress(bean.percent);
        // A null or empty url hides the image; otherwise it loads with 5dp corners and icon_error
        // as the fallback.
        if (TextUtils.isEmpty(bean.imageUrl)) {
            optionImage.setVisibility(View.GONE);
        } else {
            optionImage.setVisibility(View.VISIBLE);
            ImageFetcher.getInstance().loadImage(bean.imageUrl, new RoundedBitmapDisplayer(optionImage, UIUtils.dip2px(5)), R.drawable.icon_error);
        }

        // The spacer shows only on the last row, and the GONE branch resets recycled rows.
        if (position == behavior.getData().size() - 1) {
            bottomPlace.setVisibility(View.VISIBLE);
        } else {
            bottomPlace.setVisibility(View.GONE);
        }

    }
}
