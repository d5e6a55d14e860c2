/*
 * Shows the text passed in the content intent extra on a message detail screen. A missing or empty
 * extra leaves the message view as the layout set it.
 */
package com.ralvizo.hejing.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;

import com.ralvizo.hejing.R;

public class MsgDetailActivity extends BaseActivity {
    @BindView(R.id.message)
    TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        setTitleText("消息详情");
        String content = getIntent().getStringExtra("content");
        if (!TextUtils.isEmpty(content))
            message.setText(content);
    }
}
