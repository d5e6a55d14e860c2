/*
 * Shows each string in the platform's simple_list_item_1 row, with the text taken from the string
 * itself.
 */
package com.ralvizo.hejing.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One line of text a row.
 */
public class ItemTextAdapter extends ArrayAdapter<String> {

    public ItemTextAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
