/*
 * Fills one notice row from a MessageBodyBean and routes taps back to the owning screen.
 * onBindData runs on every bind and resets the header margin, role panels, status colour, title
 * and content text and the red dot from the bean, choosing layouts by userNoticeRole, state and
 * noticeType. A row click, a row long press and a read-tag click each pack the bound notice's id,
 * as a string, and its noticeType into a Bundle. They pass it to the
 * MessageOnItemViewClickListener given at construction, and each checks that listener for null
 * before calling it.
 */
package com.cyvorio.fs.modules.messages.viewholders;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.messages.adapters.BaseViewHolder;
import com.cyvorio.fs.xutils.DateUtils;
import com.cyvorio.fs.xutils.Utils;
import com.cyvorio.fs.modules.messages.beans.MessageBodyBean;
import com.cyvorio.fs.modules.messages.interfaces.AdapterBehavior;
import com.cyvorio.fs.modules.messages.interfaces.MessageOnItemViewClickListener;
import com.cyvorio.fs.widgets.expression.ExpressionTextView;

public class MessageBodyVH extends BaseViewHolder<MessageBodyBean> implements View.OnClickListener {

    private View headerTitleLayout;

    private TextView homeButton;

    private View teacherRoleLayout;

    private View roleParentLayout;

    // 内容布局
    private LinearLayout contentLayout;

    private TextView dateText;

    // 类型
    private ImageView typeImage;

    private TextView typeText;

    private TextView statusText;

    private ExpressionTextView contentText;

    private ExpressionTextView titleText;

    private TextView endDateText;

    private TextView teacherNameText;

    private TextView submitClassText;

    // 阅读提醒
    private View readTagLayout;

    private TextView readNumText;

    private TextView reminderText;

    private View redDot;

    /**
     * Set from the adapter's showHeader; only the row at position 0 uses it, and only when the
     * bean's showBanner is false.
     */
    private boolean showFirstHeader = false;

    /**
     * Receives every Bundle built below; it may be null, and each handler checks before calling
     * it.
     */
    private MessageOnItemViewClickListener listener;

    public MessageBodyVH(AdapterBehavior adapter, boolean showHeader, View convertView,MessageOnItemViewClickListener itemClickListener) {
        super(adapter, convertView);
        this.showFirstHeader = showHeader;
        this.listener = itemClickListener;
    }

    @Override
    protected void init() {
        homeButton = (TextView) findView(R.id.btn_schoolHome);
        teacherRoleLayout = findView(R.id.layout_teacher_role);
        headerTitleLayout = findView(R.id.layout_header_title);
        contentLayout = (LinearLayout) findView(R.id.layout_item_content);
        dateText = (TextView) findView(R.id.text_date);
        typeImage = (ImageView) findView(R.id.image_type);
        typeText = (TextView) findView(R.id.text_type);
        statusText = (TextView) findView(R.id.text_status);
        contentText = (ExpressionTextView) findView(R.id.text_content);

        titleText = (ExpressionTextView) findView(R.id.text_title);
        endDateText = (TextView) findView(R.id.text_end_date);
        teacherNameText = (TextView) findView(R.id.text_teacher_name);
        submitClassText = (TextView) findView(R.id.text_submit_class);

        readTagLayout = findView(R.id.layout_read_tag);
        readNumText = (TextView) findView(R.id.text_read_num);
        reminderText = (TextView) findView(R.id.text_reminder);

        redDot = findView(R.id.image_red_dot);
        dateText = (TextView) findView(R.id.text_date);

        roleParentLayout = findView(R.id.layout_role_parent);
    }

