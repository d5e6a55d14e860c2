package com.ralvizo.hejing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvizo.hejing.entity.BlueDevice;

import java.util.List;

/**
 * Rows of found detectors: name, then address and signal strength.
 */
public class BlueDeviceAdapter extends ArrayAdapter<BlueDevice> {

    public BlueDeviceAdapter(Context context, List<BlueDevice> items) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        BlueDevice item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getAddress() + "  " + item.getRssi() + " dBm");
        return row;
    }
}
