/*
 * Screen for when no device was found, with the same refresh rule as the Bluetooth error screen:
 * enable the adapter if it is off, run the parent refresh on success, otherwise show a toast.
 */
package com.ralvizo.hejing.fragment;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.ble.BleScanner;

/**
 * 未搜索到设备
 */

public class EqupmentNoneFragment  extends NetErrorFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_equpment_none;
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
