/*
 * Fills four labelled lines from the launching intent's extras.
 */
package com.ralvizo.hejing.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.ble.DateUtils;

/**
 * One of the user's devices: the extras "name", "mac", "version" and "time" (last use).
 */
public class DeviceDescActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before the text is set. A missing string extra prints as "null", and a
        // missing "time" gives 0, which is shown as the epoch start in the device's time zone.
        setContentView(R.layout.activity_device_desc);
        setTitleText("设备信息");
        ((TextView) findViewById(R.id.name_tv)).setText("设备名称：" + getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.mac_tv)).setText("设备地址：" + getIntent().getStringExtra("mac"));
        ((TextView) findViewById(R.id.version_tv)).setText("设备型号：" + getIntent().getStringExtra("version"));
        ((TextView) findViewById(R.id.time_tv)).setText("最近使用：" + DateUtils.parse(getIntent().getLongExtra("time", 0)));
    }
}
