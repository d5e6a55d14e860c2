/*
 * Shows each found detector in two lines through TwoLineAdapter.
 */
package com.ralvizo.hejing.adapter;

import android.content.Context;

import com.ralvizo.hejing.entity.BlueDevice;

import java.util.List;

/**
 * Rows of found detectors: name, then address and signal strength.
 */
public class BlueDeviceAdapter extends TwoLineAdapter<BlueDevice> {

    public BlueDeviceAdapter(Context context, List<BlueDevice> items) {
        super(context, items);
    }

    @Override
    String firstLine(BlueDevice item) {
        return item.getName();
    }

    @Override
    String secondLine(BlueDevice item) {
        // Two spaces separate the address from the signal; for example, an rssi of -62 ends the
        // line with "-62 dBm".
        return item.getAddress() + "  " + item.getRssi() + " dBm";
    }
}
