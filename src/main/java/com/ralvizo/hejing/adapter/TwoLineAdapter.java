/*
 * Lets subclasses show items in simple_list_item_2 rows by supplying only the text of each line.
 * getView lets ArrayAdapter inflate or reuse the row, then overwrites both lines with firstLine
 * and secondLine.
 */
package com.ralvizo.hejing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of two lines of text, taken from each item.
 */
abstract class TwoLineAdapter<T> extends ArrayAdapter<T> {

    TwoLineAdapter(Context context, List<T> items) {
        // Naming text1 as the field id is what lets ArrayAdapter use a two-line layout, whose root
        // is not a TextView.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
    }

    abstract String firstLine(T item);

    abstract String secondLine(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The super call fills text1 with the item's toString; the line below replaces it.
        View row = super.getView(position, convertView, parent);
        T item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(firstLine(item));
        ((TextView) row.findViewById(android.R.id.text2)).setText(secondLine(item));
        return row;
    }
}
