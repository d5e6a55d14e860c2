/*
 * Shows a radiation-dose history for one month (type 0) or one day (type 1) of the date passed in
 * the arguments. initView picks the title format and which views to show. It then loads readings
 * from the server when the network is up, or from the local MeasureManager store otherwise; the
 * server's error path also falls back to the local store, and both paths fill measures and call
 * updateBars. updateBars averages the readings per day or per two-hour slot for the CustomBar; in
 * day mode it also runs groupMeasures for the two BarChartViews, and tapping a slot draws that
 * slot's raw readings in bar2. The arrows and the date popup move calendar and reload, and
 * EventBus login or refresh notices reload only while no reading has been loaded yet.
 */
package com.ralvizo.hejing.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.net.ApiClient;
import com.ralvizo.hejing.net.ResultCallback;
import com.ralvizo.hejing.ble.LogUtil;
import com.ralvizo.hejing.ble.NamedValue;
import com.ralvizo.hejing.ble.NetworkUtil;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.entity.Constant;
import com.ralvizo.hejing.entity.Measure;
import com.ralvizo.hejing.entity.User;
import com.ralvizo.hejing.measure.MeasureManager;
import com.ralvizo.hejing.view.BarChartView;
import com.ralvizo.hejing.view.CustomBar;
import com.ralvizo.hejing.view.SelectDatePopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史记录日的fragment
 *
 */

