/*
 * Binds one submitted oral-homework row: avatar, name, creation time, rich content, a "repaired"
 * label and a delete action. The deadline and the delete callback are fixed in the constructor and
 * reused for every bind. init() looks the views up once, and onBindData refills them each time the
 * row is reused for another bean. A tap on delete is handed to OnCreaterActionListener with the
 * bean's id, so the owning screen does the removal.
 */
package com.cyvorio.fs.modules.detail.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.detail.beans.OralWorkCommitParentBean;
import com.cyvorio.fs.modules.messages.adapters.BaseViewHolder;
import com.cyvorio.fs.modules.messages.interfaces.AdapterBehavior;
import com.cyvorio.fs.widgets.ShowMultiView;
import com.cyvorio.fs.xutils.DateUtils;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;

public class OralWorkDetailCommViewHolder extends BaseViewHolder<OralWorkCommitParentBean> {
    private ImageView avatarImage;
    private TextView nameText;
    private TextView startTimeText;
    private TextView teacherNameText;
    private ShowMultiView detailView;
    private TextView deleteText;


    private OnCreaterActionListener listener;
    /**
     * Shared by every row this holder binds; it is formatted into endTimeText, but onBindData
     * hides that view before it returns.
     */
    private long deadline;

    private TextView submitStateText;

    private TextView deleteLineText;
    private TextView endTimeText;

    /**
     * Callback to the owner of the list; it receives the id of the bean whose delete text was
     * tapped.
     */
    public interface OnCreaterActionListener {
        void onDeleteRequested(String commentId);
    }

    public OralWorkDetailCommViewHolder(AdapterBehavior behavior, View itemView,
                                        long deadline,
                                        OnCreaterActionListener listener) {
        super(behavior, itemView);
        this.deadline=deadline;
        this.listener = listener;
    }

    @Override
    public void init() {
        detailView = (ShowMultiView) findView(R.id.detailView);
        avatarImage = (ImageView) findView(R.id.image_avatar);
        nameText = (TextView) findView(R.id.text_name);
        submitStateText=(TextView) findView(R.id.tv_submit_state);
        teacherNameText = (TextView) findView(R.id.text_teacher_name);
        startTimeText = (TextView) findView(R.id.text_start_time);

        endTimeText = (TextView) itemView.findViewById(R.id.tv_end_time);
        deleteLineText=(TextView) itemView.findViewById(R.id.tv_delete_line);
        deleteText = (TextView) itemView.findViewById(R.id.tv_delete);
    }

    @Override
    protected void onBindData(int index, final OralWorkCommitParentBean bean) {
        // Hidden on every bind, so this row type never shows a teacher name.
        teacherNameText.setVisibility(View.GONE);
        // Avatar is drawn with 10dp rounded corners, and default_img is passed as the fallback
        // resource.
        ImageFetcher.getInstance().loadImage(bean.headUrl, new RoundedBitmapDisplayer(avatarImage,
                UIUtils.dip2px(10), 1f), R.drawable.default_img);
        detailView.bindDetail(bean.content, getFragment());
        nameText.setText(bean.name);
        startTimeText.setText(DateUtils.formatShortTime(bean.createTime));
        endTimeText.setText("截止时间："+ DateUtils.formatShortTime(deadline));
        // only the creator can delete
        if (bean.creater) {
            deleteLineText.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.VISIBLE);
            // A new listener is attached on each bind and captures this bean, so a recycled row
            // deletes the item it currently shows, not an earlier one.
            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // With no listener supplied, the tap does nothing.
                    if (listener != null) {
                        listener.onDeleteRequested(bean.id);
                    }
                }
            });
        } else {
            deleteLineText.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
        }
        //修改
        if(bean.repaired){
            // Both branches set the visibility so a recycled row never keeps the previous bean's
            // label.
            submitStateText.setVisibility(View.VISIBLE);
        }else{
            submitStateText.setVisibility(View.GONE);
        }
        // These run after the creator branch, so the end time and the divider line stay GONE for
        // every bean; only the delete text follows bean.creater.
        endTimeText.setVisibility(View.GONE);
        deleteLineText.setVisibility(View.GONE);
    }

}
