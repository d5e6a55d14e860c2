/*
 * Shared helpers for the history tests. They build records in the server's upload format and post
 * them as one batch, open the history tab on the third page of the main pager, and step through
 * its nested pagers to the month or day view and the page that view shows now. The view and shown
 * helpers both need the fragments' views to exist, which building the activity with setup()
 * provides.
 */
package com.ralvizo.hejing.history;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvizo.hejing.AppTestBase;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.activity.MainActivity;
import com.ralvizo.hejing.adapter.FragmentListPagerAdapter;
import com.ralvizo.hejing.adapter.FragmentStateListAdapter;
import com.ralvizo.hejing.entity.User;

import org.robolectric.Robolectric;

import java.util.Calendar;

/**
 * The history tab of the main screen, with records of the user at the server.
 */
public abstract class HistoryTestBase extends AppTestBase {
    /**
     * Holds the activity built by historyTab.
     */
    protected MainActivity main;

    /**
     * Today's date at the given hour and minute, with seconds and milliseconds cleared so times
     * can be compared exactly. For example, today(10, 5) minus today(10, 0) is 300000 ms.
     */
    protected static long today(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * A record in the upload format, always in the scene 室内. Unlike the map points, it carries no
     * coordinates.
     */
    protected static JsonObject record(long checkTime, int continueTime, double cpValue, long groupid) {
        JsonObject record = new JsonObject();
        record.addProperty("checkTime", checkTime);
        record.addProperty("continueTime", continueTime);
        record.addProperty("cpValue", cpValue);
        record.addProperty("envname", "室内");
        record.addProperty("groupid", groupid);
        return record;
    }

    protected void upload(User user, JsonObject... records) throws Exception {
        JsonArray list = new JsonArray();
        for (JsonObject record : records) {
            list.add(record);
        }
        // All the records are posted in a single request as one JSON array.
        call("POST", "data/multiupload?userid=" + user.getUserId(), list.toString());
    }

    protected Fragment historyTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The history tab is item 2 of the main pager's adapter.
        return ((FragmentStateListAdapter) pager.getAdapter()).getItem(2);
    }

    /**
     * Shows a fragment alone in a main screen of its own.
     */
    protected static void host(Fragment fragment) {
        // commitNow adds the fragment at once, so its view exists as soon as this method returns.
        Robolectric.buildActivity(MainActivity.class).setup().get().getSupportFragmentManager()
                .beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /**
     * The month (0) or day (1) view of the history tab.
     */
    protected static Fragment view(Fragment history, int which) {
        ViewPager pager = history.getView().findViewById(R.id.viewpager);
        return ((FragmentStateListAdapter) pager.getAdapter()).getItem(which);
    }

    /**
     * The page a view shows now.
     */
    protected static Fragment shown(Fragment view) {
        ViewPager pager = view.getView().findViewById(R.id.viewpager);
        // The inner pager uses FragmentListPagerAdapter, not the outer pager's
        // FragmentStateListAdapter. Its current item is the page on screen.
        return ((FragmentListPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
