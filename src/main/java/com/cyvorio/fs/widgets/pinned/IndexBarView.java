package com.cyvorio.fs.widgets.pinned;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.cyvorio.fs.beans.PinyinIndexModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The letters of a PinnedHeaderListView's sections, top to bottom; touching a letter scrolls the
 * list to that section and shows the letter in the list's preview.
 */
public class IndexBarView extends View {

    private PinnedHeaderListView listView;
    private List<PinyinIndexModel> items;
    private ArrayList<Integer> sections;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean tracking;

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff8487a0);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setData(PinnedHeaderListView listView, List<PinyinIndexModel> items, ArrayList<Integer> sections) {
        this.listView = listView;
        this.items = items;
        this.sections = sections;
        invalidate();
    }

    /**
     * section is an index into sections. The letter is the name of the item at that section's
     * header position.
     */
    private String letterAt(int section) {
        return items.get(sections.get(section)).getName();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sections == null || sections.isEmpty()) {
            return;
        }
        // Each section gets an equal band of the height, and the baseline sits half a text size
        // below the band's middle. For a height of 400 and 20 sections, step is 20, so letter 3 is
        // drawn at 60 + (20 + textSize) / 2.
        float step = (float) getHeight() / sections.size();
        for (int i = 0; i < sections.size(); i++) {
            canvas.drawText(letterAt(i), getWidth() / 2f, step * i + (step + paint.getTextSize()) / 2, paint);
        }
    }

    /**
     * A touch in the list, in this bar's coordinates. Returns true when the bar takes it: a press
     * on the bar and everything after it until the finger lifts.
     */
    boolean handleTouch(int action, float x, float y) {
        if (sections == null || sections.isEmpty()) {
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // Only a press inside the bar starts tracking. Later moves outside the bar still
            // belong to it until the finger lifts.
            tracking = x >= 0 && x < getWidth() && y >= 0 && y < getHeight();
        }
        if (!tracking) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
            listView.hidePreview();
            return true;
        }
        // Uses the same bands as onDraw. The clamp maps a drag above or below the bar to the first
        // or last section.
        int section = (int) (y / ((float) getHeight() / sections.size()));
        section = Math.max(0, Math.min(sections.size() - 1, section));
        listView.setSelection(sections.get(section));
        listView.showPreview(letterAt(section));
        return true;
    }
}
