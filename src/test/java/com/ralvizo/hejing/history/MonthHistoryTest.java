package com.ralvizo.hejing.history;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.entity.User;
import com.ralvizo.hejing.view.CustomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MonthHistoryTest extends HistoryTestBase {

    private static long dayOfMonth(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTimeInMillis();
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, Float> drawn(View page) throws Exception {
        Field values = CustomBar.class.getDeclaredField("barValues");
        values.setAccessible(true);
        return (Map<Integer, Float>) values.get(page.findViewById(R.id.bar));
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
        assertEquals(90f, drawn(page).get(2), 0.001f);
    }
}
