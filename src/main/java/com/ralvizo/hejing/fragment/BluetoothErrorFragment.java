package com.ralvizo.hejing.fragment;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.ble.BleManager;

public class BluetoothErrorFragment extends NetErrorFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bluetooth_error;
    }

    @Override
    public void refresh() {

        // The parent refresh runs only if already enabled or enable() returns true; || skips
        // enable() when already enabled.
        if (BleManager.getInstance().onScanEnded().isEnabled() || BleManager.getInstance().onScanEnded().enable()) {
            super.refresh();
        }else {
            showToast("打开蓝牙失败");

        }
    }

}
