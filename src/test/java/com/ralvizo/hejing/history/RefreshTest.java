/*
 * Checks that the history tab's day page reloads today's readings from the server twice: when a
 * login is announced on the EventBus, and again when the tab at index 2 is entered.
 */
package com.ralvizo.hejing.history;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.ble.NamedValue;
import com.ralvizo.hejing.entity.Constant;
import com.ralvizo.hejing.entity.User;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest extends HistoryTestBase {

    /**
     * The number of groups the day list shows, taken from its RecyclerView's adapter.
     */
    private static int groups(View page) {
        return ((RecyclerView) page.findViewById(R.id.dayup_rc)).getAdapter().getItemCount();
    }

    @Test
    public void loggingInAndEnteringTheTabReloadToday() throws Exception {
        View page = shown(view(historyTab(), 1)).getView();
        settle();
        // No user is logged in yet, so the page starts with no group.
        assertEquals(0, groups(page));

        User user = loginAs("13000130001");
        upload(user, record(today(8, 0), 300, 120, 5));
        EventBus.getDefault().post(new NamedValue(Constant.LOGIN_NOTIFY));
        await(() -> groups(page) == 1);

        // This second reading only appears once entering the tab reloads today.
        upload(user, record(today(9, 0), 300, 130, 6));
        ((TabLayout) main.findViewById(R.id.tableLayout)).getTabAt(2).select();
        await(() -> groups(page) == 2);
    }
}
