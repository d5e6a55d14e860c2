/*
 * Shows a full-window popup with year, month and day wheels, and hands the chosen date to a
 * listener when the confirm button is pressed. Either constructor inflates the same layout and
 * seeds the shared calendar, to now or to given values. initDatas then turns that calendar into
 * label arrays and selected strings, one adapter is built per wheel, and only after that are the
 * listeners attached. Turning the year or month wheel stores the new label, rebuilds the day
 * labels for that year and month, and swaps in a fresh day adapter at the first day. The selected
 * fields hold label text, so updateItemStyles can enlarge the matching item and confirm can parse
 * them back to numbers.
 */
package com.ralvizo.hejing.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.ble.LogUtil;
import com.ralvizo.hejing.view.wheelview.AbstractWheelAdapter;
import com.ralvizo.hejing.view.wheelview.OnWheelChangedListener;
import com.ralvizo.hejing.view.wheelview.OnWheelScrollListener;
import com.ralvizo.hejing.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

//选择年月日的对话框
public class SelectDatePopup extends PopupWindow implements View.OnClickListener {
    private static final String TAG = "SelectData";
    private Context context;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private DateWheelAdapter yearAdapter;
    private DateWheelAdapter monthAdapter;
    private DateWheelAdapter dayAdapter;
    private View childView;
    private TextView sureButton;
    private TextView cancelButton;
    /**
     * Current selections are kept as the wheel label strings, zero-padded for month and day (for
     * example "03" for March); onClick parses them back to int.
     */
    private String selectedYear;
    private String selectedMonth;
    private String selectedDay;
    /**
     * Hour and minute are set only by initDatas from the calendar, and are passed to the listener
     * unchanged as two-digit strings.
     */
    private String selectedHour;
    private String selectedMinute;
    /**
     * Text sizes in sp go to every adapter and to updateItemStyles: the matching item gets 14 and
     * all others get 12.
     */
    private int selectedTextSize = 14;
    private int normalTextSize = 12;
    /**
     * Label arrays are rebuilt by initDatas; days is also replaced by getDaysInMonth whenever the
     * year or month wheel changes.
     */
    private String[] years;
    private String[] months;
    private String[] days;
    private String[] hours;
    private String[] minutes;
    private OnDateSelectListener listener;
    //日历
    private Calendar calendar = Calendar.getInstance();

    private LinearLayout topLayout;
    private LinearLayout middleLayout;
    private LinearLayout dayContainer;


