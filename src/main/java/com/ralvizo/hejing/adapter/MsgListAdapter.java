/*
 * Shows each Message in two lines through TwoLineAdapter.
 */
package com.ralvizo.hejing.adapter;

import android.content.Context;

import com.ralvizo.hejing.entity.Message;

import java.util.List;

/**
 * Rows of messages: title, then content.
 */
public class MsgListAdapter extends TwoLineAdapter<Message> {

    public MsgListAdapter(Context context, List<Message> items) {
        super(context, items);
    }

    @Override
    String firstLine(Message item) {
        return item.getTitle();
    }

    @Override
    String secondLine(Message item) {
        // A null content leaves the second line empty.
        return item.getMessageContent();
    }
}
