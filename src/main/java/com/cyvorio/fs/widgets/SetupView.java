/*
 * Image view that shows the setup icon as its background and draws a filled dot near the top-right
 * corner while the preference "sp_new_templete" is true.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;

public class SetupView extends ImageView {

    private Paint paint;

    public SetupView(Context context) {
        super(context);
        initView();
    }

    public SetupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SetupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setBackgroundResource(R.drawable.icon_setup);
        paint = new Paint();
        paint.setColor(0xFFFE6274);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Read on every draw and true when never set; a change to the preference shows only after
        // the view is redrawn.
        if (AppPreferences.getBoolean("sp_new_templete", true)) {
            // Dot of radius 4 dp, centred 15 dp in from the right edge and 15 dp down from the
            // top, painted over the image.
            canvas.drawCircle(getWidth() - UIUtils.dip2px(15.0f), UIUtils.dip2px(15.0f), UIUtils.dip2px(4.0f), paint);
        }
    }
}