    /**
     * hideDay only hides the day column; the day value is still tracked and returned on confirm.
     */
    public SelectDatePopup(final Context context, boolean hideDay) {
        super(context);
        this.context = context;
        View rootView = View.inflate(context, R.layout.select_date_pop_layout, null);
        yearWheel = rootView.findViewById(R.id.wv_date_year);
        monthWheel = rootView.findViewById(R.id.wv_date_month);
        dayWheel = rootView.findViewById(R.id.wv_date_day);
        childView = rootView.findViewById(R.id.select_date_child);
        sureButton = rootView.findViewById(R.id.btn_myinfo_sure);
        cancelButton = rootView.findViewById(R.id.btn_myinfo_cancel);
        dayContainer = rootView.findViewById(R.id.day_container);
        if (hideDay) {
            dayContainer.setVisibility(View.GONE);
        } else {
            dayContainer.setVisibility(View.VISIBLE);
        }

        this.setContentView(rootView);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // A focusable popup takes key input, such as the back key, while it is shown.
        this.setFocusable(true);

        // Semi-transparent black fills the area around the panel, because the popup is sized to
        // match the whole parent.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // The inner panel gets this listener too; onClick has an empty branch for it, so tapping
        // the panel changes nothing.
        childView.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The wheels are positioned before any listener is added, so these first setCurrentItem
        // calls cannot reach the change listeners below.
        refreshToNow(context);
        yearWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Reads the yearAdapter field rather than a captured value, so this still works
                // after refreshToNow replaces the adapter.
                String currentText = (String) yearAdapter.getItemText(wheel.getCurrentItem());
                selectedYear = currentText;
                updateItemStyles(currentText, yearAdapter);

                // Month length depends on both selected fields; for example month "02" gives
                // getDaysInMonth(year, 2), which returns 28 or 29 labels. A new adapter is needed
                // because the item count changes.
                days = getDaysInMonth(Integer.parseInt(selectedYear), Integer.parseInt(selectedMonth));
                dayAdapter = new DateWheelAdapter(context, days, 0, selectedTextSize, normalTextSize);
                dayWheel.setVisibleItems(5); // Scroll *Item count
                dayWheel.setViewAdapter(dayAdapter);
                // An old index such as 30 (the 31st) would be past the end of a 30-item list, so
                // the day wheel restarts at index 0.
                dayWheel.setCurrentItem(0);
                // "0" equals no day label (they start at "01"), so every held day view gets the
                // normal size.
                updateItemStyles("0", dayAdapter);
            }
        });

        yearWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Runs once a drag or fling settles, restyling from the wheel's final item so the
                // enlarged label matches where it stopped.
                String currentText = (String) yearAdapter.getItemText(wheel.getCurrentItem());
                updateItemStyles(currentText, yearAdapter);
            }
        });

        monthWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                // The month label, such as "04", is stored as is; the padding is dropped only when
                // it is parsed below.
                selectedMonth = currentText;
                updateItemStyles(currentText, monthAdapter);

                // For example "04" parses to 4, and getDaysInMonth yields the 30 labels
                // "01".."30".
                days = getDaysInMonth(Integer.parseInt(selectedYear), Integer.parseInt(selectedMonth));
                dayAdapter = new DateWheelAdapter(context, days, 0, selectedTextSize, normalTextSize);
                dayWheel.setVisibleItems(5); // Scroll *Item count
                dayWheel.setViewAdapter(dayAdapter);
                dayWheel.setCurrentItem(0);
                updateItemStyles("0", dayAdapter);
            }
        });

        monthWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                updateItemStyles(currentText, monthAdapter);
            }
        });

        dayWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Only the day wheel's own change updates selectedDay; neither of the other wheels
                // reads it.
                String currentText = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                selectedDay = currentText;
                updateItemStyles(currentText, dayAdapter);
            }
        });

        dayWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                updateItemStyles(currentText, dayAdapter);
            }
        });

    }


    /**
     * Works like the first constructor, but the wheels start at the given date; initialMonth goes
     * straight into Calendar.set, so it is 0-based (0 is January), while the day of month is
     * 1-based.
     */
    public SelectDatePopup(final Context context, boolean hideDay, int initialYear, int initialMonth, int initialDayOfMonth) {
        super(context);
        this.context = context;
        View rootView = View.inflate(context, R.layout.select_date_pop_layout, null);
        yearWheel = rootView.findViewById(R.id.wv_date_year);
        monthWheel = rootView.findViewById(R.id.wv_date_month);
        dayWheel = rootView.findViewById(R.id.wv_date_day);
        childView = rootView.findViewById(R.id.select_date_child);
        sureButton = rootView.findViewById(R.id.btn_myinfo_sure);
        cancelButton = rootView.findViewById(R.id.btn_myinfo_cancel);
        dayContainer = rootView.findViewById(R.id.day_container);
        if (hideDay) {
            dayContainer.setVisibility(View.GONE);
        } else {
            dayContainer.setVisibility(View.VISIBLE);
        }
        this.setContentView(rootView);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        childView.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The wheels are positioned before the listeners are attached, as in the other
        // constructor.
        initDate(context, initialYear, initialMonth, initialDayOfMonth);
        // These six listeners match those of the other constructor: year and month rebuild the day
        // wheel, and every scroll end restyles.
        yearWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) yearAdapter.getItemText(wheel.getCurrentItem());
                selectedYear = currentText;
                updateItemStyles(currentText, yearAdapter);

                days = getDaysInMonth(Integer.parseInt(selectedYear), Integer.parseInt(selectedMonth));
                dayAdapter = new DateWheelAdapter(context, days, 0, selectedTextSize, normalTextSize);
                dayWheel.setVisibleItems(5); // Scroll *Item count
                dayWheel.setViewAdapter(dayAdapter);
                dayWheel.setCurrentItem(0);
                updateItemStyles("0", dayAdapter);
            }
        });

        yearWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) yearAdapter.getItemText(wheel.getCurrentItem());
                updateItemStyles(currentText, yearAdapter);
            }
        });

        monthWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                selectedMonth = currentText;
                updateItemStyles(currentText, monthAdapter);

                days = getDaysInMonth(Integer.parseInt(selectedYear), Integer.parseInt(selectedMonth));
                dayAdapter = new DateWheelAdapter(context, days, 0, selectedTextSize, normalTextSize);
                dayWheel.setVisibleItems(5); // Scroll *Item count
                dayWheel.setViewAdapter(dayAdapter);
                dayWheel.setCurrentItem(0);
                updateItemStyles("0", dayAdapter);
            }
        });

        monthWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                updateItemStyles(currentText, monthAdapter);
            }
        });

        dayWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                selectedDay = currentText;
                updateItemStyles(currentText, dayAdapter);
            }
        });

        dayWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                updateItemStyles(currentText, dayAdapter);
            }
        });

    }

    private void initDate(Context context, int initialYear, int initialMonth, int initialDayOfMonth) {
        // Leaves the shared calendar at this date for initDatas to read. Under the default lenient
        // calendar a day past the month's end rolls over; for example day 31 with month 3 (April)
        // lands on May 1st.
        calendar.set(initialYear, initialMonth, initialDayOfMonth);
        initDatas();
        // the year list spans 100 years before and after the calendar year
        yearAdapter = new DateWheelAdapter(context, years, Integer.parseInt(selectedYear) - calendar.get(Calendar.YEAR) + 100, selectedTextSize, normalTextSize);
        yearWheel.setVisibleItems(5);// 设置显示行数
        yearWheel.setViewAdapter(yearAdapter);
        // selectedYear was just read from this same calendar, so the index is always 100, which is
        // the calendar year's slot in years.
        yearWheel.setCurrentItem(Integer.parseInt(selectedYear) - calendar.get(Calendar.YEAR) + 100);

        // selectedMonth "01".."12" minus 1 gives the 0-based index into months; for example "07"
        // gives 6.
        monthAdapter = new DateWheelAdapter(context, months, Integer.parseInt(selectedMonth) - 1, selectedTextSize, normalTextSize);
        monthWheel.setVisibleItems(5); // Scroll *Item count
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(Integer.parseInt(selectedMonth) - 1);

        // The day index is derived the same way; for example "15" gives 14.
        dayAdapter = new DateWheelAdapter(context, days, Integer.parseInt(selectedDay) - 1, selectedTextSize, normalTextSize);
        dayWheel.setVisibleItems(5); // Scroll *Item count
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCurrentItem(Integer.parseInt(selectedDay) - 1);
    }

    /**
     * The calendar is reset to now before initDatas reads it, so the labels, the selected values
     * and the year index all come from the current date.
     */
    private void refreshToNow(Context context) {
        // Called from the first constructor and from the cancel button; it replaces all three
        // adapters, and the listeners pick them up through the fields.
        calendar = Calendar.getInstance();
        initDatas();
        yearAdapter = new DateWheelAdapter(context, years, Integer.parseInt(selectedYear) - calendar.get(Calendar.YEAR) + 100, selectedTextSize, normalTextSize);
        yearWheel.setVisibleItems(5);// 设置显示行数
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCurrentItem(Integer.parseInt(selectedYear) - calendar.get(Calendar.YEAR) + 100);

        monthAdapter = new DateWheelAdapter(context, months, Integer.parseInt(selectedMonth) - 1, selectedTextSize, normalTextSize);
        monthWheel.setVisibleItems(5); // Scroll *Item count
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(Integer.parseInt(selectedMonth) - 1);

        dayAdapter = new DateWheelAdapter(context, days, Integer.parseInt(selectedDay) - 1, selectedTextSize, normalTextSize);
        dayWheel.setVisibleItems(5); // Scroll *Item count
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCurrentItem(Integer.parseInt(selectedDay) - 1);
    }

    /**
     * text must equal the label text exactly, zero padding included (for example "05", not "5").
     * Only views the adapter currently holds are restyled. TextView.setTextSize(float) takes sp.
     */
    public void updateItemStyles(String text, DateWheelAdapter dateAdapter) {
        ArrayList<View> list = dateAdapter.getItemViews();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Each held view is cast to TextView, so the item views must themselves be TextViews.
            TextView itemText = (TextView) list.get(i);
            // Matching is by exact label text, so a padded selection such as "05" is needed to
            // enlarge the fifth day.
            if (text.equals(itemText.getText().toString())) {
                itemText.setTextSize(selectedTextSize);
            } else {
                itemText.setTextSize(normalTextSize);
            }
        }
    }

    public void setListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Confirm does nothing until setListener has been called: with no listener the popup
        // neither reports a date nor dismisses.
        if (v == sureButton) {
            if (listener != null) {
                // Zero-padded strings parse cleanly, so "09" gives 9. The month here is 1-based,
                // unlike initialMonth in the second constructor.
                listener.onDateSelected(Integer.parseInt(selectedYear), Integer.parseInt(selectedMonth), Integer.parseInt(selectedDay), selectedHour, selectedMinute);
                dismiss();
            }
        } else if (v == cancelButton) {
            // Cancel resets the wheels to the current date but leaves the popup showing.
            refreshToNow(context);
        } else if (v == childView) {
        }
    }

    /**
     * Derives every selected string and label array from calendar but creates no views, so callers
     * must build the adapters afterward.
     */
    private void initDatas() {
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so adding 1 gives the 1-based month used in the labels.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);


        selectedYear = String.valueOf(year);
        // Padding keeps each selected string equal to its label; for example month 7 becomes "07",
        // which matches months[6].
        selectedMonth = (month < 10 ? "0" : "") + String.valueOf(month);
        selectedDay = (day < 10 ? "0" : "") + String.valueOf(day);
        selectedHour = (hour < 10 ? "0" : "") + String.valueOf(hour);
        selectedMinute = (minute < 10 ? "0" : "") + String.valueOf(minute);

        // For calendar year Y, indices 0..199 hold Y-100 through Y+99, so Y sits at index 100.
        years = new String[200];
        int y = 0;
        for (int i = year - 100; i < year + 100; i++) {
            years[y++] = i + "";
        }

        months = new String[12];
        for (int i = 0; i < 12; i++) {
            // Here i is the index and the label is i+1, so i < 9 pads months 1 to 9.
            if (i < 9) {
                months[i] = "0" + (i + 1);
            } else {
                months[i] = (i + 1) + "";
            }
        }

        // Length of the calendar's current month; for example 29 for February in a leap year.
        int maximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        LogUtil.logError(TAG + "   initDatas:   " + selectedYear + ":" + selectedMonth + ":" + selectedDay + ":" + maximum);
        days = new String[maximum];
        for (int i = 0; i < maximum; i++) {
            if (i < 9) {
                days[i] = "0" + (i + 1);
            } else {
                days[i] = (i + 1) + "";
            }

        }

        hours = new String[24];
        for (int i = 0; i < 24; i++) {
            // Hours and minutes are labelled by the index itself, so the cut-off is 10 rather than
            // 9: "00".."09", then "10".
            if (i < 10) {
                hours[i] = "0" + i;
            } else {
                hours[i] = i + "";
            }
        }

        minutes = new String[60];
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minutes[i] = "0" + i;
            } else {
                minutes[i] = i + "";
            }
        }
    }

    /**
     * Takes a 1-based month and returns zero-padded labels "01".."NN" for that month's length. The
     * day is set to the 1st first, so a day such as the 31st cannot roll into the next month.
     */
    private String[] getDaysInMonth(int year, int month) {
        String[] days = null;
        // Locale.CHINA yields a Gregorian calendar, so a leap-year February gives 29 labels.
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);

        int maximum = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        days = new String[maximum];
        for (int i = 0; i < maximum; i++) {
            if (i < 9) {
                days[i] = "0" + (i + 1);
            } else {
                days[i] = (i + 1) + "";
            }
        }

        return days;
    }

    /**
     * Receives the year, month and day as 1-based ints, and the hour and minute as the two-digit
     * strings from initDatas.
     */
    public interface OnDateSelectListener {
        public void onDateSelected(int year, int month, int day, String hour, String minute);
    }

    // 日期选择器控件适配器
    private class DateWheelAdapter extends AbstractWheelAdapter {

        /**
         * Labels for one wheel: the item count and the item text both come straight from this
         * array, so it must not be null.
         */
        String[] items;

        /**
         * Each item inflates item_date and puts its text into the tempValue view; current is the
         * starting index and is passed to the base adapter along with both text sizes.
         */
        protected DateWheelAdapter(Context context, String[] items,
                                   int current, int selectedTextSize, int normalTextSize) {
            super(context, R.layout.item_date, 0, current, selectedTextSize, normalTextSize);
            this.items = items;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItemView(int index, View convertView, ViewGroup parent) {
            return super.getItemView(index, convertView, parent);
        }

        @Override
        public int getItemsCount() {
            return items.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // There is no bounds check, so index must lie within 0..items.length-1.
            return items[index];
        }
    }

}
