/*
 * Loads a page of devices from the server into a list and shows a placeholder text view when the
 * list is empty. Tapping a row opens DeviceDescActivity with that device's details.
 */
package com.ralvizo.hejing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.net.ApiClient;
import com.ralvizo.hejing.net.ResultCallback;
import com.ralvizo.hejing.adapter.MyDeviceAdapter;
import com.ralvizo.hejing.ble.ErrorMessages;
import com.ralvizo.hejing.entity.Constant;
import com.ralvizo.hejing.entity.Device;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDevicesActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @BindView(R.id.listview)
    ListView listview;

    @BindView(R.id.none)
    TextView none;

    private int pageSize = 20;
    private int cursor;
    /**
     * Sent as the page parameter. It advances only when the list is non-empty after a load.
     */
    private int pageNumber;

    private ArrayList<Device> devices;
    private MyDeviceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_devices);
        setTitleText("设备信息");
        devices = new ArrayList<>();
        adapter = new MyDeviceAdapter(this, devices);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        loadDevices();
    }

    private void loadDevices(){
        ApiClient apiClient = ApiClient.forActivity(this);
        // The first request appends limit=20 and page=0 to the DEVICES value, each followed by an
        // ampersand.
        apiClient.get(Constant.DEVICES+"&limit="+pageSize+"&page="+pageNumber+"&", new ResultCallback() {
            @Override
            public void onResult(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray result = jsonObject.getJSONArray("result");
                    JSONObject item;
                    // Missing fields do not fail: optString gives an empty string and optLong
                    // gives 0, so a device without times gets 0 for both.
                    for (int i=0; i<result.length(); i++){
                        item = result.getJSONObject(i);
                        String mac = item.optString("mac");
                        String name = item.optString("name");
                        String deviceVersion = item.optString("deviceVersion");
                        long updateTime = item.optLong("updateTime");
                        long createTime = item.optLong("createTime");
                        Device device = new Device();
                        device.setMac(mac);
                        device.setDeviceName(name);
                        device.setDeviceVersion(deviceVersion);
                        device.setCreateTime(createTime);
                        device.setUpdateTime(updateTime);
                        devices.add(device);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The empty check counts every device loaded so far, not only this response. For
                // example, an empty response after an earlier page of 20 still hides the
                // placeholder and advances pageNumber.
                if (devices.size()==0){
                    none.setVisibility(View.VISIBLE);
                }else {
                    none.setVisibility(View.GONE);
                    pageNumber++;
                    // Notifying only in this branch is enough, because the empty branch means
                    // nothing was added.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int errorCode) {
                showToast(ErrorMessages.messages.get(errorCode));
            }
        }, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The device comes from the adapter by position. Only name, mac, version and updateTime
        // are passed on, not createTime.
        Device device = adapter.getDevice(position);
        Intent intent = new Intent(this, DeviceDescActivity.class);
        intent.putExtra("name", device.getDeviceName());
        intent.putExtra("mac", device.getMac());
        intent.putExtra("version", device.getDeviceVersion());
        intent.putExtra("time", device.getUpdateTime());
        startActivity(intent);
    }
}
