/*
 * Robolectric tests of the month view and of HistoryDayFragment's charts. The private barValues
 * map of a CustomBar is read by reflection: its keys are slot indices and its values are the
 * averages drawn. In the month view a slot is a day of the month; in the day view it is a two-hour
 * span. The tests check data from the server and from the phone, registering with EventBus again
 * after a view is rebuilt, the labels on the two-hour slots, and tapping a slot.
 */
package com.ralvizo.hejing.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.entity.Measure;
import com.ralvizo.hejing.entity.User;
import com.ralvizo.hejing.fragment.HistoryDayFragment;
import com.ralvizo.hejing.measure.MeasureManager;
import com.ralvizo.hejing.view.CustomBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MonthHistoryTest extends HistoryTestBase {

    /**
     * A time on the given day of the current month at the given hour, with minutes cleared.
     */
    private static long dayOfMonth(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTimeInMillis();
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, Float> drawn(View page) {
        // The key is the slot index: in the month view it is the day minus one, and in the day
        // view it is the hour divided by two.
        return (Map<Integer, Float>) field(page.findViewById(R.id.bar), "barValues");
    }

    @Test
    public void theMonthShowsEachDaysAverage() throws Exception {
        User user = loginAs("13000130000");
        upload(user,
                record(dayOfMonth(1, 9), 300, 100, 1),
                record(dayOfMonth(1, 10), 300, 200, 1),
                record(dayOfMonth(2, 9), 300, 300, 2));
        Fragment month = shown(view(historyTab(), 0));
        View page = month.getView();
        await(() -> drawn(page).size() == 2);
        // Day 1's two readings average to (100 + 200) / 2 = 150 under key 0; day 2's single
        // reading of 300 goes under key 1.
        assertEquals(150f, drawn(page).get(0), 0.001f);
        assertEquals(300f, drawn(page).get(1), 0.001f);
        assertEquals(View.VISIBLE, page.findViewById(R.id.bar).getVisibility());
        assertEquals("每天平均核辐射剂量(nSv/h)", text(page, R.id.bar_msg1));
    }

    @Test
    public void withoutTheServerTheMonthComesFromThePhone() throws Exception {
        server.stop();
        com.ralvizo.hejing.measure.MeasureManager.getInstance().save(
                new com.ralvizo.hejing.entity.Measure(null, dayOfMonth(3, 9), 300, 90, 1, "室内", 0, true, 1L));
        View page = shown(view(historyTab(), 0)).getView();
        await(() -> drawn(page).size() == 1);
        // One reading on day 3 lands under key 2, that is day minus one.
        assertEquals(90f, drawn(page).get(2), 0.001f);
    }

    @Test
    public void aMonthPageWhoseViewIsBuiltAgainRegistersAgain() {
        Fragment month = shown(view(historyTab(), 0));
        // Detaching and attaching the fragment destroys its view and builds it again, and the page
        // must then register with EventBus once more.
        month.getFragmentManager().beginTransaction().detach(month).commitNow();
        month.getFragmentManager().beginTransaction().attach(month).commitNow();
        assertTrue(EventBus.getDefault().isRegistered(month));
    }

    @Test
    public void theDayViewFromThePhoneFillsItsChartsAndATwoHourBarShowsBothHours() throws Exception {
        User user = loginAs("13000130001");
        // Both readings fall in the two-hour slot 10:00 to 12:00, one in each hour.
        MeasureManager.getInstance().save(new Measure(null, today(10, 7), 300, 100, 1, "室内", user.getUserId(), true, 1L));
        MeasureManager.getInstance().save(new Measure(null, today(11, 7), 300, 200, 1, "室内", user.getUserId(), true, 2L));
        server.stop();
        HistoryDayFragment day = HistoryDayFragment.newInstance(1, System.currentTimeMillis());
        host(day);
        View page = day.getView();
        await(() -> drawn(page).size() == 1);
        // 10 / 2 = 5, so slot 5 holds (100 + 200) / 2 = 150. The line chart keeps the single
        // readings in time order.
        assertEquals(150f, drawn(page).get(5), 0.001f);
        assertEquals(Arrays.asList(100f, 200f), field(page.findViewById(R.id.chart), "values"));

        // two-hour slots are labelled 0:00, 2:00 ... 22:00
        CustomBar bar = page.findViewById(R.id.bar);
        // Laying the bar out by hand gives it a size. The shadow canvas then records every piece
        // of text that draw() writes.
        bar.layout(0, 0, 662, 400);
        Canvas canvas = new Canvas(Bitmap.createBitmap(662, 400, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            labels.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        assertTrue(labels.toString(), labels.containsAll(Arrays.asList("0:00", "2:00", "4:00", "22:00")));
        assertTrue(labels.toString(), !labels.contains("24:00"));

        // The touch x assumes the bars span 600 px after a 62 px left edge, in twelve slots. 5.5
        // slot widths is 275 px, so x = 337 falls in the middle of slot 5.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 62 + 600 * 5.5f / 12, 100, 0));
        // Tapping slot 5 fills the second bar with one entry for each hour in it: 10 and 11.
        assertEquals(2, ((Map<?, ?>) field(page.findViewById(R.id.bar2), "barValues")).size());
    }
}
