/*
 * Moves a view around a circle. Each frame turns the animation progress into an angle,
 * computeOffset converts that angle to a point on a circle of the given radius, and the frame's
 * matrix is set to that translation. The angle starts at 180, the bottom point, and the
 * translation is shifted up by the radius, so the view starts in place and circles a center one
 * radius above it.
 */
package com.ralvizo.hejing.view;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class OrbitAnimation extends Animation {

    private int radius;

    public OrbitAnimation(int radius) {
        this.radius = radius;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Progress 0..1 becomes 180..540 degrees, folded into 0..360 and cut to whole degrees. At
        // 0.25 it is 270, giving offset (-radius, 0) and translation (-radius, -radius).
        float value = 360 * interpolatedTime + 180;
        int arc = (int) (value > 360 ? value - 360 : value);
        int[] offset = computeOffset(arc, radius, 0, 0);
        Matrix matrix = t.getMatrix();
        matrix.setTranslate(offset[0], offset[1] - radius);
    }

    /**
     * Offsets (x, y) by radius at an angle in degrees measured clockwise from straight up, with y
     * growing downward: 0 gives (x, y - radius) and 90 gives (x + radius, y).
     */
    public int[] computeOffset(int arc, int radius, int x, int y) {
        if (arc == 0) {
            y -= radius;
        } else if (arc == 90) {
            x += radius;
        } else if (arc == 180) {
            y += radius;
        } else if (arc == 270) {
            x -= radius;
        } else if (arc == 360) {
            y -= radius;
        } else if (arc > 360) {
            y -= radius;
        } else if (arc > 0 && arc < 90) {
            x += radius * Math.sin(arc * Math.PI / 180);
            y -= radius * Math.cos(arc * Math.PI / 180);
        } else if (arc > 90 && arc < 180) {
            x += radius * Math.sin((180 - arc) * Math.PI / 180);
            y += radius * Math.cos((180 - arc) * Math.PI / 180);
        } else if (arc > 180 && arc < 270) {
            x -= radius * Math.cos((270 - arc) * Math.PI / 180);
            y += radius * Math.sin((270 - arc) * Math.PI / 180);
        } else if (arc > 270 && arc < 360) {
            x -= radius * Math.sin((360 - arc) * Math.PI / 180);
            y -= radius * Math.cos((360 - arc) * Math.PI / 180);
        } else {
            x = 0;
            y = 0;
        }
        return new int[]{x, y};
    }
}
