/*
 * Binds the header of a survey detail: content, class name and sign image, master name, start
 * time, deadline, and a label for single or multiple choice. The class is marked deprecated. Its
 * only constructor is protected and passes a null behavior and item view to the base class.
 */
package com.cyvorio.fs.modules.detail.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.detail.beans.ResearchHeaderBean;
import com.cyvorio.fs.modules.messages.adapters.BaseViewHolder;
import com.cyvorio.fs.widgets.ShowMultiView;
import com.cyvorio.fs.xutils.DateUtils;

@Deprecated
public class ResearchDetailHeaderViewHolder extends BaseViewHolder<ResearchHeaderBean> {

    private ShowMultiView detailView;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView dateText;
    private TextView startTimeText;
    private TextView selectNameText;
    private TextView teacherNameText;

    @Override
    protected void init() {
        detailView = (ShowMultiView) findView(R.id.detailView);
        avatarImage = (ImageView) findView(R.id.image_avatar);
        nameText = (TextView) findView(R.id.text_name);
        dateText = (TextView) findView(R.id.text_date);
        startTimeText = (TextView) findView(R.id.text_start_time);
        selectNameText = (TextView) findView(R.id.text_select_name);
        teacherNameText = (TextView) findView(R.id.text_teacher_name);
    }

    @Override
    protected void onBindData(int index, final ResearchHeaderBean bean) {
        detailView.bindDetail(bean.content, getFragment());
        nameText.setText(bean.className);
        dateText.setText("截止时间： " + DateUtils.formatShortTime(bean.endTime));
        startTimeText.setText(DateUtils.formatShortTime(bean.startTime));
        // The class sign is loaded straight into avatarImage without rounding, with resource 0 as
        // the fallback.
        ImageFetcher.getInstance().loadImage(bean.classSignUrl, avatarImage, 0);
        teacherNameText.setText(bean.masterName);
        // The threshold is the same as noticeType in the option rows: below 2 is single choice,
        // otherwise num is the cap. For example, num 3 gives "多选（最多3项)".
        if (bean.num < 2) {
            selectNameText.setText("单选");
        } else {
            selectNameText.setText("多选（最多" + bean.num + "项)");
        }
    }

    protected ResearchDetailHeaderViewHolder() {
        super(null, null);
    }

}
