/*
 * A round record button that draws a pale ring around a filled disc, and on top either a countdown
 * digit or, when the count is negative, a white rounded square. setCountDownNum repaints only when
 * the value actually changes, and onSizeChanged stores the size that onDraw lays everything out
 * against.
 */
package com.cyvorio.fs.modules.publish;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.base.utils.UIUtils;

public class RecordCountDownView extends View {

    private int bgColor=Color.parseColor("#eff6fc");
    private int fillColor=Color.parseColor("#33a7ff");
    private int textColor=Color.parseColor("#feffff");
    private int viewWidth;
    private int viewHeight;

    private Paint circlePaint;
    private Paint ringPaint;
    private Paint iconPaint;
    private Paint textPaint;
    /**
     * -1 means the square icon is drawn; 0 and above are drawn as a digit.
     */
    private int countDownNum=-1;
    private int padding= UIUtils.dip2px(10);
    private int iconSize=UIUtils.dip2px(27);
    private int cornerRadius=UIUtils.dip2px(7);
    public RecordCountDownView(Context context) {
        this(context,null);

    }

    public RecordCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        ringPaint=new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        // The ring stroke is 30 raw pixels, unlike the other sizes, which are converted from dp.
        ringPaint.setStrokeWidth(30);
        ringPaint.setColor(bgColor);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setAntiAlias(true);

        circlePaint=new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(fillColor);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setAntiAlias(true);

        iconPaint=new Paint();
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setColor(Color.WHITE);
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
        iconPaint.setAntiAlias(true);

        textPaint=new Paint();
        textPaint.setColor(textColor);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(UIUtils.dip2px(36));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth=w;
        viewHeight=h;
    }

    public void setCountDownNum(int countDownNum) {
        if (this.countDownNum!=countDownNum){
            this.countDownNum=countDownNum;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring radius comes from the width alone, and the disc fills the padded rectangle, so
        // the two match only when the view is square.
        canvas.drawCircle(viewWidth/2,viewHeight/2,viewWidth/2-padding,ringPaint);
        canvas.drawOval(new RectF(padding,padding,viewWidth-padding,viewHeight-padding),circlePaint);
        if (countDownNum>=0){
            Paint.FontMetricsInt fontMetricsInt=textPaint.getFontMetricsInt();
            // x centres the measured text. Because top is negative, (h − (bottom + top)) / 2 puts
            // the glyph box in the middle; for example, h 200, top −40 and bottom 10 give a
            // baseline of 115.
            canvas.drawText(""+countDownNum,(viewWidth-textPaint.measureText(""+countDownNum))/2
                    ,(viewHeight-(fontMetricsInt.bottom+fontMetricsInt.top))/2,textPaint);
        }else {
            canvas.drawRoundRect(new RectF(viewWidth/2-iconSize/2,viewHeight/2-iconSize/2,
                    viewWidth/2+iconSize/2,viewHeight/2+iconSize/2),
                    cornerRadius,cornerRadius,iconPaint);
        }
    }
}
