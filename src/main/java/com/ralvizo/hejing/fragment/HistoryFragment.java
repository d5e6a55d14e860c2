/*
 * Hosts two HistoryVpFragment pages (0 and 1) in a view pager and switches between them with the
 * month and day tabs, restyling the selected tab. The pager opens on page 1, the page the day tab
 * selects.
 */
package com.ralvizo.hejing.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.adapter.FragmentStateListAdapter;
import com.ralvizo.hejing.view.CustomViewpager;

import java.util.ArrayList;

/**
 * 历史记录的主界面
 *
 */

public class HistoryFragment extends BaseFragment {
    /**
     * These fields are assigned by HistoryFragment_ViewBinding.
     */
    @BindView(R.id.month)
    TextView month;
    @BindView(R.id.day)
    TextView day;
    @BindView(R.id.viewpager)
    CustomViewpager viewpager;

    @BindView(R.id.top)
    LinearLayout top;
    private FragmentStateListAdapter adapter;
    private ArrayList<Fragment> fragments;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewPager();
    }

    /**
     * Both pages are created up front; an offscreen limit of 2 keeps both alive when switching.
     * Page 0 belongs to the month tab and page 1 to the day tab.
     */
    private void initViewPager() {
        fragments = new ArrayList<>();
        fragments.add(HistoryVpFragment.newInstance(0));
        fragments.add(HistoryVpFragment.newInstance(1));
        viewpager.setOffscreenPageLimit(2);
        adapter = new FragmentStateListAdapter(getChildFragmentManager(), fragments);
        viewpager.setAdapter(adapter);
        viewpager.setNoScroll(true);
        viewpager.setCurrentItem(1);
    }

    @OnClick(R.id.month)
    public void clickMonth() {
        month.setTextColor(getResources().getColor(R.color.yellow));
        month.setBackground(getResources().getDrawable(R.drawable.shap_corner_yellow_white));
        day.setTextColor(getResources().getColor(R.color.text_999));
        ColorDrawable color = new ColorDrawable(Color.argb(0, 0, 0, 0));
        day.setBackground(color);
        viewpager.setCurrentItem(0);
    }

    @OnClick(R.id.day)
    public void clickDay() {
        day.setTextColor(getResources().getColor(R.color.yellow));
        day.setBackground(getResources().getDrawable(R.drawable.shap_corner_yellow_white));
        month.setTextColor(getResources().getColor(R.color.text_999));
        ColorDrawable color = new ColorDrawable(Color.argb(0, 0, 0, 0));
        month.setBackground(color);
        viewpager.setCurrentItem(1);
    }
}
