package com.ralvizo.hejing.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralvizo.hejing.R;

/**
 * Battery and temperature of the connected detector, from the extras "energy" and "temperature".
 */
public class DeviceDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        setTitleText("设备详情");
        ((TextView) findViewById(R.id.energy)).setText("电量：" + getIntent().getIntExtra("energy", 0) + "%");
        ((TextView) findViewById(R.id.temperature)).setText("温度：" + getIntent().getIntExtra("temperature", 0) + "℃");
    }
}
