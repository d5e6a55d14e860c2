/*
 * Keeps a ViewPager from reacting to swipes while noScroll is true, which is the default, by
 * refusing both to intercept and to handle touches. Touches then go to the parent and children,
 * and the user can't drag between pages. setNoScroll(false) restores normal swiping.
 */
package com.ralvizo.hejing.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewpager extends ViewPager {

    private boolean noScroll = true;

    public CustomViewpager(Context context) {
        super(context);
    }

    public CustomViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(event);

    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

}
