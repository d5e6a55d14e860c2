/*
 * Shows the stored user's phone, nickname, email and occupation. The nickname, email and
 * occupation rows each open EditeActivity configured to update one field through UPDATE_USER.
 * Values are reloaded from PreferenceStore on every resume, and whenever a USER_NOTIFY event
 * arrives while the screen is started, so edits made on the editor screen appear on return.
 */
package com.ralvizo.hejing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.ble.NamedValue;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.entity.Constant;
import com.ralvizo.hejing.entity.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonDetailActivity extends BaseActivity {
    @BindView(R.id.phone_tv)
    TextView phoneTv;
    @BindView(R.id.phone)
    LinearLayout phone;
    @BindView(R.id.nick_tv)
    TextView nickTv;
    @BindView(R.id.nick)
    LinearLayout nick;
    @BindView(R.id.email_tv)
    TextView emailTv;
    @BindView(R.id.email)
    LinearLayout email;
    @BindView(R.id.job_tv)
    TextView jobTv;
    @BindView(R.id.job)
    LinearLayout job;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_detail);
        setTitleText("个人资料");
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    private void refreshUserInfo(){
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        User user = preferenceStore.getUser();
        // With no stored user nothing changes. A field that is empty keeps whatever text its view
        // already shows.
        if (user!=null){
            if (!TextUtils.isEmpty(user.getPhone()))
                phoneTv.setText(user.getPhone());

            if (!TextUtils.isEmpty(user.getNickname()))
                nickTv.setText(user.getNickname());

            if (!TextUtils.isEmpty(user.getEmail()))
                emailTv.setText(user.getEmail());

            if (!TextUtils.isEmpty(user.getOccupation()))
                jobTv.setText(user.getOccupation());
        }
    }

    @OnClick(R.id.nick)
    public void editNick(){
        Intent intent = new Intent(this, EditeActivity.class);
        intent.putExtra("send", "确定");
        intent.putExtra("hint","请输入昵称");
        // The three editors differ only in hint, param and title. param carries the field key:
        // nickname, email or occupation.
        intent.putExtra("param", "nickname");
        intent.putExtra("url", Constant.UPDATE_USER);
        intent.putExtra("title","编辑昵称");
        startActivity(intent);
    }

    @OnClick(R.id.email)
    public void editEmail(){
        Intent intent = new Intent(this, EditeActivity.class);
        intent.putExtra("send", "确定");
        intent.putExtra("hint","请输入邮箱");
        intent.putExtra("param", "email");
        intent.putExtra("url", Constant.UPDATE_USER);
        intent.putExtra("title","编辑邮箱");
        startActivity(intent);
    }

    @OnClick(R.id.job)
    public void editJob(){
        Intent intent = new Intent(this, EditeActivity.class);
        intent.putExtra("send", "确定");
        intent.putExtra("hint","请输入职业");
        intent.putExtra("param", "occupation");
        intent.putExtra("url", Constant.UPDATE_USER);
        intent.putExtra("title","编辑职业");
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so events arrive only while the
        // screen is started. EventBus rejects a second register of the same subscriber, so the
        // pairing keeps it to one per start.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NamedValue namedValue){
        String value = namedValue.value;
        // value must be non-null, since equals is called on it. Other values are ignored.
        if (value.equals(Constant.USER_NOTIFY)){
            refreshUserInfo();
        }
    }
}
