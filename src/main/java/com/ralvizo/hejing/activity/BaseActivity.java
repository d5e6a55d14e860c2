package com.ralvizo.hejing.activity;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvizo.hejing.R;

/**
 * Base of the screens with a title bar (layout title_bar: back arrow and title). Views are bound
 * as soon as the content view is set.
 */
public class BaseActivity extends AppCompatActivity {
    @BindView(R.id.title)
    TextView titleText;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    @OnClick(R.id.back_iv)
    public void back() {
        finish();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
