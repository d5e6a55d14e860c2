/*
 * Draws a bar chart with a left y axis carrying four labels scaled from maxValue, a baseline with
 * four grid lines above it, and one vertical stroke per slot colored by its value. setData
 * replaces the map, mode, calendar, maximum and listener and asks for a redraw. onDraw then
 * recomputes the layout from the view size and calendar before drawing labels, grid and bars, in
 * that order. Map keys are slot indexes from 0, and a slot with no entry or a value at or below
 * zero stays empty. In mode 1 a tap selects the slot under it, reports it and underlines that bar.
 */
package com.ralvizo.hejing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.ble.CrashFileWriter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CustomBar extends View {
    // key->index, value->data
    private Map<Integer, Float> barValues = new HashMap<>();
    private int tickSpacing = 20;
    // stroke width of each bar
    private int barStrokeWidth = 10;
    // left padding of the y axis labels
    private float labelPadding = 20;
    /**
     * Picks the slot count and x labels: 0 for day-of-month or multiples-of-five labels, 1 for
     * hour labels with tap selection, 2 for no x labels.
     */
    private int mode = 2;

    /**
     * Value that reaches the top grid line, since bar heights use value / maxValue; 0 blanks the y
     * labels.
     */
    private float maxValue = 0;

    private float viewWidth;
    private float viewHeight;

    private int hour = 0;
    private float chartLeft;
    private Calendar calendar = Calendar.getInstance();
    /**
     * Height of each of the four grid rows; onDraw resets it to 74 or 44 on every draw.
     */
    private int rowHeight = 74;
    /**
     * Slot underlined in mode 1, or -1 for none; each touch in mode 1 resets it.
     */
    private int selectedIndex = -1;
    private OnBarSelectListener listener;

    public interface OnBarSelectListener {
        void onBarSelected(int index);
    }

    public CustomBar(Context context) {
        super(context);
    }

    public CustomBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewWidth = getWidth();
        viewHeight = getHeight();
        // A null calendar switches to the compact layout, without the labels' left padding.
        if (calendar != null) {
            rowHeight = 74;
            labelPadding = 20;
        } else {
            rowHeight = 44;
            labelPadding = 0;
        }
        // The y axis sits 42 px right of the label padding, so at 62 with a calendar and 42
        // without.
        chartLeft = 42 + labelPadding;
        drawYLabels(canvas);
        drawGrid(canvas);
        drawBars(canvas);
    }

    // transform value to pixels in y axis
    private float valueToY(float value) {
        // Maps a ratio to y: 0 lands on the baseline at rowHeight*4+24 and 1 on the top grid line
        // at 24. With rowHeight 74, a ratio of 0.5 gives 320 - 296*0.5 = 172.
        return rowHeight * 4 + 24 - (rowHeight * 4 + 24 - 24) * value;
    }

    private void drawBars(Canvas canvas) {
        // Slot count: mode 0 with a calendar uses that month's day count (28 to 31). Mode 0
        // without one uses the map size clamped to 5..12. Mode 2, the 5-minute readings of a
        // two-hour slot, uses 24. Every other mode uses 12.
        int bars = mode == 0 ? calendar != null ? calendar.getActualMaximum(Calendar.DAY_OF_MONTH) : Math.max(Math.min(12, barValues.size()), 5) : mode == 2 ? 24 : 12;
        for (int i = 0; i < bars; i++) {
            float value;

            if (barValues.get(i) != null) {
                value = barValues.get(i);
                if (value > 0) {
                    Paint paint = new Paint();
                    paint.setColor(getResources().getColor(R.color.text_999));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(barStrokeWidth);
                    // Color bands: under 140 green, 140 up to 250 yellow, 250 up to 500 orange,
                    // 500 and above red.
                    if (value < 140) {
                        paint.setColor(getResources().getColor(R.color.green));
                    } else if (value >= 140 && value < 250) {
                        paint.setColor(getResources().getColor(R.color.yellow));
                    } else if (value >= 250 && value < 500) {
                        paint.setColor(getResources().getColor(R.color.orange));
                    } else if (value >= 500) {
                        paint.setColor(getResources().getColor(R.color.red));
                    }
                    // x is the slot's center: with a 600 px view, chartLeft 62 and 12 slots, slot
                    // 0 sits at 538*0.5/12 + 62 ≈ 84.4.
                    drawBar
                            (
                                    canvas,
                                    paint,
                                    (float) ((viewWidth - chartLeft) * ((double) i + 0.5) / bars + chartLeft),
                                    valueToY(value / maxValue)
                            );


                    //draw selected bar
                    if (i == selectedIndex) {
                        // The selection mark is a half-width orange line spanning the whole slot
                        // just above the baseline.
                        paint.setColor(getResources().getColor(R.color.orange));
                        paint.setStrokeWidth(barStrokeWidth / 2);
                        canvas.drawLine
                                (
                                        (viewWidth - chartLeft) * i / bars + chartLeft,
                                        (rowHeight * 4 + 24) - barStrokeWidth / 4,
                                        (viewWidth - chartLeft) * (i + 1) / bars + chartLeft,
                                        (rowHeight * 4 + 24) - barStrokeWidth / 4,
                                        paint
                                );

                    }
                }
            }

            if (mode == 0) {
                if (calendar == null) {
                    // Labels read 5, 10, 15 and so on and are shifted left by 5 px, or by 10 px
                    // from slot 10 on.
                    int offset = i < 10 ? 5 : 10;
                    drawXLabel(canvas, (float) ((viewWidth - chartLeft) * ((double) i + 0.5) / bars - offset + chartLeft), String.valueOf((i + 1) * 5));
                } else if (i == 0 || (i + 1) % 5 == 0) {
                    int offset = i < 10 ? 18 : 22;
                    drawXLabel(canvas, (float) ((viewWidth - chartLeft) * ((double) i + 0.5) / bars - offset + chartLeft), String.valueOf((i + 1)) + "日");
                }

            } else if (mode == 1) {
                // Slot i is labeled with hour i*2, so 12 slots run from 0:00 to 22:00, each
                // shifted 15 px further left.
                int offset = i < 10 ? 5 : 10;
                if (i == 0 || (i + 1) % 1 == 0)
                    drawXLabel(canvas, (int) ((viewWidth - chartLeft) * ((double) i + 0.5) / bars - offset + chartLeft - 10d - 5d), i == 0 ? "0:00" : String.valueOf(i * 2) + ":00");
            } else if (mode == 2) {
            }
        }
    }

    // draw vertical labels
    private void drawYLabels(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.text_999));
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(20);

        // Labels are indented 10 px more when maxValue is 100 or less.
        float padding = maxValue > 100 ? 0 : 10;
        if (maxValue == 0) {
            canvas.drawText("", labelPadding + padding, rowHeight * 0 + 34, paint);
            canvas.drawText("", labelPadding + padding, rowHeight * 1 + 34, paint);
            canvas.drawText("", labelPadding + padding, rowHeight * 2 + 34, paint);
            canvas.drawText("", labelPadding + padding, rowHeight * 3 + 34, paint);
        } else {
            // The top label rounds up, while the others cast maxValue to int before scaling, so
            // 250.7 gives 251, 187, 125 and 62.
            canvas.drawText(String.valueOf((int) Math.ceil(maxValue)), labelPadding + padding, rowHeight * 0 + 34, paint);
            canvas.drawText(String.valueOf((int) maxValue * 3 / 4), labelPadding + padding, rowHeight * 1 + 34, paint);
            canvas.drawText(String.valueOf((int) maxValue * 2 / 4), labelPadding + padding, rowHeight * 2 + 34, paint);
            canvas.drawText(String.valueOf((int) maxValue * 1 / 4), labelPadding + padding, rowHeight * 3 + 34, paint);
        }


        // Like the other labels, the zero sits 10 px below its line, here the baseline, and it
        // keeps a fixed 10 px indent.
        canvas.drawText("0", labelPadding + 10, rowHeight * 4 + 34, paint);
    }

    // draw a single bar
    private void drawBar(Canvas canvas, Paint paint, float x, float top) {
        canvas.drawLine(x, rowHeight * 4 + 24, x, top, paint);
        // A top below the baseline means value / maxValue was negative; the map's values and
        // maxValue are then written to the crash log.
        if (top > rowHeight * 4 + 24) {
            Iterator<Map.Entry<Integer, Float>> it = barValues.entrySet().iterator();
            StringBuffer mapData = new StringBuffer();
            while (it.hasNext()) {
                Map.Entry<Integer, Float> entry = it.next();
                mapData.append("*****:" + entry.getValue().floatValue());
            }
            CrashFileWriter.getInstance().writeCrashLog("max is:" + maxValue + "-----:" + mapData.toString());
        }
    }

    // draw labels of time
    private void drawXLabel(Canvas canvas, float x, String label) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.text_999));
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(20);

        // x labels sit 32 px below the baseline.
        canvas.drawText(label, x, rowHeight * 4 + 24 + 20 + 12, paint);
    }

    // draw grid
    private void drawGrid(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.text_999));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        // The y axis runs from the view's top to the baseline, and the horizontal lines sit at 24
        // plus whole rows.
        canvas.drawLine(chartLeft, 0, chartLeft, rowHeight * 4 + 24, paint);
        canvas.drawLine(chartLeft, rowHeight * 4 + 24, viewWidth, rowHeight * 4 + 24, paint);
        canvas.drawLine(chartLeft, 24, viewWidth, 24, paint);
        canvas.drawLine(chartLeft, rowHeight * 1 + 24, viewWidth, rowHeight * 1 + 24, paint);
        canvas.drawLine(chartLeft, rowHeight * 2 + 24, viewWidth, rowHeight * 2 + 24, paint);
        canvas.drawLine(chartLeft, rowHeight * 3 + 24, viewWidth, rowHeight * 3 + 24, paint);
    }

    /**
     * The map is kept by reference, so later changes to it show on the next redraw. A null
     * calendar selects the compact layout.
     */
    public void setData(Map<Integer, Float> barValues, Calendar calendar, int mode, float maxValue, OnBarSelectListener listener) {
        this.barValues = barValues;
        this.mode = mode;
        this.calendar = calendar;
        this.maxValue = maxValue;
        this.listener = listener;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // do nothing if not in hour mode
        if (mode != 1) return super.onTouchEvent(event);
        // Hit-tests the touch x against 12 equal slots, matching the 12 bars mode 1 draws; slots
        // without data can't be selected.
        selectedIndex = -1;
        for (int i = 0; i < 12; i++) {
            if (barValues.get(i) != null) {
                float prev = (viewWidth - chartLeft) * i / 12 + chartLeft;
                float post = (viewWidth - chartLeft) * (i + 1) / 12 + chartLeft;
                if (event.getX() >= prev && event.getX() < post) {
                    selectedIndex = i;
                }
            }
        }
        // The listener and a redraw happen only on a hit; a miss clears the selection without a
        // redraw.
        if (listener != null && selectedIndex >= 0) {
            listener.onBarSelected(selectedIndex);
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    public void setHour(int hour) {
        this.hour = hour;
    }
}
