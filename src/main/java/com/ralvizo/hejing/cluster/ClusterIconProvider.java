/*
 * Supplies a cluster icon's background from its item count and average weight.
 */
package com.ralvizo.hejing.cluster;

import android.graphics.drawable.Drawable;

public interface ClusterIconProvider {
    Drawable getDrawable(int size, double weight);
}
