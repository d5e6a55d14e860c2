/*
 * Robolectric tests of moving through the history tab. In the day view, the arrows and swipes on
 * the inner pager step one day at a time and refuse any future day with a toast. The month and day
 * tabs switch the outer pager. The title opens a date picker popup with year, month and day
 * wheels, which drag() turns by whole rows with synthetic touches. Each step is checked against
 * the title, whose text dayTitle builds the same way.
 */
package com.ralvizo.hejing.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.fragment.HistoryDayCopyFragment;
import com.ralvizo.hejing.fragment.HistoryDayFragment;
import com.ralvizo.hejing.view.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MovingTest extends HistoryTestBase {

    private static String dayTitle(Calendar calendar) {
        // Builds the title the view shows for a day: the date in Chinese year, month and day form,
        // followed by 辐射剂量.
        return new SimpleDateFormat("yyyy年MM月dd日").format(calendar.getTime()) + "辐射剂量";
    }

    @Test
    public void leftRightAndSwipingStepADayButNotIntoTheFuture() {
        Fragment day = view(historyTab(), 1);
        View top = day.getView();
        Calendar calendar = Calendar.getInstance();
        // The view starts on today, so stepping right is refused with a toast and the title stays
        // the same.
        top.findViewById(R.id.right).performClick();
        assertEquals("不能选择未来的日期", ShadowToast.getTextOfLatestToast());
        assertEquals(dayTitle(calendar), text(top, R.id.title));

        settle();
        // One step left moves back to yesterday. Once the day shown is in the past, the pager
        // holds three pages.
        top.findViewById(R.id.left).performClick();
        calendar.add(Calendar.DATE, -1);
        assertEquals(dayTitle(calendar), text(top, R.id.title));
        assertEquals(3, ((ViewPager) top.findViewById(R.id.viewpager)).getAdapter().getCount());

        ((ViewPager) top.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Swiping to page 0 moves back one more day; the pages are HistoryDayCopyFragment.
        calendar.add(Calendar.DATE, -1);
        assertEquals(dayTitle(calendar), text(top, R.id.title));
        assertTrue(shown(day) instanceof HistoryDayCopyFragment);
        ((ViewPager) top.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Swiping to page 2 moves forward one day, back to yesterday.
        calendar.add(Calendar.DATE, 1);
        assertEquals(dayTitle(calendar), text(top, R.id.title));
    }

    @Test
    public void theMonthAndDayTabsSwitchViews() {
        Fragment history = historyTab();
        ViewPager views = history.getView().findViewById(R.id.viewpager);
        // The history tab opens on the day view, which is item 1.
        assertEquals(1, views.getCurrentItem());
        history.getView().findViewById(R.id.month).performClick();
        assertEquals(0, views.getCurrentItem());
        // The month view's pages are HistoryDayFragment, not the Copy class used by the day view.
        assertTrue(shown(view(history, 0)) instanceof HistoryDayFragment);
        settle();
        history.getView().findViewById(R.id.day).performClick();
        assertEquals(1, views.getCurrentItem());
    }

    private static void drag(WheelView wheel, int rows) {
        // A row is taken as 40 dp. Moving the finger up by n rows turns the wheel forward n items,
        // and a negative n turns it back.
        float row = 40 * wheel.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 100 - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 100 - rows * row, 0));
    }

    @Test
    public void theDatePickerWheelsChooseAPastDayAndRefuseAFutureOne() {
        Fragment day = view(historyTab(), 1);
        View top = day.getView();
        top.findViewById(R.id.title).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View picker = popup.getContentView();
        WheelView years = picker.findViewById(R.id.wv_date_year);
        WheelView months = picker.findViewById(R.id.wv_date_month);
        WheelView days = picker.findViewById(R.id.wv_date_day);
        Calendar now = Calendar.getInstance();

        // One year back, then the month wheel is dragged to index 1, which is February, from
        // wherever it started.
        drag(years, -1);
        drag(months, 1 - months.getCurrentItem());
        assertEquals(1, months.getCurrentItem());
        Calendar february = Calendar.getInstance();
        february.set(now.get(Calendar.YEAR) - 1, Calendar.FEBRUARY, 1);
        // The day wheel must offer exactly as many days as February of last year has, 28 or 29.
        assertEquals(february.getActualMaximum(Calendar.DAY_OF_MONTH), ((android.view.ViewGroup) days).getChildCount() > 0
                ? daysInWheel(days) : -1);
        // Two rows forward selects index 2, the 3rd.
        drag(days, 2);
        assertEquals(2, days.getCurrentItem());

        drag(years, 2);
        picker.findViewById(R.id.btn_myinfo_cancel).performClick();
        // Cancel puts the year wheel back at item 100, this year, no matter where it had been
        // dragged.
        assertEquals(100, years.getCurrentItem());

        drag(years, -1);
        drag(months, 1 - months.getCurrentItem());
        drag(days, 2);
        picker.findViewById(R.id.btn_myinfo_sure).performClick();
        // OK applies last year's February 3rd to the title.
        assertEquals((now.get(Calendar.YEAR) - 1) + "年02月03日辐射剂量", text(top, R.id.title));

        settle();
        top.findViewById(R.id.title).performClick();
        View next = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Two years forward from last year is next year, which is in the future. OK is refused and
        // the title keeps February 3rd.
        drag(next.findViewById(R.id.wv_date_year), 2);
        next.findViewById(R.id.btn_myinfo_sure).performClick();
        assertEquals("不能选择未来的日期", ShadowToast.getTextOfLatestToast());
        assertEquals((now.get(Calendar.YEAR) - 1) + "年02月03日辐射剂量", text(top, R.id.title));

        // cancel on a picker opened at last year's date goes back to this year, the middle of
        // the year list
        top.findViewById(R.id.title).performClick();
        View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        again.findViewById(R.id.btn_myinfo_cancel).performClick();
        assertEquals(100, ((WheelView) again.findViewById(R.id.wv_date_year)).getCurrentItem());
    }

    /**
     * How many days the day wheel offers: drag to its end.
     */
    private static int daysInWheel(WheelView days) {
        // Forty rows is more than any month has days, so the wheel stops at its last item. The
        // wheel is then dragged back to the start.
        drag(days, 40);
        int last = days.getCurrentItem() + 1;
        drag(days, -40);
        return last;
    }
}