public class HistoryDayFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDestroyView; changeDate passes it to the date popup.
     */
    private Context context;
    @BindView(R.id.bar_msg1)
    TextView msg;
    @BindView(R.id.bar_msg2)
    TextView msg2;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.left)
    ImageView left;
    @BindView(R.id.right)
    ImageView right;
    @BindView(R.id.bar)
    CustomBar bar;
    @BindView(R.id.bar2)
    CustomBar bar2;
    @BindView(R.id.chart)
    BarChartView chart;
    @BindView(R.id.chart2)
    BarChartView chart2;
    /**
     * The month or day being shown and queried; the arrows and the date popup change it in place.
     * It is set only from the arguments, so the fragment needs to be built through newInstance.
     */
    private Calendar calendar;
    private SimpleDateFormat dateFormat;
    /**
     * 0 selects the month view and 1 the day view; updateBars, the loaders and the click handlers
     * all branch on it.
     */
    private int type;
    private Unbinder unbinder;
    /**
     * Rebuilt by each groupMeasures call; each inner list holds readings no more than 302 seconds
     * apart in a chain.
     */
    ArrayList<ArrayList<Measure>> groups = new ArrayList<>();
    /**
     * Group being filled while groupMeasures walks the readings; it is replaced each time a gap
     * closes it.
     */
    ArrayList<Measure> currentGroup = new ArrayList<>();

    //相邻两次测量间隔不超过302秒时视为同一组
    private Boolean isSameRound(Long lastTime, Long checkTime) {
        return checkTime - lastTime <= 302000L;
    }

    /**
     * Relies on measures being in time order. The gap is measured from the previous reading, not
     * from the start of the group, so readings at 0 s, 200 s and 400 s all form one group.
     */
    private void groupMeasures() {
        LogUtil.logDebug("measures " + Arrays.toString(measures.toArray()));
        groups = new ArrayList<>();
        currentGroup = new ArrayList<>();
        long lastTime = 0;
        for (int i = 0; i < measures.size(); i++) {
            // The first reading seeds lastTime, so its gap is 0 and it always joins the first
            // group. With no readings the loop does not run and a single empty group is added.
            if (i == 0) {
                lastTime = measures.get(i).getCheckTime();
            }
            long checkTime = measures.get(i).getCheckTime();
            LogUtil.logDebug("gap " + lastTime + ":" + checkTime + ":" + i);
            if (isSameRound(lastTime, checkTime)) {
                currentGroup.add(measures.get(i));
            } else {
                // A gap over 302 s closes the current group and starts a new one with this
                // reading.
                groups.add(currentGroup);
                currentGroup = new ArrayList<>();
                currentGroup.add(measures.get(i));
            }
            lastTime = measures.get(i).getCheckTime();
        }
        // The last open group is added after the loop, since only a gap adds a group inside it.
        groups.add(currentGroup);
        ArrayList<String> titles = new ArrayList<>();
        titles.add("");
        ArrayList<String> times = new ArrayList<>();
        ArrayList<Float> values = new ArrayList<>();
        for (ArrayList<Measure> group : groups) {
            // An empty group occurs only when measures is empty, and it gets no bar.
            if (group.size() != 0) {
                // Each round is labelled with the HH:mm of its first reading.
                times.add(new SimpleDateFormat("HH:mm").format(new Date(group.get(0).getCheckTime())));
                Iterator<Measure> iterator = group.iterator();
                float total = 0;
                while (iterator.hasNext()) {
                    total = (float) (total + iterator.next().getCpValue());
                }
                // Example: a round of readings 100, 120 and 110 gives a bar of 330 / 3 = 110.
                values.add(total / group.size());
            }
        }
        if (titles != null && times != null && values != null) {
            chart.setData(titles, times, values);
        }
        ArrayList<String> allTitles = new ArrayList<>();
        allTitles.add("");
        ArrayList<String> allTimes = new ArrayList<>();
        ArrayList<Float> allValues = new ArrayList<>();
        // chart2 gets one bar per reading, in the order of measures, with the raw value.
        for (Measure measure : measures) {
            allTimes.add(new SimpleDateFormat("HH:mm").format(new Date(measure.getCheckTime())));
            allValues.add((float) measure.getCpValue());
        }
        chart2.setData(allTitles, allTimes, allValues);
    }

    /**
     * type 0 is the month view and 1 the day view; time, in epoch milliseconds, picks the date the
     * view opens on.
     */
    public static HistoryDayFragment newInstance(int type, long time) {
        HistoryDayFragment fragment = new HistoryDayFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putLong("time", time);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_day, container, false);
        // Kept so onDestroyView can clear the bound views and the click listeners.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // Registered after initView, and unregistered in onDestroyView, so a view built again for
        // the same fragment registers again.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            long time = getArguments().getLong("time");
            calendar = Calendar.getInstance();
            calendar.setTime(new Date(time));
        }
        // The month view shows bar; the day view shows both charts and the second caption. Views
        // not named here keep the visibility from the layout.
        if (type == 0) {
            bar.setVisibility(View.VISIBLE);
            dateFormat = new SimpleDateFormat("yyyy年MM月");
            msg.setText("每天平均核辐射剂量(nSv/h)");
        } else {
            dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            chart.setVisibility(View.VISIBLE);
            chart2.setVisibility(View.VISIBLE);
            msg2.setVisibility(View.VISIBLE);
            msg.setText("每次测量平均核辐射剂量(nSv/h)");
            msg2.setText("实际核辐射剂量(nSv/h)");
        }
        // Runs after the arguments and dateFormat are set, since the title needs both.
        updateTitle();
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            loadHistoryData();
        } else {
            loadLocalMeasures();
        }
    }

    /**
     * Replaced as a whole by each load; null until the first load finishes.
     */
    private List<Measure> measures;
    /**
     * Set once a load returns at least one reading and never reset; while false, onEvent reloads.
     */
    private boolean hasData = false;

    /**
     * Asks the server for the calendar's date as yyyy-MM-dd, with type=2 for the month view and
     * type=1 for the day view. The result is parsed in the callback and passed to updateBars.
     */
    private void loadHistoryData() {
        String url = Constant.HISCPDATAS;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = df.format(calendar.getTime());
        url = url + "&date=" + dateStr;
        url = url + (type == 0 ? "&type=2" : "&type=1") + "&";
        ApiClient.forActivity(getActivity()).get(url, new ResultCallback() {

            @Override
            public void onResult(String message) {
                // A fresh list replaces the old one before parsing. A reply without "result" gives
                // an empty list, so the bars are redrawn empty; a JSONException keeps the readings
                // parsed up to that point and still redraws.
                measures = new ArrayList<>();
                try {
                    JSONObject obj = new JSONObject(message);
                    if (!obj.isNull("result")) {
                        JSONArray array = obj.getJSONArray("result");
                        for (int i =
                             0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            // optLong gives 0 when checkTime or cpValue is missing, and a
                            // fractional cpValue loses its fraction. getInt throws when "type" is
                            // missing, which ends the parse at that item.
                            long checkTime = o.optLong("checkTime");
                            long cpValue = o.optLong("cpValue");
                            int type = o.getInt("type");
                            Measure measure = new Measure();
                            measure.setCheckTime(checkTime);
                            measure.setCpValue(cpValue);
                            // The reading time also serves as its id.
                            measure.setId(checkTime);
                            measure.setType(type);
                            measures.add(measure);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateBars();
            }

            @Override
            public void onError(int code) {
                // A failed request shows the locally stored readings for the same range.
                loadLocalMeasures();
            }
        }, true);
    }

    /**
     * Builds a [start, end) range in epoch milliseconds around the calendar's date, reads the
     * stored readings of the signed-in user in that range, and redraws the bars.
     */
    private void loadLocalMeasures() {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTime(calendar.getTime());
        // Hour, minute and second are cleared; milliseconds keep the value calendar holds.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        User user = PreferenceStore.getInstance().getUser();
        // Stays 0 when no user is stored or the stored id is not positive.
        int userId = 0;
        if (user != null && user.getUserId() > 0) {
            userId = user.getUserId();
        }
        // The month view queries its month, the day view its day.
        if (type == 0) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        // Example: a day view on the 15th gives 15th 00:00 up to 16th 00:00; a month view gives
        // the 1st 00:00 up to the next 1st 00:00.
        Calendar out = Calendar.getInstance(Locale.CHINA);
        out.setTime(c.getTime());
        // The end is exclusive: from the 1st at 00:00 up to the 1st of the next month at 00:00,
        // or from 00:00 up to the next day's 00:00.
        out.add(type == 0 ? Calendar.MONTH : Calendar.DAY_OF_MONTH, 1);
        measures = MeasureManager.getInstance().queryByTimeRange(c.getTimeInMillis(), out.getTimeInMillis(), userId);
        updateBars();

    }

    /**
     * Bucket index to average reading, rebuilt by each updateBars call. Keys are two-hour slots
     * 0..11 in the day view and the day of month minus one in the month view.
     */
    private Map<Integer, Float> valueMap;

    /**
     * Keeps a running average per bucket as it walks measures. It assumes time order: a bucket
     * that comes back after a different one restarts its count and overwrites the earlier average.
     */
    private void updateBars() {
        float max = 0;
        valueMap = new HashMap<>();
        if (measures != null) {
            if (measures.size() > 0) {
                hasData = true;
            }
            if (type == 1) {
                //每天的数据显示一天两小时的数据
                int count = 0; //记录这个小时的次数
                float total = 0;//记录这个小时测量值总数
                // Starting at 0 matches slot 0 (00:00 to 01:59), so a first reading in that slot
                // takes the first branch with count 0 and gets the same result.
                int hour = 0;//记录当前的小时段
                for (int i = 0; i < measures.size(); i++) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date(measures.get(i).getCheckTime()));
                    float value = (float) measures.get(i).getCpValue();
                    // Example: 09:10 at 100 then 09:50 at 120 both fall in slot 9 / 2 = 4; the map
                    // holds 100, then (100 + 120) / 2 = 110.
                    if (hour == c.get(Calendar.HOUR_OF_DAY) / 2) {
                        count++;
                        total += value;
                        float avg = total / count;

                        valueMap.put(hour, avg);
                    } else {
                        count = 1;
                        hour = c.get(Calendar.HOUR_OF_DAY) / 2;
                        total = 0;
                        total += value;
                        float avg = total / count;
                        valueMap.put(hour, avg);
                    }

                }
            } else {
                int count = 0; //记录每天的次数
                float total = 0;//记录总数
                // Starting at 0 matches the 1st, whose key is day + 1 - 1 = 0.
                int day = 0;//记录当前的天
                for (int i = 0; i < measures.size(); i++) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date(measures.get(i).getCheckTime()));
                    float value = (float) measures.get(i).getCpValue();
                    // Example: readings on the 5th have DAY_OF_MONTH 5 and are stored under key 4.
                    if (day + 1 == c.get(Calendar.DAY_OF_MONTH)) {
                        count++;
                        total += value;
                        float avg = total / count;
                        valueMap.put(day, avg);
                    } else {
                        count = 1;
                        day = c.get(Calendar.DAY_OF_MONTH) - 1;
                        total = 0;
                        total += value;
                        float avg = total / count;
                        valueMap.put(day, avg);
                    }

                }
            }

            // max is the largest bucket average, or 0 when there is nothing to show, and is passed
            // to the bar with the values.
            for (float f : valueMap.values()) {
                if (f > max) {
                    max = f;
                }
            }
        }

        // bar is null once the view has been unbound, so a reply that arrives after onDestroyView
        // draws nothing.
        if (bar != null) {

            bar.setData(valueMap, calendar, type, max, createHourListener());
            // The day view's two charts show the rounds and the single readings.
            if (type == 1) {
                groupMeasures();
            }
        }
        onRefreshDone();

    }

    @NonNull
    private CustomBar.OnBarSelectListener createHourListener() {
        return new CustomBar.OnBarSelectListener() {
            @Override
            public void onBarSelected(int hour) {
                if (type == 1) {
                    Map<Integer, Float> valueMap = new HashMap<>();
                    float max = 0;
                    if (measures != null) {
                        int count = 0;
                        float total = 0;
                        for (int i = 0; i < measures.size(); i++) {
                            Calendar c = Calendar.getInstance();
                            c.setTime(new Date(measures.get(i).getCheckTime()));
                            float value = (float) measures.get(i).getCpValue();
                            // Bars are raw readings keyed by the 5 minutes of the two-hour slot
                            // (0..23): 10:07 is key 1 and 11:07 key 13. max is the largest raw
                            // reading in the slot.
                            if (hour == c.get(Calendar.HOUR_OF_DAY) / 2) {
                                if (value > max) {
                                    max = value;
                                }
                                count++;
                                total += value;
                                float avg = total / count;
                                // When two readings fall in the same five-minute key, the later
                                // one replaces the earlier.
                                valueMap.put(c.get(Calendar.HOUR_OF_DAY) % 2 * 12 + c.get(Calendar.MINUTE) / 5, value);
                            }

                        }
                    }

                    // Skipped once the view is unbound. The caption for the second row changes to
                    // the raw-dose label when a slot is shown.
                    if (bar2 != null) {
                        msg2.setText("核辐射剂量(nSv/h)");
                        bar2.setHour(hour);
                        bar2.setData(valueMap, calendar, 2, max, null);

                    }
                }
            }
        };
    }

    @OnClick(R.id.left)
    public void clickLeft() {
        if (type == 0) {
            calendar.add(Calendar.MONTH, -1);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        updateTitle();
        loadHistoryData();
    }

    @OnClick(R.id.title)
    public void changeDate() {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (type == 0) {
            SelectDatePopup popup = new SelectDatePopup(context, true, year, month, day);
            popup.showAtLocation(title, Gravity.BOTTOM, 0, 0);
            popup.setListener(dateSetListener);
        } else {
            SelectDatePopup popup = new SelectDatePopup(context, false, year, month, day);
            popup.showAtLocation(title, Gravity.BOTTOM, 0, 0);
            popup.setListener(dateSetListener);
        }

    }

    @OnClick(R.id.right)
    public void clickRight() {
        if (type == 0) {
            calendar.add(Calendar.MONTH, 1);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        updateTitle();
        loadHistoryData();
    }

    /**
     * Needs dateFormat and calendar set, so it runs only after initView has read the arguments.
     */
    private void updateTitle() {
        title.setText(dateFormat.format(calendar.getTime()) + "辐射剂量");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        context = null;
        EventBus.getDefault().unregister(this);
    }

    private void onRefreshDone() {

    }

    /**
     * The listener subtracts one from the month it receives to get Calendar's 0-based month. The
     * time of day in calendar is kept, and hour and minute are ignored.
     */
    private SelectDatePopup.OnDateSelectListener dateSetListener = new SelectDatePopup.OnDateSelectListener() {
        @Override
        public void onDateSelected(int year, int month, int day, String hour, String minute) {
            calendar.set(year, month - 1, day);
            updateTitle();
            loadHistoryData();
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NamedValue value) {
        if(value.value.equals(Constant.LOGIN_NOTIFY) || value.value.equals(Constant.REFRESH_HISTORY)) {
            if (!hasData) {
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    loadHistoryData();
                } else {
                    loadLocalMeasures();
                }
            }
        }

    }

}
