/*
 * Binds each MessageBodyBean into one row of the notice feed: the ViewHolder finds every child
 * view once, and convert fills them on each bind. convert first fills the fields every row shares,
 * then an optional date header, then the title and summary area chosen by noticeType. It ends with
 * a footer chosen by role: userNoticeRole 1 or 2 gets the teacher footer, and any other value gets
 * the parent footer. In both footers, state picks the status colour and which controls show. The
 * fragment is kept only to read colours from its resources, so it must be attached while rows are
 * bound.
 */
package com.cyvorio.fs.modules.grade;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.messages.beans.MessageBodyBean;
import com.cyvorio.fs.widgets.expression.ExpressionTextView;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseViewHolder;
import com.cyvorio.fs.xutils.Utils;

import java.util.List;

public class ClassMessageFeedAdapter extends BaseQuickAdapter<MessageBodyBean, ClassMessageFeedAdapter.ViewHolder> {

    /**
     * Used only to resolve colour resources in convert through getResources().
     */
    private BaseUIFragment mFragment;

    public ClassMessageFeedAdapter(BaseUIFragment fragment, List<MessageBodyBean> data) {
        super(R.layout.adapter_message_combine, data);
        mFragment = fragment;
    }

    /**
     * Starts false, so no row shows a date header until setEnableShowDateGroup(true) is called,
     * whatever each bean's showDateHeader says.
     */
    private boolean isEnableShowDateGroup = false;

    public void setEnableShowDateGroup(boolean isEnable) {
        isEnableShowDateGroup = isEnable;
    }

