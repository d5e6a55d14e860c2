/*
 * Clips the image view's normal drawing to a circle that is rebuilt on every draw, so it follows
 * size changes.
 */
package com.ralvizo.hejing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its picture clipped to the largest centred circle.
 */
public class CircleView extends ImageView {
    private final Path clip = new Path();

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // Example: a 200 by 100 view gets radius 50 centred at (100, 50), which cuts off both
        // sides.
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Saving and restoring keeps the clip from affecting anything drawn after this view's
        // image.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
