package com.cyvorio.fs.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring chart: one arc per value, in its colour, sized by its share of the sum, clockwise from
 * the top. A non-empty label is written inside the ring, one line per slice.
 */
public class CircleChart extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private String[] labels = new String[0];
    private Float[] values = new Float[0];
    private Integer[] colors = new Integer[0];

    public CircleChart(Context context) {
        this(context, null);
    }

    public CircleChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF333333);
    }

    /**
     * @param labels text of each slice, drawn inside the ring when not empty
     * @param values size of each slice
     * @param colors colour of each slice
     * @param titles title of each slice, written after its label
     */
    public void setData(String[] labels, Float[] values, Integer[] colors, String[] titles) {
        // The arrays are kept as given, not copied, so later changes to them show at the next
        // draw.
        this.values = values;
        this.colors = colors;
        this.labels = new String[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // titles may be null or shorter than labels; a slice without a title keeps its label
            // alone.
            this.labels[i] = labels[i] + (titles != null && i < titles.length ? titles[i] : "");
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring fits the smaller side and is centred along the longer one; its stroke is an
        // eighth of that side.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 8;
        arcPaint.setStrokeWidth(stroke);
        // The stroke is drawn centred on the oval, so the oval is inset by half a stroke on each
        // side to keep the ring inside the view. For example, a 400x400 view gives a stroke of 50
        // and an oval from 25 to 375.
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        bounds.set(left, top, left + size - stroke, top + size - stroke);
        float sum = 0;
        for (Float value : values) {
            sum += value;
        }
        // -90 degrees is the top, and the arcs follow each other clockwise from there.
        float start = -90;
        // With a sum of zero or less no arc is drawn, which also keeps the division below away
        // from zero.
        for (int i = 0; i < values.length && sum > 0; i++) {
            // For example, values 1 and 3 give sweeps of 90 and 270 degrees.
            float sweep = 360 * values[i] / sum;
            // colors needs an entry for every value.
            arcPaint.setColor(colors[i]);
            canvas.drawArc(bounds, start, sweep, false, arcPaint);
            start += sweep;
        }
        textPaint.setTextSize(stroke);
        // Baselines are 1.2 strokes apart, and starting 0.6 strokes above the centre for each
        // extra line centres the block. For example, 3 labels with stroke 50 give baselines at
        // centre-60, centre and centre+60.
        float y = getHeight() / 2f - (labels.length - 1) * stroke * 0.6f;
        for (String label : labels) {
            if (label.length() > 0) {
                canvas.drawText(label, getWidth() / 2f, y, textPaint);
            }
            // An empty label still takes its line, so each line keeps the place of its slice.
            y += stroke * 1.2f;
        }
    }
}
