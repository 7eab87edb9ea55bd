/*
 * Badge view that hides itself for an empty, null or "0" count and otherwise shows the text,
 * cutting anything longer than two characters to an ellipsis.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.solsabex.framework.app.widget.CircleHintView;

public class RedCountView extends CircleHintView {

    public RedCountView(Context context) {
        super(context);
    }

    public RedCountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RedCountView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(String text) {
        // INVISIBLE keeps the badge's space in the layout. Example: "7" and "99" show as given,
        // while "100" becomes "...".
        if (TextUtils.isEmpty(text) || text.equals("0")){
            setVisibility(INVISIBLE);
        }else{
        	if(text.length() > 2){
            	text ="...";
            }
            setVisibility(VISIBLE);
        }
        super.setText(text);
    }
}
