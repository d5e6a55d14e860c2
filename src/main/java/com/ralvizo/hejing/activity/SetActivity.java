/*
 * Shows a settings screen with a three-row list and a logout button. A row tap opens the profile
 * screen, the devices screen or the system details page for this app. Logout sends a request and,
 * only on success, clears the stored user, notifies EventBus subscribers and returns to login.
 */
package com.ralvizo.hejing.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.net.ApiClient;
import com.ralvizo.hejing.net.ResultCallback;
import com.ralvizo.hejing.adapter.ItemTextAdapter;
import com.ralvizo.hejing.ble.ErrorMessages;
import com.ralvizo.hejing.ble.NamedValue;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.entity.Constant;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SetActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ItemTextAdapter adapter;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.exit)
    Button exit;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        setTitleText("设置");
        setupList();
    }

    private void setupList() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("我的资料");
        list.add("我的设备");
        list.add("清除缓存");
        // The row order here fixes the position each case in onItemClick depends on. Inserting a
        // row shifts every case after it.
        adapter = new ItemTextAdapter(this, list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        switch (position) {
            case 0:
                startActivity(new Intent(this, PersonDetailActivity.class));
                break;
            case 1:
                startActivity(new Intent(this, MyDevicesActivity.class));
                break;
            // The activity deletes nothing itself; it hands off to the system's application
            // details page for this package.
            case 2:// 清除缓存
                intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                break;
        }
    }


    @OnClick(R.id.exit)
    public void exit() {
        ApiClient.forActivity(this).post(Constant.LOGIN_OUT, new ResultCallback() {
            @Override
            public void onError(int code) {
                // The request's error code is looked up in ErrorMessages to add a readable reason
                // to the toast.
                showToast("退出  失败," + ErrorMessages.messages.get(code));
            }

            @Override
            public void onResult(String result) {
                // An empty string marks that no user is logged in. The event then lets subscribers
                // react before the login screen opens and this screen finishes.
                PreferenceStore.getInstance().putString(SetActivity.this, Constant.USER_LOCAL, ""); // 退出
                EventBus.getDefault().post(new NamedValue(Constant.USER_NOTIFY));
                startActivity(new Intent(SetActivity.this, LoginActivity.class));
                finish();
            }
        });
    }
}
