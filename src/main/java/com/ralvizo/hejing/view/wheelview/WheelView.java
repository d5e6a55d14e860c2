/*
 * Holds one row view per visible slot and rebuilds them all from the adapter whenever the current
 * item, the visible count or the adapter changes; there is no animated scrolling, only these
 * rebuilds. Touch drags add up into an offset that is turned into whole-item steps through
 * setCurrentItem, so drags and calls from code notify listeners the same way.
 */
package com.ralvizo.hejing.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items: the current item in the middle row with its neighbours above and
 * below. Dragging by one row's height moves to the next or previous item; a drag tells the
 * scrolling listeners when it starts and when it ends, and every change of the current item
 * tells the changing listeners.
 */
public class WheelView extends LinearLayout {
    private AbstractWheelAdapter adapter;
    /**
     * With an odd count the current item sits in the middle row; with an even count such as 4, the
     * rows cover current-2 to current+1, which puts it just below the middle.
     */
    private int visibleItems = 5;
    private int currentItem;
    /**
     * Taken from a real item whose layout gives a fixed positive height; until one is seen,
     * rowHeight falls back to 40 dp.
     */
    private int itemHeight;
    private float lastY;
    private float dragOffset;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        this.adapter = adapter;
        // Clamps the current item into the new adapter's range without telling listeners; an empty
        // adapter leaves it at 0.
        currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Out-of-range indexes are ignored; a real change tells the changing listeners.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuild();
        // Iterates over a copy, so a listener can add listeners during the callback without
        // breaking the loop.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        adapter.clearItemViews();
        // Example: 5 visible items with current item 0 give indexes -2 to 2; -2 and -1 become
        // blank spacer rows, and 0 to 2 are real items.
        int first = currentItem - visibleItems / 2;
        for (int i = first; i < first + visibleItems; i++) {
            if (i >= 0 && i < adapter.getItemsCount()) {
                View item = adapter.getItemView(i, null, this);
                ViewGroup.LayoutParams params = item.getLayoutParams();
                if (params != null && params.height > 0) {
                    itemHeight = params.height;
                }
                addView(item);
            } else {
                // Spacers take the row height known at that moment, so leading spacers on a first
                // rebuild use the 40 dp fallback.
                addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight()));
            }
        }
    }

    private int rowHeight() {
        return itemHeight > 0 ? itemHeight : (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragOffset = 0;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
                // Returning true for the down event is what makes this view receive the move and
                // up events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down brings earlier items into the middle, dragging up later ones.
                while (Math.abs(dragOffset) >= rowHeight()) {
                    // Example: at density 2 a row is 80 px, so a downward drag of 170 px steps
                    // twice toward earlier items and keeps 10 px. At the first or last item
                    // setCurrentItem ignores the step, but the offset still shrinks, so the loop
                    // ends.
                    int step = dragOffset > 0 ? -1 : 1;
                    dragOffset += step * rowHeight();
                    setCurrentItem(currentItem + step);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any leftover drag of less than a row is discarded; the current item stays where
                // the steps left it.
                dragOffset = 0;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
