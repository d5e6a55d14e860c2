/*
 * A one-field edit screen that is configured entirely by intent extras: the endpoint, the JSON
 * key, the title, the send label, the hint and an optional height. initView fills the views and
 * adds a text watcher that turns the send button on only while the field holds text. send() trims
 * and checks the input, then posts it as a JSON object to the given url. On success it either
 * updates and saves the cached User and broadcasts USER_NOTIFY, or shows a thank-you message, and
 * in both cases it closes the screen.
 */
package com.ralvizo.hejing.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.net.ApiClient;
import com.ralvizo.hejing.net.ResultCallback;
import com.ralvizo.hejing.ble.DensityUtil;
import com.ralvizo.hejing.ble.ErrorMessages;
import com.ralvizo.hejing.ble.NamedValue;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.entity.Constant;
import com.ralvizo.hejing.entity.User;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class EditeActivity extends BaseActivity {
    /**
     * Keys of the intent extras that initView and send read; callers must put their values under
     * these names.
     */
    public final static String TITLE = "title";
    public final static String PARAM = "param";
    public final static String URL = "url";
    public final static String HEIGHT = "height";
    public final static String HINT = "hint";
    public final static String SEND = "send";
    @BindView(R.id.edit)
    EditText edit;
    @BindView(R.id.send)
    TextView send;
    /**
     * The JSON key the text is sent under; it also turns on email validation and picks which User
     * field changes after an UPDATE_USER post.
     */
    private String param;
    private String url;
    private String title;
    /**
     * Kept in a field so the response callback can write the same trimmed value into the cached
     * user.
     */
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edite_name);
        initView();
    }

    private void initView() {
        url = getIntent().getStringExtra(URL);
        title = getIntent().getStringExtra(TITLE);
        setTitleText(title);
        param = getIntent().getStringExtra(PARAM);
        // The button starts grey and disabled, and afterTextChanged switches it, so an empty field
        // can never be sent by a tap.
        send.setVisibility(View.VISIBLE);
        String str = getIntent().getStringExtra(SEND);
        send.setText(str);
        send.setTextColor(getResources().getColor(R.color.text_999));
        send.setEnabled(false);
        // The height is in dp, and the default 0 keeps the layout's own height; for example 120 is
        // converted to pixels by DensityUtil. The cast needs the field's parent to be a
        // LinearLayout.
        float height = getIntent().getFloatExtra(HEIGHT, 0);
        if (height > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) edit.getLayoutParams();
            params.height = DensityUtil.dpToPx(this, height);
            edit.setLayoutParams(params);
        }

        String hint = getIntent().getStringExtra(HINT);
        edit.setHint(hint);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This checks the untrimmed length, so input of only spaces turns the button on;
                // send() then rejects it after trimming.
                if (edit.getText().toString().length() <= 0) {
                    send.setTextColor(getResources().getColor(R.color.text_999));
                    send.setEnabled(false);
                } else {
                    send.setTextColor(getResources().getColor(R.color.yellow));
                    send.setEnabled(true);
                }
            }
        });
    }

    @OnClick(R.id.send)
    public void send() {
        text = edit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showToast("输入不能为空");
        } else if ("email".equals(param)
                && !Pattern.compile("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$").matcher(text).matches()) {
            showToast("请输入正确的邮箱格式!");
        } else {
            ApiClient client = ApiClient.forActivity(this);
            User user = PreferenceStore.getInstance().getUser();
            Map<String, String> map = new HashMap<>();
            // A feedback post carries the stored user's phone as well as the text; every other url
            // sends only param mapped to the text.
            if(Constant.FEED_BACK.equals(url)){
                map.put("phone", user.getPhone());
                map.put(param, text);
            }else {
                map.put(param, text);
            }
            // Builds a flat body, for example {"nickname":"Tom"}.
            JSONObject jsonObject = new JSONObject(map);
            client.post(url, jsonObject.toString(), new ResultCallback() {
                @Override
                public void onError(int code) {
                    // The numeric error code is turned into a message by looking it up in
                    // ErrorMessages.messages.
                    showToast(ErrorMessages.messages.get(code));
                }

                @Override
                public void onResult(String str) {
                    // Only UPDATE_USER changes the local cache. A param other than the three names
                    // here leaves the user unchanged, but the user is still saved and the event is
                    // still posted.
                    if(url.equals(Constant.UPDATE_USER)) {
                        User user = PreferenceStore.getInstance().getUser();
                        if ("nickname".equals(param)) {
                            user.setNickname(text);
                        } else if ("email".equals(param)) {
                            user.setEmail(text);
                        } else if ("occupation".equals(param)) {
                            user.setOccupation(text);
                        }
                        PreferenceStore.getInstance().saveUser(user);
                        // Saving happens before the event, so subscribers that reread
                        // PreferenceStore see the new value.
                        EventBus.getDefault().post(new NamedValue(Constant.USER_NOTIFY));
                        showToast("操作成功");
                    }else {
                        showToast("感谢您的建议,希望下一个版本能给您更好的体验。");
                    }
                    // Any successful response closes the screen; on an error the screen stays open
                    // so the user can retry.
                    finish();
                }
            });
        }
    }

}
