package com.cyvorio.fs.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.FrameDialog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 列表选择框
 */
public class ListDialog extends FrameDialog{

    @Override
    public View onCreateContentView(Bundle savedInstanceState) {
        // The bundle and the "bundle_items" list must be present; a null for either throws.
        ArrayList<DialogItem> items = (ArrayList<DialogItem>) savedInstanceState.getSerializable("bundle_items");
        View contentView = View.inflate(getDialogContext(), R.layout.dialog_list, null);
        LinearLayout panelLayout = (LinearLayout) contentView.findViewById(R.id.ll_dialog_panel);
        for (int i = 0; i < items.size(); i++) {
            DialogItem item = items.get(i);
            View view = View.inflate(getDialogContext(), R.layout.dialog_list_item, null);
            ImageView iconView = (ImageView) view.findViewById(R.id.iv_dialog_item_icon);
            TextView textView = (TextView) view.findViewById(R.id.tv_dialog_item_text);
            iconView.setImageResource(item.iconRes);
            textView.setText(item.text);
            // Each row carries the item's tag, which defaults to an empty string.
            view.setTag(item.tag);
            panelLayout.addView(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    // Row clicks are only recorded by the analytics agent; no other action is
                    // taken.
                    VdsAgent.onClick(this, v);
                }
            });
        }
        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    static class DialogItem implements Serializable {
        public int iconRes;
        public String text;
        public String tag = "";
    }
}
