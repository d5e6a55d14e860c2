package com.ralvizo.hejing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvizo.hejing.entity.Device;

import java.util.List;

/**
 * Rows of the user's devices: name, then address.
 */
public class MyDeviceAdapter extends ArrayAdapter<Device> {

    public MyDeviceAdapter(Context context, List<Device> items) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        Device item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getDeviceName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getMac());
        return row;
    }

    public Device getDevice(int position) {
        return getItem(position);
    }
}
