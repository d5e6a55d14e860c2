/*
 * Shows each Device in two lines through TwoLineAdapter.
 */
package com.ralvizo.hejing.adapter;

import android.content.Context;

import com.ralvizo.hejing.entity.Device;

import java.util.List;

/**
 * Rows of the user's devices: name, then address.
 */
public class MyDeviceAdapter extends TwoLineAdapter<Device> {

    public MyDeviceAdapter(Context context, List<Device> items) {
        super(context, items);
    }

    @Override
    String firstLine(Device item) {
        return item.getDeviceName();
    }

    @Override
    String secondLine(Device item) {
        return item.getMac();
    }

    /**
     * Returns the Device of a row position, for example the one whose row was clicked.
     */
    public Device getDevice(int position) {
        return getItem(position);
    }
}
