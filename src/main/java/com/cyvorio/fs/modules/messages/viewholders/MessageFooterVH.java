/*
 * Footer row holder: init looks up the footer TextView once, and each bind copies the footer
 * bean's text into it.
 */
package com.cyvorio.fs.modules.messages.viewholders;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.messages.adapters.BaseViewHolder;
import com.cyvorio.fs.modules.messages.beans.MessageFooterBean;
import com.cyvorio.fs.modules.messages.interfaces.AdapterBehavior;

public class MessageFooterVH extends BaseViewHolder<MessageFooterBean> {

    private TextView footerText;

    public MessageFooterVH(AdapterBehavior adapter, View convertView) {
        super(adapter, convertView);
    }

    @Override
    protected void init() {
        footerText = (TextView) findView(R.id.foot_message_txt);
    }

    @Override
    protected void onBindData(int position, MessageFooterBean messageBean) {
        // A null text leaves the footer label empty.
        footerText.setText(messageBean.text);
    }
}
