/*
 * Binds a date string into the text_date view, which init looks up once.
 */
package com.cyvorio.fs.modules.messages.viewholders;

import android.widget.TextView;

import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.messages.adapters.BaseViewHolder;

public class HeaderViewHolder extends BaseViewHolder<String> {

    private android.widget.TextView dateText;

    @Override
    protected void init() {
        dateText = (TextView) findView(R.id.text_date);
    }

    @Override
    protected void onBindData(int position, String date) {
        dateText.setText(date);
    }

    /**
     * Protected, so only subclasses or code in this package can create it; it passes null for both
     * the adapter and the view to BaseViewHolder.
     */
    protected HeaderViewHolder() {
        super(null, null);
    }
}
