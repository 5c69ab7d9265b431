/*
 * Draws a round badge: a thin outer ring, a filled inner disc, a description line just above the
 * center, and a bold day number followed by a "day" label just below it. The setters store values
 * and invalidate so onDraw repaints with them.
 */
package com.teltedor.buildmanager.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.teltedor.buildmanager.R;
import com.brasavik.common.util.ScreenUtil;

public class CircleTextView extends View {

    /**
     * Zero means unset and falls back to the blue project color, so a color whose int value is 0
     * cannot be chosen.
     */
    private int circleColor;

    /**
     * textDayNumber stays null until setDayNumber is called, and onDraw then shows "0".
     */
    private String textDesc = "", textDayNumber;

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CircleTextView(Context context) {
        super(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The width is used for the x and y center and for the radius, so the circle fits only
        // when the height is at least the width.
        final int center = getWidth() >> 1;
        final float scale = ScreenUtil.getScale();

        String textDay = getResources().getString(R.string.circle_text_day);

        Paint bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(circleColor == 0 ? getResources().getColor(R.color.project_circle_bg_blue) : circleColor);
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth(1 * scale);

        Paint descPaint = new Paint();//画笔
        descPaint.setARGB(255, 255, 255, 255);//画笔颜色为白色
        descPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.circle_text_size_1));
        descPaint.setAntiAlias(true);

        Paint daynumberPaint = new Paint();//画笔
        daynumberPaint.setARGB(255, 255, 255, 255);//画笔颜色为白色
        daynumberPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.circle_text_size_2));
        daynumberPaint.setAntiAlias(true);
        daynumberPaint.setFakeBoldText(true);

        // The radius is reduced by half the stroke width so the centered stroke stays inside the
        // view. For width 200 and scale 2, the center is 100, the radius is 99 and the stroke
        // covers 98 to 100.
        canvas.drawCircle(center, center, center - scale / 2f, bgPaint);

        bgPaint.setStyle(Paint.Style.FILL);
        // The filled disc is 8*scale smaller, 84 in that example, which leaves a gap inside the
        // ring.
        canvas.drawCircle(center, center, center - 8 * scale, bgPaint);

        Rect descTextBound = new Rect();
        descPaint.getTextBounds(textDesc, 0, textDesc.length(), descTextBound);

        Rect dayTextBound = new Rect();
        // The "day" label is measured with descPaint because that is the paint it is drawn with.
        descPaint.getTextBounds(textDay, 0, textDay.length(), dayTextBound);
        int dayTextWidth = dayTextBound.width();

        Rect dayNumberTextBound = new Rect();
        String textDayNumber2Draw = TextUtils.isEmpty(textDayNumber) ? "0" : textDayNumber;
        daynumberPaint.getTextBounds(textDayNumber2Draw, 0, textDayNumber2Draw.length(), dayNumberTextBound);
        int dayTextNumberWidth = dayNumberTextBound.width();

        int dayNumberPadding = (int) (3 * scale);

        // The number, padding and label are centered as one row. With a number 30 wide, a label 20
        // wide and padding 6, the total is 56, so the number spans 72 to 102 and the label starts
        // at 100-20+28=108.
        int widthOffsetNumerTotal = dayTextNumberWidth + dayTextWidth + dayNumberPadding;

        // The description sits with its descent ending at the center, and the day row uses minus
        // top (top is negative) so its ascent begins at the center.
        int baseLineDesc = center - descPaint.getFontMetricsInt().bottom;
        canvas.drawText(textDesc, center - (descTextBound.width() >> 1), baseLineDesc, descPaint);

        int baseLineDayNumber = center - daynumberPaint.getFontMetricsInt().top;
        canvas.drawText(textDay, center - dayTextWidth + ((widthOffsetNumerTotal) >> 1), baseLineDayNumber, descPaint);
        canvas.drawText(textDayNumber2Draw, center - (widthOffsetNumerTotal >> 1), baseLineDayNumber, daynumberPaint);
    }

    /**
     * Takes a color resource id, not a color value.
     */
    public void setCircleColor(int id) {
        this.circleColor = getResources().getColor(id);
        this.invalidate();
    }

    public void setDayNumber(int dayNumber) {
        this.textDayNumber = String.valueOf(dayNumber);
        this.invalidate();
    }

    public void setTextDesc(String textDesc) {
        this.textDesc = textDesc;
        this.invalidate();
    }
}
