package com.ralvizo.hejing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.ble.NamedValue;
import com.ralvizo.hejing.entity.Constant;

import org.greenrobot.eventbus.EventBus;

/**
 * Battery and temperature of the connected detector, from the extras "energy" and "temperature".
 * Its switch button asks the main screen for the device list and closes this screen.
 */
public class DeviceDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        setTitleText("设备详情");
        ((TextView) findViewById(R.id.energy)).setText("电量：" + getIntent().getIntExtra("energy", 0) + "%");
        ((TextView) findViewById(R.id.temperature)).setText("温度：" + getIntent().getIntExtra("temperature", 0) + "℃");
        findViewById(R.id.switch_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new NamedValue(Constant.DEVICE_LIST));
                finish();
            }
        });
    }
}
