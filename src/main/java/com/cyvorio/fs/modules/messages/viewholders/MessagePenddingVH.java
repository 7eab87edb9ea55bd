/*
 * Pending-count row holder: init finds the number and date TextViews, and each bind writes the
 * count and displayDate of a MessagePenddingBean into them.
 */
package com.cyvorio.fs.modules.messages.viewholders;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.messages.adapters.BaseViewHolder;
import com.cyvorio.fs.modules.messages.beans.MessagePenddingBean;
import com.cyvorio.fs.modules.messages.interfaces.AdapterBehavior;

public class MessagePenddingVH extends BaseViewHolder<MessagePenddingBean> {

    private TextView numText;
    private TextView dateText;

    public MessagePenddingVH(AdapterBehavior adapter, View convertView) {
        super(adapter, convertView);
    }

    @Override
    protected void init() {
        numText = (TextView) findView(R.id.text_num);
        dateText = (TextView) findView(R.id.text_date);

    }

    @Override
    protected void onBindData(int position, MessagePenddingBean messageBean) {
        // The count is joined to an empty string because setText(int) would treat the int as a
        // string resource id; a count of 5 shows "5".
        numText.setText(messageBean.count + "");
        dateText.setText(messageBean.displayDate);
    }



}
