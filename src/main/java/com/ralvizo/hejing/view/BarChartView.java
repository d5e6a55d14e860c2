/*
 * setData replaces the three lists and requests a redraw. onDraw reads them on each pass and pairs
 * values with time labels by index. The lists are held as given, not copied, and must not be null.
 */
package com.ralvizo.hejing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralvizo.hejing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain bar chart: one bar a value, scaled to the largest, with its time label under it and the
 * first title above the chart.
 */
public class BarChartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> titles = new ArrayList<>();
    private List<String> times = new ArrayList<>();
    private List<Float> values = new ArrayList<>();

    public BarChartView(Context context) {
        super(context);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> titles, List<String> times, List<Float> values) {
        this.titles = titles;
        this.times = times;
        this.values = values;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes are raw pixels: the text is 20 high, and two text heights are kept above the bars
        // for the title and two below for the labels.
        float textSize = 20;
        paint.setTextSize(textSize);
        float top = textSize * 2;
        float bottom = getHeight() - textSize * 2;
        float max = 0;
        for (Float value : values) {
            max = Math.max(max, value);
        }
        paint.setColor(getResources().getColor(R.color.text_999));
        if (!titles.isEmpty()) {
            canvas.drawText(titles.get(0), 0, textSize, paint);
        }
        // With no values, or with a largest value of 0 or less, only the title is drawn; this also
        // avoids dividing by max.
        if (values.isEmpty() || max <= 0) {
            return;
        }
        // Example: width 400, height 240 and values 2 and 4 give 200-wide slots with 100-wide bars
        // starting at x 50 and 250, 80 and 160 high, between y 40 and 200.
        float slot = (float) getWidth() / values.size();
        for (int i = 0; i < values.size(); i++) {
            float left = slot * i + slot / 4;
            float height = (bottom - top) * values.get(i) / max;
            paint.setColor(getResources().getColor(R.color.yellow));
            canvas.drawRect(left, bottom - height, left + slot / 2, bottom, paint);
            // A label is drawn only where a time exists at that index, so a shorter times list
            // leaves the later bars unlabelled.
            if (i < times.size()) {
                paint.setColor(getResources().getColor(R.color.text_999));
                canvas.drawText(times.get(i), slot * i, bottom + textSize * 1.5f, paint);
            }
        }
    }
}