    @Override
    protected void onBindData(int position, MessageBodyBean messageBean) {
        // Listeners are reattached on each bind; they read the data field when they fire instead
        // of capturing this bean.
        itemView.setOnClickListener(itemClickListener);
        itemView.setOnLongClickListener(itemLongClickListener);

        readTagLayout.setOnClickListener(this);

        // A banner row hides the title header and leaves contentLayout's margin and dateText's
        // colour and padding as the last bind set them.
        if (messageBean.showBanner) {
            headerTitleLayout.setVisibility(View.GONE);
        } else {
            // The first row with the header shown pulls its content up under the header block, and
            // its date loses its top padding and takes a different colour; every other row sets
            // the margin back to 0 and restores 25dp of top padding.
            if (position == 0 && showFirstHeader) {
                headerTitleLayout.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) contentLayout
                        .getLayoutParams();
                // dip2px converts the negative dp offset to pixels for the current density; the
                // else branch has to set 0 explicitly because a recycled view keeps the previous
                // margin.
                marginLayoutParams.topMargin = UIUtils.dip2px(-70);
                contentLayout.setLayoutParams(marginLayoutParams);
                dateText.setTextColor(0xff9e5d08);
                dateText.setPadding(0, 0, 0, 0);
            } else {
                dateText.setTextColor(0xffb9bbc7);
                dateText.setPadding(0, UIUtils.dip2px(25), 0, 0);
                headerTitleLayout.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) contentLayout
                        .getLayoutParams();
                marginLayoutParams.topMargin = 0;
                contentLayout.setLayoutParams(marginLayoutParams);
            }
        }

        // Roles below 3 show the teacher panel and hide the action button; role 3 and above show
        // the parent panel and may show the button.
        if (messageBean.userNoticeRole < 3) {
            teacherRoleLayout.setVisibility(View.VISIBLE);

            homeButton.setVisibility(View.GONE);

            roleParentLayout.setVisibility(View.GONE);

            // 通知状态
            if (messageBean.state == 2) {
                statusText.setTextColor(0xfffb7686);
            } else {
                statusText.setTextColor(0xffd0d1d7);
            }

        } else {

            if (messageBean.state == 1) {
                statusText.setTextColor(0xfffb7686);
            } else {
                statusText.setTextColor(0xffd0d1d7);
            }

            // noticeType 3 labels the button 查看 and any other type 参与; the button is hidden once
            // state is above 1, so state 2 hides it while state 0 or 1 shows it.
            if (messageBean.noticeType == 3) {
                homeButton.setText("查看");
            } else {
                homeButton.setText("参与");
            }

            if (messageBean.state > 1) {
                homeButton.setVisibility(View.GONE);
            } else {
                homeButton.setVisibility(View.VISIBLE);
            }

            teacherRoleLayout.setVisibility(View.GONE);

            roleParentLayout.setVisibility(View.VISIBLE);
        }

        // 日期
        if (messageBean.showDateHeader == true) {
            dateText.setVisibility(View.VISIBLE);
            dateText.setText(messageBean.sectionDate);
        } else {
            dateText.setVisibility(View.GONE);
        }

        // Notice types 5 and 6 (clock-ins) show a subject and body text; types 1, 2 and 3 show only
        // the title. Any other type leaves the title, reminder and content views as a previous bind left them.
        if (messageBean.noticeType == 5 || messageBean.noticeType == 6) {
            // 打卡消息
            titleText.setMaxLines(1);
            contentText.setMaxLines(3);
            // With a null detail, the title and content keep whatever text a previous bind left in
            // them.
            if (messageBean.detail != null) {
                titleText.setText(messageBean.detail.subject);
                contentText.setText(messageBean.detail.summary);
            }
            reminderText.setText("已打卡");
            contentText.setVisibility(View.VISIBLE);
        } else if (messageBean.noticeType == 1 ||
                messageBean.noticeType == 3) {
            titleText.setMaxLines(3);
            if (messageBean.noticeType == 1) {
                reminderText.setText("已提交");
            } else {
                reminderText.setText("已读");
            }
            if (messageBean.detail != null) {
                titleText.setText(messageBean.detail.title);
            }
            contentText.setVisibility(View.GONE);
        } else if (messageBean.noticeType == 2) {
            titleText.setMaxLines(3);
            reminderText.setText("已参与");
            if (messageBean.detail != null) {
                titleText.setText(messageBean.detail.title);
            }
            contentText.setVisibility(View.GONE);
        }

        // 消息状态
        statusText.setText(Utils.getHomeworkStatusText(messageBean.state, messageBean.userNoticeRole, messageBean.noticeType));

        // 读取状态
        readNumText.setText(messageBean.readStatusText);

        // 提交的班级
        submitClassText.setText(messageBean.className);

        // 消息类型
        typeText.setText(Utils.getHomeworkTypeName(messageBean.noticeType));

        // 类型图标
        typeImage.setImageResource(Utils.getHomeworkIconRes(messageBean.noticeType));

        // 结束时间
        endDateText.setText(DateUtils.formatDate(messageBean.endTime));

        // 教师名称
        teacherNameText.setText(messageBean.teacherName);

        // 是否显示红点
        if (messageBean.hasUpdate) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not shift
            // when the update flag changes.
            redDot.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Row click sends noticeId as a string, so id 42 becomes "42", together with noticeType.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("noticeId", data.id + "");
            bundle.putInt("noticeType", data.noticeType);
            if (listener != null) {
                listener.onItemClick(bundle);
            }
        }
    };

    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Only role 1 handles a long press and returns true to consume it; other roles return
            // false, which leaves the press unconsumed so normal click handling can go ahead.
            if (data.userNoticeRole == 1) {

                Bundle bundle = new Bundle();
                bundle.putString("noticeId", data.id + "");
                bundle.putInt("noticeType", data.noticeType);
                // noticeText falls back to an empty string when detail is null.
                bundle.putString("noticeText", data.detail != null ? data.detail.summary : "");

                if (listener != null) {
                    // The anchor view ll_centent_parent is looked up inside the pressed row view
                    // v.
                    listener.onItemLongClick(bundle, v.findViewById(R.id.ll_centent_parent));
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        // Only the read-tag layout is given this handler, in onBindData; any other id falls to
        // default and does nothing.
        switch (v.getId()) {
            case R.id.layout_read_tag:
                Bundle bundle = new Bundle();
                bundle.putString("noticeId", data.id + "");
                bundle.putInt("noticeType", data.noticeType);
                if (listener != null) {
                    listener.onReadTagClick(bundle);
                }
                break;
            default:
                break;
        }
    }
}
