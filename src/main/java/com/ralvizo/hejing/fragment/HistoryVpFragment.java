/*
 * Shows a radiation-dose history screen: a title naming the displayed month or day, and a pager of
 * up to three child pages around the date held in the shared calendar field. setupViewPager reads
 * the view mode from the arguments, starts calendar at now and builds the first pages. Every
 * navigation path (the left and right arrows, the date popup, and swiping to an outer page)
 * changes calendar first, then calls updateTitle and refreshPages. refreshPages rebuilds the whole
 * page list each time and re-centres on page 1, so the displayed date is the middle page. Moves to
 * a date after the present are refused with a toast.
 */
package com.ralvizo.hejing.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.adapter.FragmentListPagerAdapter;
import com.ralvizo.hejing.ble.LogUtil;
import com.ralvizo.hejing.view.CustomViewpager;
import com.ralvizo.hejing.view.SelectDatePopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 图表界面，ViewPager显示月视图或日视图
 *
 */

public class HistoryVpFragment extends Fragment implements ViewPager.OnPageChangeListener {
    @BindView(R.id.left)
    ImageView left;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right)
    ImageView right;
    @BindView(R.id.viewpager)
    CustomViewpager viewpager;
    private int viewType;//0:月视图；1：日视图
    private Unbinder unbinder;
    private Calendar calendar;
    private FragmentListPagerAdapter pagerAdapter;
    private SimpleDateFormat dateFormat;
    private Context context;

    /**
     * Stores the mode under "type" for setupViewPager to read back; without arguments viewType
     * stays 0, the month view.
     */
    public static HistoryVpFragment newInstance(int type) {
        HistoryVpFragment fragment = new HistoryVpFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the date popup in changeDate and dropped again in onDestroyView.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history_vp, container, false);
        // Binding fills left, title, right and viewpager and hooks the click methods; the unbinder
        // is kept so onDestroyView can undo it.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs here because it needs the bound viewpager and title.
        setupViewPager();
    }

    private void setupViewPager() {
        if (getArguments() != null)
            viewType = getArguments().getInt("type");
        // calendar is the one record of the displayed date; it starts at the current moment, time
        // of day included.
        calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // One page is kept on each side so the neighbouring pages are ready while swiping.
        viewpager.setOffscreenPageLimit(1);
        // The adapter starts empty; refreshPages supplies the pages.
        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), new ArrayList<Fragment>());
        viewpager.setAdapter(pagerAdapter);
        // Registered before refreshPages, so its setCurrentItem(1) also reaches onPageSelected,
        // where position 1 does nothing.
        viewpager.addOnPageChangeListener(this);
        viewpager.setNoScroll(false);
        refreshPages();
        updateTitle();
    }

    /**
     * 更新界面显示
     */
    private void refreshPages() {
        // Each branch steps calendar back one unit, forward two, then back one, taking a timestamp
        // at each stop; for month M the pages are M-1, M and M+1.
        ArrayList<Fragment> list = new ArrayList<>();
        if (viewType == 0) {
            calendar.add(Calendar.MONTH, -1);//设置月份
            list.add(HistoryDayFragment.newInstance(0, calendar.getTime().getTime()));
            calendar.add(Calendar.MONTH, 1);
            list.add(HistoryDayFragment.newInstance(0, calendar.getTime().getTime()));
            calendar.add(Calendar.MONTH, 1);
            // The next page is left out when its timestamp is later than now, so at the current
            // month or day there are two pages and no page to swipe right to.
            if (calendar.getTime().getTime() <= System.currentTimeMillis()) {//下个月不在未来时才添加
                list.add(HistoryDayFragment.newInstance(0, calendar.getTime().getTime()));
            }
            calendar.add(Calendar.MONTH, -1);
        } else {//设置天
            calendar.add(Calendar.DATE, -1);
            list.add(HistoryDayCopyFragment.newInstance(1, calendar.getTime().getTime()));
            calendar.add(Calendar.DATE, 1);
            list.add(HistoryDayCopyFragment.newInstance(1, calendar.getTime().getTime()));
            calendar.add(Calendar.DATE, 1);
            if (calendar.getTime().getTime() <= System.currentTimeMillis()) {
                list.add(HistoryDayCopyFragment.newInstance(1, calendar.getTime().getTime()));
            }
            calendar.add(Calendar.DATE, -1);
        }
        // The whole list is replaced, then page 1 is selected so the date in calendar sits in the
        // middle.
        pagerAdapter.setFragments(list);
        viewpager.setCurrentItem(1);
    }

    /**
     * 更新头显示
     */
    private void updateTitle() {
        // The pattern follows viewType, and the title is the formatted calendar date followed by
        // the dose label.
        if (viewType == 0)
            dateFormat = new SimpleDateFormat("yyyy年MM月");
        else
            dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        title.setText(dateFormat.format(calendar.getTime()) + "辐射剂量");
    }

    @OnClick(R.id.left)
    public void clickLeft() {
        // The date moves before the title and the pages are rebuilt, so both use the new date.
        moveDate(-1);
        updateTitle();
        refreshPages();
    }

    /**
     * 移动日期
     *
     * @param dir：1为加，-1为减
     */
    private void moveDate(int dir) {
        // Callers pass only +1 or -1, stepping one month or one day.
        if (viewType == 0)
            calendar.add(Calendar.MONTH, dir);
        else
            calendar.add(Calendar.DATE, dir);

    }

    @OnClick(R.id.title)
    public void changeDate() {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        SelectDatePopup popup;
        // The flag is true in month view and false in day view; the start values are calendar's
        // year, 0-based month and day, and the listener is set after the popup is shown.
        if (viewType == 0) {
            popup = new SelectDatePopup(context, true, year, month, day);
            popup.showAtLocation(title, Gravity.BOTTOM, 0, 0);
            popup.setListener(dateListener);
        } else {
            popup = new SelectDatePopup(context, false, year, month, day);
            popup.showAtLocation(title, Gravity.BOTTOM, 0, 0);
            popup.setListener(dateListener);
        }
    }

    /**
     * Handles the popup result, taking month as 1-based, hence the month - 1 below.
     */
    private SelectDatePopup.OnDateSelectListener dateListener = new SelectDatePopup.OnDateSelectListener() {
        @Override
        public void onDateSelected(int year, int month, int day, String hour, String minute) {
            Calendar itemCa = Calendar.getInstance();
            Calendar nowCa = Calendar.getInstance();
            // itemCa keeps the current time of day, so choosing today is not after nowCa and is
            // accepted; only later days raise the toast.
            itemCa.set(year, month - 1, day);
            nowCa.setTime(new Date());
            if (itemCa.after(nowCa)) {
                Toast.makeText(getContext(), "不能选择未来的日期", Toast.LENGTH_SHORT).show();
            } else {
                // Only year, month and day change; calendar keeps its own time of day.
                calendar.set(year, month - 1, day);
                updateTitle();
                refreshPages();
            }
        }
    };

    @OnClick(R.id.right)
    public void clickRight() {
        LogUtil.logError("month ================" + calendar.get(Calendar.MONTH) + ";;; day   " + calendar.get(Calendar.DATE));
        if (viewType == 0) {
            Calendar nowCa = Calendar.getInstance(Locale.CHINA);
            Calendar itemCa = Calendar.getInstance(Locale.CHINA);
            // Month view builds the same day one month past calendar, at the current time of day,
            // and refuses the move if that lands after now.
            itemCa.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
            if (itemCa.after(nowCa)) {//比现在大
                Toast.makeText(getContext(), "不能选择未来的日期", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar itemCa = Calendar.getInstance(Locale.CHINA);
            itemCa.setTime(calendar.getTime());
            // Day view compares calendar and today as yyyy-MM-dd strings, so the move is refused
            // only when calendar is already on today, whatever the hour.
            if (sdf.format(itemCa.getTime()).equals(sdf.format(new Date()))) {//已是今天
                Toast.makeText(getContext(), "不能选择未来的日期", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Reached only after the future check above lets the move through.
        moveDate(1);
        updateTitle();
        refreshPages();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound view fields and their click listeners; context is dropped as
        // well.
        if (unbinder != null) {
            unbinder.unbind();
        }
        context = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swiping to an outer page acts like the arrows: page 0 runs clickLeft and page 2
        // clickRight, and each rebuilds the list and re-centres on page 1.
        switch (position) {
            case 0:
                clickLeft();
                break;
            case 2:
                clickRight();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