    @Override
    protected void convert(ViewHolder helper, MessageBodyBean getModel) {
        // This is the holder's adapter position, not an index into the data list; it is used only
        // to pick the date header colour below.
        int position = helper.getAdapterPosition();
        // Forced visible on every bind, so a row is never left with a hidden content block.
        helper.layoutContent.setVisibility(View.VISIBLE);
        // The status text depends on state, role and type together, while its colour is set later
        // by the role branches.
        helper.tvState.setText(Utils.getHomeworkStatusText(getModel.state, getModel.userNoticeRole, getModel.noticeType));
        helper.tvSubmitClass.setText(getModel.className);
        helper.tvType.setText(Utils.getHomeworkTypeName(getModel.noticeType));
        helper.ivType.setImageResource(Utils.getHomeworkIconRes(getModel.noticeType));
        helper.tvEndDate.setText(getModel.timeText);
        helper.tvTeacherName.setText(getModel.teacherName);
        // Both flags must be true for the header to show; for example, showDateHeader true with
        // grouping off takes the GONE branch.
        if (getModel.showDateHeader && isEnableShowDateGroup) {
            helper.tvDate.setVisibility(View.VISIBLE);
            helper.tvDate.setText(getModel.displayDate);
            // Users for whom isUserTypeOne is true always get the grey header colour; for others
            // the colour depends on the position.
            if (Utils.isUserTypeOne()) {
                helper.tvDate.setTextColor(mFragment.getResources().getColor(R.color.color_9fa2b8));
            } else {
                // Only the header at adapter position 1 gets color_7b4b20; a header at any other
                // position gets color_9fa2b8.
                if (position == 1) {
                    helper.tvDate.setTextColor(mFragment.getResources().getColor(R.color.color_7b4b20));
                } else {
                    helper.tvDate.setTextColor(mFragment.getResources().getColor(R.color.color_9fa2b8));
                }
            }
        } else {
            // GONE removes the header's space, so rows without a header sit flush.
            helper.tvDate.setVisibility(View.GONE);
        }
        // Types 1, 2 and 3 show only the title, up to three lines. Types 5 and 6 show a one-line
        // title plus up to three lines of summary. Any other type leaves the title and
        // content as they were on the recycled row.
        switch (getModel.noticeType) {
            // Cases 1, 2 and 3 do the same work: a three-line title and hidden content.
            case 1:
                helper.tvTitle.setMaxLines(3);
                // With a null detail the title is not set, so the text bound earlier to this
                // holder stays.
                if (getModel.detail != null) {
                    helper.tvTitle.setText(getModel.detail.title);
                }
                helper.tvContent.setVisibility(View.GONE);
                break;
            case 2:
                helper.tvContent.setVisibility(View.GONE);
                helper.tvTitle.setMaxLines(3);
                if (getModel.detail != null) {
                    helper.tvTitle.setText(getModel.detail.title);
                }
                break;
            case 3:
                helper.tvContent.setVisibility(View.GONE);
                helper.tvTitle.setMaxLines(3);
                if (getModel.detail != null) {
                    helper.tvTitle.setText(getModel.detail.title);
                }
                break;
            // Types 5 and 6 share one branch that shows both title and summary.
            case 5:
            case 6:
                helper.tvContent.setVisibility(View.VISIBLE);
                helper.tvTitle.setMaxLines(1);
                helper.tvContent.setMaxLines(3);
                // A null detail leaves both title and summary unchanged on this holder.
                if (getModel.detail != null) {
                    helper.tvTitle.setText(getModel.detail.title);
                    helper.tvContent.setText(getModel.detail.summary);
                }
                break;
        }

        // Roles 1 and 2 take the teacher footer; any other value, 0 included, falls to the parent
        // branch.
        if (getModel.userNoticeRole == 1 || getModel.userNoticeRole == 2) {
            //教师端的提示
            helper.layoutParentRole.setVisibility(View.GONE);
            // INVISIBLE, unlike GONE, keeps the red dot's space, so rows with and without updates
            // line up.
            if (getModel.hasUpdate) {
                helper.mIvTeacherRedDot.setVisibility(View.VISIBLE);
            } else {
                helper.mIvTeacherRedDot.setVisibility(View.INVISIBLE);
            }
            // States 1 and 2 show the teacher footer with a grey or red status. State 3 hides the
            // footer and returns, so the tag and count below are not touched for it.
            switch (getModel.state) {
                case 1:
                    helper.layoutTeacherRole.setVisibility(View.VISIBLE);
                    helper.tvState.setTextColor(mFragment.getResources().getColor(R.color.color_d0d1d7));
                    break;
                case 2:
                    helper.layoutTeacherRole.setVisibility(View.VISIBLE);
                    helper.tvState.setTextColor(mFragment.getResources().getColor(R.color.color_fb7686));
                    break;
                case 3:
                    helper.tvState.setTextColor(mFragment.getResources().getColor(R.color.color_d0d1d7));
                    helper.layoutTeacherRole.setVisibility(View.GONE);
                    // Ends convert, so the notice-type handling after this switch is skipped for
                    // state 3.
                    return;
            }
            // Types 1, 2 and 3 differ only in the tag label; each shows readStatusText as the
            // count.
            if (getModel.noticeType == 1) {
                helper.mTvTeacherReadTag.setText("已提交");
                helper.mTvTeacherReadCount.setVisibility(View.VISIBLE);
                helper.mTvTeacherReadCount.setText(getModel.readStatusText);
            } else if (getModel.noticeType == 2) {
                helper.mTvTeacherReadTag.setText("已参与");
                helper.mTvTeacherReadCount.setVisibility(View.VISIBLE);
                helper.mTvTeacherReadCount.setText(getModel.readStatusText);
            } else if (getModel.noticeType == 3) {
                helper.mTvTeacherReadTag.setText("已读");
                helper.mTvTeacherReadCount.setVisibility(View.VISIBLE);
                helper.mTvTeacherReadCount.setText(getModel.readStatusText);
            } else if (getModel.noticeType == 5 || getModel
                    .noticeType == 6) {
                // For types 5 and 6 the count is hidden and clockIn.message becomes the tag; when
                // there is no message, the whole teacher footer is hidden instead.
                helper.mTvTeacherReadCount.setVisibility(View.GONE);
                if (getModel.clockIn != null && getModel.clockIn.message != null) {
                    helper.mTvTeacherReadTag.setText(getModel.clockIn.message);
                } else {
                    helper.layoutTeacherRole.setVisibility(View.GONE);
                }
            }
        } else {
            //家长端的提示
            helper.layoutTeacherRole.setVisibility(View.GONE);
            // The parent footer is shown first, and the state cases below hide it again where it
            // does not apply.
            helper.layoutParentRole.setVisibility(View.VISIBLE);
            switch (getModel.state) {
                // State 0 hides the parent footer entirely.
                case 0:
                    helper.layoutParentRole.setVisibility(View.GONE);
                    break;
                // State 1 makes the status red and shows the action button with its first label;
                // the tag shows only for types 5 and 6, taken from clockIn.message.
                case 1:
                    helper.tvState.setTextColor(mFragment.getResources().getColor(R.color.color_fb7686));
                    helper.btnParentOk.setVisibility(View.VISIBLE);
                    helper.btnParentOk.setText("参与");
                    if (getModel.noticeType == 5 || getModel
                            .noticeType == 6) {
                        helper.mTvParentReadTag.setVisibility(View.VISIBLE);
                        helper.mTvParentReadTag.setText(getModel.clockIn.message);
                    } else {
                        helper.mTvParentReadTag.setVisibility(View.GONE);
                    }
                    break;
                // State 2 makes the status grey. Types 5 and 6 keep the footer with the tag but
                // hide the button; every other type hides the whole footer.
                case 2:
                    helper.tvState.setTextColor(mFragment.getResources().getColor(R.color.color_d0d1d7));
                    if (getModel.noticeType == 5 || getModel.noticeType ==
                            6) {
                        helper.mTvParentReadTag.setVisibility(View.VISIBLE);
                        helper.mTvParentReadTag.setText(getModel.clockIn.message);
                        helper.btnParentOk.setVisibility(View.GONE);
                    } else {
                        helper.layoutParentRole.setVisibility(View.GONE);
                    }
                    break;
                // State 3 makes the status grey; only type 1 keeps the button, with a second
                // label, and any other type hides the footer.
                case 3:
                    helper.tvState.setTextColor(mFragment.getResources().getColor(R.color.color_d0d1d7));
                    if (getModel.noticeType == 1) {
                        helper.mTvParentReadTag.setVisibility(View.GONE);
                        helper.btnParentOk.setVisibility(View.VISIBLE);
                        helper.btnParentOk.setText("补交");
                    } else {
                        helper.layoutParentRole.setVisibility(View.GONE);
                    }
                    break;
                // State 4 makes the status grey and hides the parent footer for every type.
                case 4:
                    helper.tvState.setTextColor(mFragment.getResources().getColor(R.color.color_d0d1d7));
                    helper.layoutParentRole.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Caches each child view looked up at construction so convert does no lookups; the fields are
     * private but readable by the enclosing adapter because this is a nested class.
     */
    public static class ViewHolder extends BaseViewHolder {
        private TextView tvDate;
        private ImageView ivType;
        private TextView tvType;
        private TextView tvState;
        private ExpressionTextView tvTitle;
        private ExpressionTextView tvContent;
        private TextView tvTeacherName;
        private TextView tvSubmitClass;
        private TextView tvEndDate;
        private LinearLayout layoutContent;
        private LinearLayout layoutTeacherRole;
        private TextView mTvTeacherReadCount;
        private TextView mTvTeacherReadTag;
        private ImageView mIvTeacherRedDot;

        private LinearLayout layoutParentRole;
        private TextView btnParentOk;
        private TextView mTvParentReadTag;

        /**
         * Each cast must match the widget type in adapter_message_combine, otherwise construction
         * throws ClassCastException.
         */
        public ViewHolder(View view) {
            super(view);
            layoutTeacherRole = (LinearLayout) view.findViewById(R.id.layout_teacher_role);
            layoutContent = (LinearLayout) view.findViewById(R.id.layout_item_content);
            tvDate = (TextView) view.findViewById(R.id.text_date);
            ivType = (ImageView) view.findViewById(R.id.image_type);
            tvType = (TextView) view.findViewById(R.id.text_type);
            tvState = (TextView) view.findViewById(R.id.text_status);
            tvContent = (ExpressionTextView) view.findViewById(R.id.text_content);
            tvTitle = (ExpressionTextView) view.findViewById(R.id.text_title);
            tvEndDate = (TextView) view.findViewById(R.id.text_end_date);
            tvTeacherName = (TextView) view.findViewById(R.id.text_teacher_name);
            tvSubmitClass = (TextView) view.findViewById(R.id.text_submit_class);
            mTvTeacherReadCount = (TextView) view.findViewById(R.id.tv_teacher_read_count);
            mTvTeacherReadTag = (TextView) view.findViewById(R.id.tv_teacher_read_tag);
            mIvTeacherRedDot = (ImageView) view.findViewById(R.id.iv_teacher_red_dot);

            layoutParentRole = (LinearLayout) view.findViewById(R.id.layout_parent_role);
            btnParentOk = (TextView) view.findViewById(R.id.btn_parent_ok);
            mTvParentReadTag = (TextView) view.findViewById(R.id.tv_parent_read_tag);
        }
    }
}
