package com.ralvizo.hejing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvizo.hejing.entity.Message;

import java.util.List;

/**
 * Rows of messages: title, then content.
 */
public class MsgListAdapter extends ArrayAdapter<Message> {

    public MsgListAdapter(Context context, List<Message> items) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        Message item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getMessageContent());
        return row;
    }
}
