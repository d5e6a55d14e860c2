/*
 * Bluetooth error screen that reuses NetErrorFragment with its own layout; refresh turns the
 * adapter on if needed and runs the parent refresh, or shows a toast if enabling fails.
 */
package com.ralvizo.hejing.fragment;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.ble.BleScanner;

public class BluetoothErrorFragment extends NetErrorFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bluetooth_error;
    }

    @Override
    public void refresh() {

        if (BleScanner.getInstance().getAdapter().isEnabled() || BleScanner.getInstance().getAdapter().enable()) {
            super.refresh();
        }else {
            showToast("打开蓝牙失败");

        }
    }

}
