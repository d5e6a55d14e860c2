/*
 * Shows four inflated intro pages in a ViewPager. Once begin is called, it records that the intro
 * was seen and opens the main screen. The pages are created once in onCreate, and the adapter only
 * attaches and detaches those same four view objects as the pager moves.
 */
package com.ralvizo.hejing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.entity.Constant;

import java.util.ArrayList;

public class WelcomeActivity extends Activity {
    @BindView(R.id.welcome_viewpager)
    ViewPager welcomeViewpager;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);

        final ArrayList<View> pages;
        View page1, page2, page3, page4;
        //初始化布局文件并添加
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with a null parent leaves each page detached, which lets instantiateItem add
        // it to the pager.
        page1 = inflater.inflate(R.layout.welcome1, null);
        page2 = inflater.inflate(R.layout.welcome2, null);
        page3 = inflater.inflate(R.layout.welcome3, null);
        page4 = inflater.inflate(R.layout.welcome4, null);
        pages = new ArrayList<>();
        pages.add(page1);
        pages.add(page2);
        pages.add(page3);
        pages.add(page4);
//设置适配器
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject( View view,  Object obj) {
                // instantiateItem returns the page view itself as the key, so an identity
                // comparison is enough.
                return view == obj;
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public void destroyItem( ViewGroup container, int position,  Object object) {
                // Removing the stored view undoes instantiateItem. The view stays in pages and can
                // be added again later.
                container.removeView(pages.get(position));
            }

            @Override
            public Object instantiateItem( ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }
        };
        welcomeViewpager.setAdapter(adapter);
    }

    /**
     * Stores false for FIRST_ENTER, which SplashActivity reads with a default of true, so later
     * launches go straight to MainActivity instead of this pager.
     */
    public void begin(View view) {
        //命名标记是否第一次进入应用
        PreferenceStore.getInstance().putBoolean(this, Constant.FIRST_ENTER, false);
        //进入正式应用
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
