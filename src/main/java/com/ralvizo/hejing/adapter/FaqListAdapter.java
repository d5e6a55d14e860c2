/*
 * Shows each Faq as a single line holding its title.
 */
package com.ralvizo.hejing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvizo.hejing.entity.Faq;

import java.util.List;

/**
 * Rows of FAQ titles.
 */
public class FaqListAdapter extends ArrayAdapter<Faq> {

    public FaqListAdapter(Context context, List<Faq> faqs) {
        super(context, android.R.layout.simple_list_item_1, faqs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_list_item_1's root is a TextView, so the cast holds; setting the title replaces
        // the default text from the item's toString.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getTitle());
        return row;
    }
}
