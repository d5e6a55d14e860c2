package com.ralvizo.hejing.view.wheelview;

/**
 * Told when a drag of the wheel starts and when it has settled.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
