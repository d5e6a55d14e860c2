/*
 * Robolectric tests of the day view on the history tab. Records uploaded to the test server come
 * back grouped by groupid. Each group becomes a bar in the upper chart, and tapping a bar shows
 * that group's readings in the lower chart. When there is no network, when the request fails, or
 * in month mode with the server stopped, the charts are built from readings saved on the phone
 * through MeasureManager. A day whose readings are all zero, or an answer without a result, leaves
 * the charts empty.
 */
package com.ralvizo.hejing.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.entity.User;
import com.ralvizo.hejing.fragment.HistoryDayCopyFragment;
import com.ralvizo.hejing.measure.MeasureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DayHistoryTest extends HistoryTestBase {

    /**
     * Counts the items in a RecyclerView's adapter, which is one per bar.
     */
    private static int bars(View page, int id) {
        return ((RecyclerView) page.findViewById(id)).getAdapter().getItemCount();
    }

    @Test
    public void theDaysGroupsBecomeBarsAndATappedGroupShowsItsReadings() throws Exception {
        User user = loginAs("13100131000");
        // Groupid 1000 holds three readings between 10:00 and 10:07, and groupid 2000 holds one
        // reading at 11:00.
        upload(user,
                record(today(10, 0), 300, 100, 1000),
                record(today(10, 5), 600, 200, 1000),
                record(today(10, 7), 720, 900, 1000),
                record(today(11, 0), 300, 300, 2000));
        Fragment day = shown(view(historyTab(), 1));
        View page = day.getView();
        await(() -> bars(page, R.id.dayup_rc) == 2);

        // groups: (100 + 200) / 2 = 150 and 300; 10:07 is within 5 minutes of 10:05 and dropped
        assertEquals("300", text(page, R.id.number1_tv));
        // The axis labels count down in fifths of the top value 300: 4/5 is 240, 3/5 is 180 and
        // 2/5 is 120.
        assertEquals("240", text(page, R.id.number2_tv));
        assertEquals("180", text(page, R.id.number3_tv));
        assertEquals("120", text(page, R.id.number4_tv));
        // At first the lower chart shows the 11:00 group: a single bar whose average is 300.
        assertEquals(1, bars(page, R.id.daybo_rc));
        assertEquals("平均剂量率：300.00(nSv/h)", text(page, R.id.bar_msg2));
        assertEquals(View.VISIBLE, page.findViewById(R.id.bottomViewRoot).getVisibility());

        RecyclerView groups = page.findViewById(R.id.dayup_rc);
        // The RecyclerView has to be measured and laid out by hand. Until it is laid out, it makes
        // no view holders, and findViewHolderForAdapterPosition would return null.
        groups.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        groups.layout(0, 0, 1000, 400);
        View bar = groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_tv);
        assertTrue(bar.getWidth() > 0 && bar.getHeight() > 0);
        // Tapping the 10:00 bar puts its two kept readings into the lower chart. Their average is
        // 150, and the axis counts down from 200, so 4/5 of it is 160.
        groups.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertEquals(2, bars(page, R.id.daybo_rc));
        assertEquals("平均剂量率：150.00(nSv/h)", text(page, R.id.bar_msg2));
        assertEquals("200", text(page, R.id.numberb1_tv));
        assertEquals("160", text(page, R.id.numberb2_tv));

        // what the server sent is kept on the phone, marked uploaded
        assertEquals(4, MeasureManager.getInstance().queryByTimeRange(today(0, 0), today(23, 59), 0).size());
        assertEquals(0, MeasureManager.getInstance().queryNotUploaded(user.getUserId()).size());
    }

    @Test
    public void withoutANetworkTheDayComesFromThePhone() throws Exception {
        User user = loginAs("13100131000");
        // Two readings saved only on the phone, 50 and 70, in the same group, so the day shows one
        // bar of (50 + 70) / 2 = 60.
        MeasureManager.getInstance().save(new com.ralvizo.hejing.entity.Measure(null, today(9, 0), 300, 50, 1, "室内", user.getUserId(), false, 7L));
        MeasureManager.getInstance().save(new com.ralvizo.hejing.entity.Measure(null, today(9, 5), 600, 70, 1, "室内", user.getUserId(), false, 7L));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the phone as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        View page = shown(view(historyTab(), 1)).getView();
        await(() -> bars(page, R.id.dayup_rc) == 1);
        assertEquals("60", text(page, R.id.number1_tv));
        assertEquals("平均剂量率：60.00(nSv/h)", text(page, R.id.bar_msg2));
    }

    @Test
    public void aFailedRequestFallsBackToThePhone() throws Exception {
        loginAs("13100131000");
        MeasureManager.getInstance().save(new com.ralvizo.hejing.entity.Measure(null, today(9, 0), 300, 80, 1, "室内", 1, true, 7L));
        // With the server stopped the request fails, and the saved reading of 80 must still
        // appear.
        server.stop();
        View page = shown(view(historyTab(), 1)).getView();
        await(() -> bars(page, R.id.dayup_rc) == 1);
        assertEquals("80", text(page, R.id.number1_tv));
    }

    @Test
    public void aDayOfOnlyZeroReadingsShowsNoGroup() throws Exception {
        User user = loginAs("13100131001");
        upload(user, record(today(8, 0), 300, 0, 5));
        View page = shown(view(historyTab(), 1)).getView();
        // The test waits until the history request has actually been made; otherwise an empty
        // chart would pass before the answer arrived.
        await(() -> server.requests().stream().anyMatch(request -> request.startsWith("data/hiscpdatas?")));
        settle();
        assertEquals(0, bars(page, R.id.dayup_rc));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.bottomViewRoot).getVisibility());
    }

    @Test
    public void anAnswerWithoutAResultShowsAnEmptyDay() throws Exception {
        loginAs("13100131002");
        // Every request is answered with an empty JSON object, so the reply has no result in it.
        answerEverythingWith("{}");
        View page = shown(view(historyTab(), 1)).getView();
        settle();
        assertEquals(0, bars(page, R.id.dayup_rc));
    }

    @Test
    public void theMonthModeWithoutTheServerShowsTheMonthFromThePhone() throws Exception {
        User user = loginAs("13100131003");
        MeasureManager.getInstance().save(new com.ralvizo.hejing.entity.Measure(null, today(9, 0), 300, 80, 1, "室内", user.getUserId(), true, 7L));
        server.stop();
        // Mode 0 is the month view, hosted on its own outside the history tab.
        HistoryDayCopyFragment month = HistoryDayCopyFragment.newInstance(0, System.currentTimeMillis());
        host(month);
        await(() -> bars(month.getView(), R.id.dayup_rc) == 1);
        assertEquals("80", text(month.getView(), R.id.number1_tv));
    }
}
