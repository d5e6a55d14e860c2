/*
 * Shows the dose-rate history for one month or one day. initViews reads a type and a timestamp
 * from the arguments, then loads records from the server when the network is up, or otherwise from
 * the local MeasureManager store. Both paths end in showData, which drops bad and too-close
 * records, groups runs of records, and feeds two horizontal lists. The upper list holds the group
 * averages; the lower list holds the readings of the selected group. Shared fields (groups,
 * maxValue, groupMaxValue, calendar) carry state between these steps, and view updates are posted
 * to a main-thread handler. An EventBus subscription reloads today's data when a login or refresh
 * event arrives.
 */
package com.ralvizo.hejing.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.net.ApiClient;
import com.ralvizo.hejing.net.ResultCallback;
import com.ralvizo.hejing.adapter2.HistoryDayAdapter;
import com.ralvizo.hejing.adapter2.HistoryDayArrayAdapter;
import com.ralvizo.hejing.bean.HistoryDayArrayBean;
import com.ralvizo.hejing.bean.HistoryDayBaseBean;
import com.ralvizo.hejing.bean.HistoryDayBean;
import com.ralvizo.hejing.ble.LogUtil;
import com.ralvizo.hejing.ble.NamedValue;
import com.ralvizo.hejing.ble.NetworkUtil;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.entity.Constant;
import com.ralvizo.hejing.entity.Measure;
import com.ralvizo.hejing.entity.User;
import com.ralvizo.hejing.measure.MeasureManager;
import com.ralvizo.hejing.view.CustomBar;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDayCopyFragment extends Fragment {

    /**
     * Axis labels of the upper chart, filled top-down from maxValue in showData.
     */
    TextView number1Text;
    TextView number2Text;
    TextView number3Text;
    TextView number4Text;

    RecyclerView upRecycler;
    RecyclerView downRecycler;
    /**
     * Axis labels of the lower chart, filled top-down from groupMaxValue in showGroupStats.
     */
    TextView numberb1Text;
    TextView numberb2Text;
    TextView numberb3Text;
    TextView numberb4Text;
    /**
     * Container of the lower chart; setBottomVisible shows it only after showData has built at
     * least one group.
     */
    View bottomView;
    private HistoryDayArrayAdapter upAdapter;

    private HistoryDayAdapter downAdapter;


    /**
     * Rebuilt on each showData call; the upper list's click positions index into this list.
     */
    private List<HistoryDayArrayBean> groups;


    Unbinder unbinder;

    TextView msg1Text;
    TextView msg2Text;

    /**
     * maxValue is the largest group average and scales the upper chart; groupMaxValue is the
     * largest single reading in the selected group and scales the lower chart.
     */
    public double maxValue;
    public double groupMaxValue;


    /**
     * requestData sends server type 2 for 0 and 1 otherwise; loadLocalData queries a whole month
     * for 0 and a single day otherwise.
     */
    private int type;// 0月数据  其它日数据
    private SimpleDateFormat dateFormat;
    /**
     * Set only when arguments exist; requestData, loadLocalData and onEvent all read it, so the
     * fragment must be built through newInstance.
     */
    private Calendar calendar;
    private Map<Integer, Float> valueMap;
    /**
     * Result of the last local query; createBarListener and groupMeasures read it.
     */
    private List<Measure> measures;
    /**
     * Rounds to whole numbers for the axis labels, e.g. 123.6 becomes "124".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0");

    /**
     * Incremented once per construction, so each instance gets its own number for the toString log
     * text.
     */
    static volatile int instanceCount = 0;
    int instanceId=instanceCount++;

    @Override
    public String toString() {
        // Prints "Null" in place of the date while calendar is still unset.
        String dateStr=calendar!=null? new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()):"Null";
        return "HistoryDayCopyFragment[" + hashCode()+" #"+instanceId+"  "+dateStr+"]";
    }

    /**
     * "time" is epoch milliseconds and "type" follows the rule on the type field; initViews reads
     * both keys by these exact names.
     */
    public static HistoryDayCopyFragment newInstance(int type, long time) {
        HistoryDayCopyFragment fragment = new HistoryDayCopyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putLong("time", time);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.fragment_history_daycopy, container, false);
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logError(" HistoryDayCopyFragment onCreate");

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logError(" HistoryDayCopyFragment onResume");
    }

    /**
     * Views are looked up before initViews because initViews starts loading and writes to them.
     * The isRegistered check keeps a re-created view from registering twice, since unregistering
     * happens only in onDestroy.
     */
    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        LogUtil.logError(" HistoryDayCopyFragment onViewCreated");
        unbinder = ButterKnife.bind(this, v);
        number1Text = v.findViewById(R.id.number1_tv);
        number2Text = v.findViewById(R.id.number2_tv);
        number3Text = v.findViewById(R.id.number3_tv);
        number4Text = v.findViewById(R.id.number4_tv);

        numberb1Text = v.findViewById(R.id.numberb1_tv);
        numberb2Text = v.findViewById(R.id.numberb2_tv);
        numberb3Text = v.findViewById(R.id.numberb3_tv);
        numberb4Text = v.findViewById(R.id.numberb4_tv);
        msg1Text = v.findViewById(R.id.bar_msg1);
        msg2Text = v.findViewById(R.id.bar_msg2);
        upRecycler = v.findViewById(R.id.dayup_rc);
        downRecycler = v.findViewById(R.id.daybo_rc);
        bottomView = v.findViewById(R.id.bottomViewRoot);


        initViews();

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * The click listener, argument parsing and first data load all happen here, so each new view
     * triggers a fresh load.
     */
    private void initViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        upRecycler.setLayoutManager(layoutManager);


        LinearLayoutManager downLayoutManager = new LinearLayoutManager(getActivity());
        downLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        downRecycler.setLayoutManager(downLayoutManager);

        upAdapter = new HistoryDayArrayAdapter(getActivity());
        downAdapter = new HistoryDayAdapter(getActivity());
        upRecycler.setAdapter(upAdapter);
        downRecycler.setAdapter(downAdapter);
        setBottomVisible(false);

        upAdapter.setItemClickListener(new HistoryDayArrayAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clears the selection flag on every group and then sets it on the clicked one, so
                // exactly one group is highlighted.
                for (int i = 0; i < groups.size(); i++)
                    groups.get(i).setFlag(false);
                groups.get(position).setFlag(true);
                upAdapter.notifyDataSetChanged();
                // showGroupStats sets groupMaxValue before it returns, so the next line can pass
                // the new scale to the lower adapter.
                showGroupStats(position);
                downAdapter.setData(groups.get(position).getResult(), groupMaxValue);
                downRecycler.scrollToPosition(downAdapter.getItemCount() - 1);

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            long time = getArguments().getLong("time");
            calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTime(new Date(time));
        }


        // Only day mode makes msg2Text visible and seeds it with a zero average; showGroupStats
        // replaces the value once a group is selected.
        if (type == 0) {
            dateFormat = new SimpleDateFormat("yyyy年MM月");
            msg1Text.setText("单次测量平均剂量率(nSv/h)");

        } else {
            dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            msg2Text.setVisibility(View.VISIBLE);
            msg1Text.setText("单次测量平均剂量率(nSv/h)");
            msg2Text.setText("平均剂量率：0(nSv/h)");


        }
        // A server error also ends in loadLocalData through onError, so the local store serves
        // both the offline case and the failure case.
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            requestData();
            LogUtil.logError("initView getData");

        } else {
            loadLocalData();
        }
    }


    /**
     * Computes the maximum and mean cpValue of one group. For readings 100, 200 and 300, the max
     * is 300, the average shows as "200.00", the step is 60, and the labels read 300, 240, 180 and
     * 120. For an empty group, groupMaxValue drops to 0 and the texts keep their old values.
     */
    private void showGroupStats(int position) {
        groupMaxValue = 0;
        double average = 0;
        double total = 0;
        List<HistoryDayBean> results = groups.get(position).getResult();
        for (HistoryDayBean hb : results) {
            groupMaxValue = Math.max(groupMaxValue, hb.getCpValue());
            total += hb.getCpValue();
        }
        if (results.size() != 0) {
            average = total / results.size();
            final double fAvg = average;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DecimalFormat df = new DecimalFormat("####0.00");

                    msg2Text.setText("平均剂量率：" + df.format(fAvg) + "(nSv/h)");
                    double step = groupMaxValue / 5d;

                    // Values above 9999 switch to scientific notation; 12000 formats as " 1e+04",
                    // and trim removes the padding.
                    if (groupMaxValue > 9999) {
                        numberb1Text.setText(String.format("%6.0e", groupMaxValue).trim());
                    } else {
                        numberb1Text.setText(decimalFormat.format(groupMaxValue));
                    }
                    if (groupMaxValue - step > 9999) {
                        numberb2Text.setText(String.format("%6.0e", groupMaxValue - step).trim());
                    } else {
                        numberb2Text.setText(decimalFormat.format(groupMaxValue - step));
                    }
                    if (groupMaxValue - 2 * step > 9999) {
                        numberb3Text.setText(String.format("%6.0e", groupMaxValue - 2 * step));
                    } else {
                        numberb3Text.setText(decimalFormat.format(groupMaxValue - 2 * step));
                    }
                    if (groupMaxValue - 3 * step > 9999) {
                        numberb4Text.setText(String.format("%6.0e", groupMaxValue - step * 3));
                    } else {
                        numberb4Text.setText(decimalFormat.format(groupMaxValue - step * 3));
                    }
                }
            });

        }

    }

    /**
     * Posted to the handler so any thread may call it; INVISIBLE keeps the space reserved in the
     * layout.
     */
    private void setBottomVisible(final boolean visible) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                bottomView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }


    /**
     * The date is sent as yyyy-MM-dd in the default locale, together with the server-side type
     * code.
     */
    private void requestData() {
        String url = Constant.HISCPDATAS +
                "&date=" + new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime())
                + "&type=" + (type == 0 ? 2 : 1) + "&";
        ApiClient.forActivity(getActivity()).get(url, new ResultCallback() {
            @Override
            public void onError(int code) {
                loadLocalData();
            }

            @Override
            public void onResult(String result) {
                LogUtil.logWarn("返回数据返回数据：\n " + result);
                Gson gson = new Gson();
                // The same "result" array is parsed twice: as Measure objects for local storage
                // and as HistoryDayBean objects for display.
                Type measureType = new TypeToken<Collection<Measure>>() {
                }.getType();
                Type historyType = new TypeToken<Collection<HistoryDayBean>>() {
                }.getType();
                List<Measure> measureList = new ArrayList<>();
                List<HistoryDayBean> pageResultData = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // When "result" is absent or null, or the JSON fails to parse, both lists stay
                    // empty and showData clears the charts.
                    if (!jsonObject.isNull("result")) {
                        measureList = gson.fromJson(jsonObject.get("result").toString(), measureType);

                        pageResultData = gson.fromJson(jsonObject.get("result").toString(), historyType);
                        saveMeasures(measureList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LogUtil.logError("measureList.size() " + measureList.size());
                showData(pageResultData);
            }
        }, true);
    }

    /**
     * Cleans and groups the records, averages each group, scales the upper chart, and selects the
     * last group. The argument list is changed in place by dedupeList.
     */
    private void showData(List<HistoryDayBean> measureList) {

        if (measureList.size() > 0)
            hasData = true;

        dedupeList(measureList);

        groups = new ArrayList<>();
        // A record joins the previous group only when it and its predecessor in the cleaned list
        // carry the same nonzero group id. Ids 5, 5, 0, 0, 7 give the groups [5,5], [0], [0], [7].
        for (int i = 0; i < measureList.size(); i++) {
            if (i == 0) {
                HistoryDayArrayBean historyDayArrayBean = new HistoryDayArrayBean();
                List<HistoryDayBean> hb = new ArrayList<>();
                hb.add(measureList.get(i));
                historyDayArrayBean.setEnvname(measureList.get(i).getEnvname());
                historyDayArrayBean.setResult(hb);
                historyDayArrayBean.setCheckTime(String.valueOf(measureList.get(i).getCheckTime()));
                groups.add(historyDayArrayBean);
            } else {
                if (measureList.get(i - 1).getGroupid() != 0 && measureList.get(i).getGroupid() != 0
                        && measureList.get(i).getGroupid() == measureList.get(i - 1).getGroupid()) {
                    groups.get(groups.size() - 1).getResult().add(measureList.get(i));

                } else {
                    HistoryDayArrayBean historyDayArrayBean = new HistoryDayArrayBean();
                    List<HistoryDayBean> hb = new ArrayList<>();
                    hb.add(measureList.get(i));
                    historyDayArrayBean.setResult(hb);
                    historyDayArrayBean.setEnvname(measureList.get(i).getEnvname());
                    historyDayArrayBean.setCheckTime(String.valueOf(measureList.get(i).getCheckTime()));
                    groups.add(groups.size(), historyDayArrayBean);
                }
            }
        }
        // Every group starts with one record, so the size is never zero. The division is integer
        // too: readings 1.5, 2.5 and 3.9 sum to 1, then 3, then 6, and 6 / 3 gives 2.
        for (int i = 0; i < groups.size(); i++) {
            // integer sum, truncated after every addition
            int total = 0;
            for (int j = 0; j < groups.get(i).getResult().size(); j++) {
                total += groups.get(i).getResult().get(j).getCpValue();
            }
            groups.get(i).setCpValue(total / groups.get(i).getResult().size());
        }
        maxValue = 0;
        for (HistoryDayArrayBean hb : groups) {
            maxValue = Math.max(maxValue, hb.getCpValue());
        }
        // With maxValue 500 the step is 100 and the labels read 500, 400, 300 and 200. A zero
        // maximum blanks all four labels.
        handler.post(new Runnable() {
            @Override
            public void run() {
                double step = maxValue / 5d;

                if (maxValue > 9999) {
                    number1Text.setText(String.format("%6.0e", maxValue).trim());
                } else if (maxValue==0) {
                    number1Text.setText("");
                } else {
                    number1Text.setText(decimalFormat.format(maxValue));
                }
                if (maxValue - step > 9999) {
                    number2Text.setText(String.format("%6.0e", maxValue - step).trim());
                } else if (maxValue==0) {
                    number2Text.setText("");
                }else {
                    number2Text.setText(decimalFormat.format(maxValue - step));
                }
                if (maxValue - 2 * step > 9999) {
                    number3Text.setText(String.format("%6.0e", maxValue - 2 * step));
                } else if (maxValue==0) {
                    number3Text.setText("");
                }else {
                    number3Text.setText(decimalFormat.format(maxValue - 2 * step));
                }
                if (maxValue - 3 * step > 9999) {
                    number4Text.setText(String.format("%6.0e", maxValue - step * 3));
                } else if (maxValue==0) {
                    number4Text.setText("");
                }else {
                    number4Text.setText(decimalFormat.format(maxValue - step * 3));
                }


            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the adapter update when the view has already gone.
                if (upRecycler != null) {
                    upAdapter.setData(groups, maxValue);
                    upRecycler.scrollToPosition(upAdapter.getItemCount() - 1);
                }

            }
        });

        // Selects the newest group by default, in the same steps as the click handler; otherwise
        // the lower chart is hidden.
        if (!groups.isEmpty()) {
            int i = groups.size() - 1;
            groups.get(i).setFlag(true);
            showGroupStats(i);
            downAdapter.setData(groups.get(i).getResult(), groupMaxValue);
            downRecycler.scrollToPosition(downAdapter.getItemCount() - 1);
            setBottomVisible(true);
        } else {

            setBottomVisible(false);
        }


    }

    /**
     * Does the same filtering, sorting and 5-minute thinning as dedupeList, but replaces the
     * result list inside the given bean.
     */
    private void dedupeResult(HistoryDayBaseBean historyDayBaseBean) {
        if (historyDayBaseBean == null) {
            return;
        }

        List<HistoryDayBean> resultList = historyDayBaseBean.getResult();
        if (resultList == null || resultList.isEmpty()) {
            return;
        }

        List<HistoryDayBean> filteredList = new ArrayList<>();
        for (HistoryDayBean bean : resultList) {
            if (bean.getCpValue() <= 0 || bean.getContinueTime() <= 0) {
                continue;
            }
            filteredList.add(bean);
        }

        if (filteredList.isEmpty()) {
            historyDayBaseBean.setResult(filteredList);
            return;
        }

        // Sorts ascending by checkTime; for equal times the longer continueTime comes first, so it
        // is the one kept.
        Collections.sort(filteredList, new Comparator<HistoryDayBean>() {
            @Override
            public int compare(HistoryDayBean o1, HistoryDayBean o2) {
                return compareBeans(o1, o2);
            }

            public int compareBeans(HistoryDayBean b1, HistoryDayBean b2) {
                int cTimeDiff = Long.signum(b1.getCheckTime() - b2.getCheckTime());
                if (cTimeDiff == 0) {
                    return b2.getContinueTime() - b1.getContinueTime();
                }
                return cTimeDiff;
            }
        });

        // 按checkTime排序后进行过滤，确保拷贝到结果list时不会有checkTime是同一个值的，时间相差少于5分钟的
        List<HistoryDayBean> results = new ArrayList<>();
        results.add(filteredList.get(0)); // 至少有一个元素，所以第一个元素直接拷贝到结果中

        // 开始排序比较，只比较它与前一个元素的时间差，如果小于5分钟的则不拷贝到结果中
        for (int i = 1; i < filteredList.size(); i++) {
            HistoryDayBean lastBean = results.get(results.size() - 1);
            // The gap is measured to the last kept record, not to the last record read. Times 0, 4
            // and 6 minutes keep 0 and 6; the 4-minute record is dropped.
            if (filteredList.get(i).getCheckTime() - lastBean.getCheckTime() >= 5 * 60 * 1000) {
                results.add(filteredList.get(i));
                LogUtil.logInfo("wuming " + this + " checkTime: " + (new SimpleDateFormat("yyyy-MM-dd hh:mm:ss")).format(new Date(filteredList.get(i).getCheckTime())) +
                        " cTime=" + filteredList.get(i).getContinueTime() + " cValue=" + filteredList.get(i).getCpValue());
            }
        }

        historyDayBaseBean.setResult(results);
    }

    /**
     * Works in place on the caller's list: it drops records with a non-positive cpValue or
     * continueTime, sorts the rest, thins them to gaps of at least five minutes, and writes them
     * back. If every record is dropped, the list ends up empty.
     */
    private void dedupeList(List<HistoryDayBean> filteredList) {
        if (filteredList == null || filteredList.isEmpty()) {
            return;
        }

        List<HistoryDayBean> resultList = new ArrayList<>();
        for (HistoryDayBean bean : filteredList) {
            if (bean.getCpValue() <= 0 || bean.getContinueTime() <= 0) {
                continue;
            }
            resultList.add(bean);
        }

        if (resultList.isEmpty()) {
            filteredList.clear();
            return;
        }

        Collections.sort(resultList, new Comparator<HistoryDayBean>() {
            @Override
            public int compare(HistoryDayBean o1, HistoryDayBean o2) {
                return compareBeans(o1, o2);
            }

            public int compareBeans(HistoryDayBean b1, HistoryDayBean b2) {
                int cTimeDiff = Long.signum(b1.getCheckTime() - b2.getCheckTime());
                if (cTimeDiff == 0) {
                    return b2.getContinueTime() - b1.getContinueTime();
                }
                return cTimeDiff;
            }
        });

        // 按checkTime排序后进行过滤，确保拷贝到结果list时不会有checkTime是同一个值的，时间相差少于5分钟的
        List<HistoryDayBean> results = new ArrayList<>();
        results.add(resultList.get(0)); // 至少有一个元素，所以第一个元素直接拷贝到结果中

        // 开始排序比较，只比较它与前一个元素的时间差，如果小于5分钟的则不拷贝到结果中
        for (int i = 1; i < resultList.size(); i++) {
            HistoryDayBean lastBean = results.get(results.size() - 1);
            if (resultList.get(i).getCheckTime() - lastBean.getCheckTime() >= 5 * 60 * 1000) {
                results.add(resultList.get(i));
                LogUtil.logInfo("wuming " + this + " checkTime: " + (new SimpleDateFormat("yyyy-MM-dd hh:mm:ss")).format(new Date(resultList.get(i).getCheckTime())) +
                        " cTime=" + resultList.get(i).getContinueTime() + " cValue=" + resultList.get(i).getCpValue());
            }
        }
        // Writes back into the same list object that showData goes on to use.
        filteredList.clear();
        filteredList.addAll(results);
    }


    // 本地存储数据
    private void loadLocalData() {
        // A copy of the fragment's date, moved to midnight, so the shared calendar field stays
        // unchanged.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(this.calendar.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Gson gson = new Gson();
        // Gson returns null for the empty default string, so a missing stored user falls back to
        // user id 0.
        String userJson = PreferenceStore.getInstance().getString(getContext(), Constant.USER_LOCAL, "");
        User user = gson.fromJson(userJson, User.class);
        int userId = 0;
        if (user != null && user.getUserId() > 0) {
            userId = user.getUserId();
        }

        // Covers the first day of the month up to the first day of the next month.
        if (type == 0) {// 查月的数据
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            long from = calendar.getTimeInMillis();

            Calendar calendarNow = Calendar.getInstance(Locale.CHINA);
            calendarNow.setTime(calendar.getTime());
            calendarNow.add(Calendar.MONTH, 1);
            long to = calendarNow.getTimeInMillis();

            measures = MeasureManager.getInstance().queryByTimeRange(from, to, userId);
            LogUtil.logError("getDataNoNet save success:" + measures.size());


        } else {// 查日的数据
            // Covers midnight up to the next midnight.
            long from = calendar.getTimeInMillis();

            Calendar calendarNow = Calendar.getInstance(Locale.CHINA);
            calendarNow.setTime(calendar.getTime());
            calendarNow.add(Calendar.DAY_OF_MONTH, 1);
            long to = calendarNow.getTimeInMillis();

            measures = MeasureManager.getInstance().queryByTimeRange(from, to, userId);
        }
        // The month's or the day's records are shown alike.
        HistoryDayBaseBean historyDayBaseBean = new HistoryDayBaseBean();
        List<HistoryDayBean> historyBeans = new ArrayList<>();
        // Converts stored records to display beans; a null continueTime or group id becomes 0. A
        // zero continueTime is later filtered out by dedupeList, and a zero group id always starts
        // its own group.
        for (Measure ms : measures) {
            HistoryDayBean hb = new HistoryDayBean();
            hb.setCheckTime(ms.getCheckTime());
            if (ms.getContinueTime() != null) {
                hb.setContinueTime(ms.getContinueTime().intValue());
            } else {
                hb.setContinueTime(0);
            }
            hb.setEnvname(ms.getEnvname());
            hb.setCpValue(ms.getCpValue());
            if (ms.getGroupid() != null) {
                hb.setGroupid(ms.getGroupid());
            } else {
                hb.setGroupid(0d);
            }

            historyBeans.add(hb);
        }
        // Reverses the query order before display; dedupeList then sorts by checkTime.
        Collections.reverse(historyBeans);
        showData(historyBeans);
    }

    @NonNull
    private CustomBar.OnBarSelectListener createBarListener() {
        return new CustomBar.OnBarSelectListener() {
            @Override
            public void onBarSelected(int barIndex) {
                // 日数据时，联动区分平均
                if (type == 1) {
                    Map<Integer, Float> tempMap = new HashMap<>();
                    float avg = 0, max = 0f, sum = 0;
                    if (measures != null) {
                        int cnt = 0;
                        for (int i = 0; i < measures.size(); i++) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(new Date(measures.get(i).getCheckTime()));
                            float value = (float) measures.get(i).getCpValue();
                            if (barIndex == calendar.get(Calendar.HOUR_OF_DAY) / 2) {
                                if (value > max) {
                                    max = value;
                                }

                                cnt++;
                                sum += value;
                                avg = sum / cnt;
                                tempMap.put(calendar.get(Calendar.MINUTE) / 5, value);
                            }
                        }
                    }

                    msg2Text.setText("核辐射剂量(nSv/h)");
                }
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the ButterKnife bindings made in onViewCreated.
        unbinder.unbind();

    }

    /**
     * Inserts only records whose id is not yet stored and marks them as uploaded; rows that
     * already exist are left unchanged.
     */
    private void saveMeasures(List<Measure> measures) {
        for (int i = 0; i < measures.size(); i++) {
            Measure measure = measures.get(i);
            MeasureManager manager = MeasureManager.getInstance();
            Measure findMeasure = manager.findById(measure.getId());
            if (findMeasure == null) {
                measure.setIsUpload(true);
                manager.save(measure);
            }
        }
    }

    /**
     * Runs on the main thread. It reloads only for a login or refresh event, and only when the
     * fragment's date equals today, compared as yyyy-MM-dd strings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NamedValue value) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String time = simpleDateFormat.format(calendar.getTime());
        String timeNow = simpleDateFormat.format(new Date());
        LogUtil.logError("==================time " + time + " timeNow " + timeNow + "是否相等 " + timeNow.equals(time));
        if ((value.value.equals(Constant.LOGIN_NOTIFY) || value.value.equals(Constant.REFRESH_HISTORY)) && timeNow.equals(time)) {
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                requestData();
                LogUtil.logError("message getData" + value.value);

            } else {
                loadLocalData();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Bound to the main looper, so the view updates in showData, showGroupStats and
     * setBottomVisible run on the UI thread whatever thread calls them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private boolean hasData = false;  // 是否包含数据
    ArrayList<ArrayList<Measure>> listGroup = new ArrayList<>();
    ArrayList<Measure> measure = new ArrayList<>();

    /**
     * True when time2 is at most 302 seconds after time1; a 302-second gap passes and a 303-second
     * gap does not.
     */
    private Boolean timeCondition(Long time1,Long time2){
        if (time2-time1>302*1000){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Splits measures into runs in which each record follows the one before it by at most 302
     * seconds; times 0 s, 100 s and 500 s give the runs [0, 100] and [500]. The runs are appended
     * to the listGroup and measure fields, so repeated calls keep adding to them.
     */
    private void groupMeasures() {
        long compareTime = 0;
        for (int i = 0; i < measures.size(); i++) {
            if (i==0) {
                compareTime=measures.get(i).getCheckTime();
            }
            long time =measures.get(i).getCheckTime();
            if (timeCondition(compareTime,time)){
                measure.add(measures.get(i));
            }else {
                listGroup.add(measure);
                measure=new ArrayList<>();
                measure.add(measures.get(i));
            }
            compareTime=measures.get(i).getCheckTime();
        }
        listGroup.add(measure);






        List<String> listTimeAverage = new ArrayList<>();
        List<Float> listDataAverage = new ArrayList<>();
        // Labels each run with its first record's HH:mm and stores the float mean of its cpValues.
        for(ArrayList<Measure> measureArrayList:listGroup) {
            if (measureArrayList.size()!=0){
            listTimeAverage.add(new SimpleDateFormat("HH:mm").format(new Date(measureArrayList.get(0).getCheckTime())));
            float total = 0;
            for (Measure ms : measureArrayList)
                total+=ms.getCpValue();
                listDataAverage.add(total/measureArrayList.size());
            }
        }




        // Builds per-record time labels and values alongside the per-run averages.
        List<String> listTime = new ArrayList<>();
        List<Float> listData = new ArrayList<>();
        for(Measure measure:measures) {
            listTime.add(new SimpleDateFormat("HH:mm").format(new Date(measure.getCheckTime())));
            listData.add((float)measure.getCpValue());
        }


    }
}
