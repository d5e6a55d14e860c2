/*
 * Draws a white circular gauge: a stroked arc running clockwise from the left over the angle set
 * by setArc, a translucent gradient wedge up to 45 degrees wide ending at the arc's end, and dots
 * over the rest of the circle. The constructors build the paints once, and every draw reuses them.
 */
package com.ralvizo.hejing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ralvizo.hejing.ble.LogUtil;

public class CustomDashboard extends View {
    private int strokeWidth = 8;
    private Paint arcPaint;
    private Paint dotPaint;
    private Paint fillPaint;
    /**
     * Angles follow drawArc, clockwise from three o'clock, so 180 is the left.
     */
    private float startAngle = 180;
    private float sweepAngle = 0;

    public CustomDashboard(Context context) {
        super(context);
        initPaints();
    }

    public CustomDashboard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CustomDashboard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(Color.WHITE);

        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.WHITE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDashboard(canvas);
    }

    private void drawDashboard(Canvas canvas) {
        // Inset by half the stroke so the stroke stays inside the view.
        RectF arc = new RectF(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);

        // Colors span sweep fractions .5 to .625, that is 180 to 225 degrees, which is where the
        // unrotated 45 degree wedge lies.
        SweepGradient sweepGradient = new SweepGradient(getWidth() / 2, getHeight() / 2, new int[]{
                0x03FFFFFF,
                0x07FFFFFF,
                0x1FFFFFFF,
                0x2FFFFFFF,
                0x3FFFFFFF,
                0x4FFFFFFF,
                0x5FFFFFFF,
        }, new float[]{.5f, .51f, .525f, .55f, .575f, .60f, .625f});
        fillPaint.setShader(sweepGradient);

        float cur = getStart();

        float rotate = sweepAngle % 360;

        LogUtil.logError("getStart()::::::   " + cur + " v " + rotate + "  arc" + sweepAngle);

        // Past 45 degrees the canvas turns by rotate - 45 so the wedge ends where the arc ends,
        // and the arc start is moved back to stay at the left. With a sweep of 180 the canvas
        // turns 135 and the wedge lands at 315 to 360.
        if (rotate > 45 || sweepAngle >= 360) {
            canvas.save();
            canvas.rotate(rotate - 45, getWidth() / 2, getHeight() / 2);
            canvas.drawArc(arc, startAngle - (rotate - 45), sweepAngle, false, arcPaint);
            canvas.drawArc(arc, startAngle, 45, true, fillPaint);
            canvas.restore();

        } else {
            canvas.drawArc(arc, startAngle, sweepAngle, false, arcPaint);
            canvas.drawArc(arc, startAngle, rotate, true, fillPaint);
        }

        canvas.save();
        // Turning -90 puts the top dot at the left start, and each -7.5 degree step walks
        // counterclockwise over the unswept part: a 180 degree sweep gives 25 dots.
        canvas.rotate(-90, getWidth() / 2, getHeight() / 2);
        int points = 48;
        for (int i = 0; i <= (360 - rotate) / 360 * points; i++) {
            canvas.drawCircle(getWidth() / 2, (strokeWidth / 2), strokeWidth / 2, dotPaint);
            canvas.rotate(-360f / points, getWidth() / 2, getHeight() / 2);
        }
        canvas.restore();
    }

    public void setArc(int value) {
        // Integer math maps 300 to a full circle: 150 gives 180 degrees.
        sweepAngle = value * 360 / 300;
        invalidate();
    }

    private float getStart() {
        if ((startAngle + sweepAngle) % 360 > 315)
            return (startAngle + sweepAngle) % 360 - 45;
        else
            return sweepAngle > 45 ?
                    (startAngle + sweepAngle) % 360 - 45
                    : startAngle;
    }
}
