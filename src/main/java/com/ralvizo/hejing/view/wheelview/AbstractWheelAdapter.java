package com.ralvizo.hejing.view.wheelview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Items of a WheelView, each inflated from one layout whose text view shows getItemText. The item
 * at currentIndex starts in the selected text size, the others in the normal one.
 */
public abstract class AbstractWheelAdapter {
    private final Context context;
    private final int itemResource;
    private int itemTextResource;
    private final int currentIndex;
    private final int selectedTextSize;
    private final int normalTextSize;
    private final ArrayList<View> itemViews = new ArrayList<>();

    protected AbstractWheelAdapter(Context context, int itemResource, int itemTextResource, int currentIndex,
                                   int selectedTextSize, int normalTextSize) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentIndex = currentIndex;
        this.selectedTextSize = selectedTextSize;
        this.normalTextSize = normalTextSize;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /**
     * The text views of the items the wheel shows now.
     */
    public ArrayList<View> getItemViews() {
        return itemViews;
    }

    void clearItemViews() {
        itemViews.clear();
    }

    public View getItemView(int index, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemResource, parent, false);
        TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        text.setText(getItemText(index));
        text.setTextSize(index == currentIndex ? selectedTextSize : normalTextSize);
        itemViews.add(text);
        return view;
    }
}
