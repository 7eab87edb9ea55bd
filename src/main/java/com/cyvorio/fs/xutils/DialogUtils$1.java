package com.cyvorio.fs.xutils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

final class DialogUtils$1 implements View.OnTouchListener {
    PopupWindow popupWindow;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the view dismisses popupWindow. Returning true consumes the event.
        // popupWindow must be set before the first touch.
        popupWindow.dismiss();
        return true;
    }
}
