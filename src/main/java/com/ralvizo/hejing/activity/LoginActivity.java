/*
 * Logs in with a phone number and an SMS captcha. getCaptcha checks the phone, locks the button,
 * sends the captcha request and starts a 60-second countdown that relabels the button and then
 * restores it. A failed request cancels that countdown and restores the button at once. login
 * checks both fields, ends any countdown, posts the login and, on a parsable response, saves the
 * User, broadcasts LOGIN_NOTIFY and finishes. The countDownTimer field is shared by these paths
 * and by onDestroy.
 */
package com.ralvizo.hejing.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.ralvizo.hejing.BaseApplication;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.net.ApiClient;
import com.ralvizo.hejing.net.ResultCallback;
import com.ralvizo.hejing.ble.ErrorMessages;
import com.ralvizo.hejing.ble.LogUtil;
import com.ralvizo.hejing.ble.NamedValue;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.entity.Constant;
import com.ralvizo.hejing.entity.User;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 手机号登陆界面
 */
public class LoginActivity extends BaseActivity {
    @BindView(R.id.phone)
    EditText phone;
    @BindView(R.id.captcha)
    EditText captcha;
    @BindView(R.id.get_captcha)
    Button getCaptcha;
    @BindView(R.id.login)
    Button login;
    private Gson gson = new Gson();
    /**
     * Null until the first captcha request, and replaced by each new request; login, onError and
     * onDestroy all act on the current one.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();

    }

    private void initView() {
        setTitleText("登录");
    }

    @OnClick(R.id.get_captcha)
    public void getCaptcha() {
        if (!isPhoneValid()) {
            Toast.makeText(this, "请检查输入是否为空或者格式不对", Toast.LENGTH_SHORT).show();
            return;
        }
        // Making the button unclickable blocks further requests for the whole countdown, while the
        // debounced listener only stops double taps.
        getCaptcha.setClickable(false);
        getCaptcha.setBackground(getResources().getDrawable(R.drawable.shap_corner_yellow_white));
        getCaptcha.setTextColor(getResources().getColor(R.color.yellow));
        requestCaptcha();
        // The timer runs for 60000 ms in total and ticks every 1000 ms.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division, so this is integer seconds; for example
                // 59987 ms shows "59s".
                getCaptcha.setText((int) millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                getCaptcha.setClickable(true);
                getCaptcha.setBackground(getResources().getDrawable(R.drawable.shap_corner_yellow));
                getCaptcha.setTextColor(getResources().getColor(R.color.white));
                getCaptcha.setText("获取验证码");
            }
        };
        countDownTimer.start();
    }

    private void requestCaptcha() {
        ApiClient client = ApiClient.forActivity(this);
        StringBuilder sb = new StringBuilder(Constant.GET_CAPTCHA);
        // Builds a query such as phone=<digits>&clientid=...&type=1&language=1 on the GET_CAPTCHA
        // base.
        sb.append("phone=" + phone.getText().toString().trim()).append("&")
                .append("clientid=" + Constant.CLIENT_ID).append("&")
                .append("type=1").append("&")
                .append("language=1");
        client.get(sb.toString(), new ResultCallback() {
            @Override
            public void onError(int code) {
                showToast(ErrorMessages.messages.get(code));
                // cancel stops the ticks but does not call onFinish, so the button's state and
                // label are restored by hand below.
                if(countDownTimer != null) {
                    countDownTimer.cancel();
                }
                getCaptcha.setClickable(true);
                getCaptcha.setBackground(getResources().getDrawable(R.drawable.shap_corner_yellow));
                getCaptcha.setTextColor(getResources().getColor(R.color.white));
                getCaptcha.setText("获取验证码");
            }

            @Override
            public void onResult(String str) {
                showToast("获取验证码成功");
                // Moves focus to the captcha field so the code can be typed next.
                captcha.requestFocus();
            }
        });
    }

    @OnClick(R.id.login)
    public void login() {
        if (!isInputValid()) {
            Toast.makeText(this, "请检查输入是否为空或者格式不对", Toast.LENGTH_SHORT).show();
            return;
        }
        // After cancel, onFinish never runs by itself, so it is called to unlock the captcha button
        // for a login that fails.
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        requestLogin();
    }

    private void requestLogin() {
        ApiClient client = ApiClient.forActivity(this);
        String url = Constant.USER_LOGIN;
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone.getText().toString().trim());
        map.put("clientId", Constant.CLIENT_ID);
        map.put("captcha", captcha.getText().toString().trim());
        map.put("pType", "2");
        map.put("devicetoken", "");
        // The location is taken from static fields on BaseApplication at the moment the request is
        // built.
        map.put("longitude", BaseApplication.longitude);
        map.put("latitude", BaseApplication.latitude);
        JSONObject jsonObject = new JSONObject(map);
        client.post(url, jsonObject.toString(), new ResultCallback() {
            @Override
            public void onError(int code) {
                // The server's error text is shown after a fixed login-failure prefix.
                showToast("登陆失败," + ErrorMessages.messages.get(code));
            }

            @Override
            public void onResult(String str) {
                LogUtil.logInfo("------------ requestLogin: response: json=" + str);
                User user = null;
                try {
                    // A parse failure is swallowed and leaves user null, which the check below
                    // turns into a retry message.
                    user = gson.fromJson(str, User.class);
                    LogUtil.logInfo("------------ requestLogin: response: user=" + user);
                } catch (Exception ignored) {
                }
                if (user == null) {
                    showToast("登录失败, 请重新尝试!");
                    return;
                }

                // The response may fill only one of the two ids, so each copies the other when it
                // is not positive; for example id=42 and userId=0 gives both 42. If both are 0 or
                // less, both stay that way.
                if(user.getUserId() <= 0) user.setUserId(user.getId());
                if(user.getId() <= 0) user.setId(user.getUserId());

                PreferenceStore.getInstance().saveUser(user);
                // The user is saved before the event, so subscribers that read PreferenceStore get
                // the logged-in user.
                EventBus.getDefault().post(new NamedValue(Constant.LOGIN_NOTIFY));
                finish();
            }
        });
    }

    private boolean isInputValid() {
        // Login needs a valid phone and a captcha that is not blank after trimming.
        return isPhoneValid() && !TextUtils.isEmpty(captcha.getText().toString().trim());
    }

    private boolean isPhoneValid() {
        String phoneNumber = phone.getText().toString().trim();
        // The pattern is "1" followed by exactly ten digits, and matches() needs the whole string;
        // so "1" plus ten digits passes, while ten digits or a leading 2 fail.
        String regex = "[1][0-9]{10}";
        Matcher matcher = Pattern.compile(regex).matcher(phoneNumber);
        return matcher.matches();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a running countdown from touching the button's views after the activity
        // is gone.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
