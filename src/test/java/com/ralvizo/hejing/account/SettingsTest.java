/*
 * Checks the settings screen from start to finish: its first three list rows each open something,
 * and its exit button logs out. The first test taps rows 0 and 1 and compares the class of each
 * started activity. It expects row 2 to open the system application-details intent, then exits and
 * checks three things: the stored user is cleared, a NamedValue carrying Constant.USER_NOTIFY
 * reached this test's EventBus subscriber, and LoginActivity is started. The second test stops the
 * test server before exit and expects the failure toast, with the user kept.
 */
package com.ralvizo.hejing.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;

import com.ralvizo.hejing.AppTestBase;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.activity.LoginActivity;
import com.ralvizo.hejing.activity.MyDevicesActivity;
import com.ralvizo.hejing.activity.PersonDetailActivity;
import com.ralvizo.hejing.activity.SetActivity;
import com.ralvizo.hejing.ble.NamedValue;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.entity.Constant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {
    /**
     * Holds the value of each NamedValue delivered after register(this). Only the first test
     * registers, so in the second test this list stays empty.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(NamedValue value) {
        events.add(value.value);
    }

    @Test
    public void rowsOpenTheirScreensAndLogoutClearsTheUser() throws Exception {
        // A user must be stored before SetActivity starts, because clearing that user is what the
        // logout assertions check.
        loginAs("13700137000");
        // Registering happens before the activity is built, so no event posted during setup or
        // logout is missed.
        EventBus.getDefault().register(this);
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        ListView list = set.findViewById(R.id.listview);
        String[] expected = {PersonDetailActivity.class.getName(), MyDevicesActivity.class.getName()};
        // Each getNextStartedActivity call takes one intent off the queue. Row 0 is therefore
        // checked against expected[0] and row 1 against expected[1] without seeing each other's
        // intent.
        for (int row = 0; row < 2; row++) {
            list.performItemClick(null, row, row);
            assertEquals(expected[row], shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        }
        // Row 2 opens the system application-details page instead of an app screen. The test
        // checks its action and data URI rather than a class name.
        list.performItemClick(null, 2, 2);
        Intent cache = shadowOf(set).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, cache.getAction());
        // The URI is "package:" followed by the application id.
        assertEquals("package:com.ralvizo.hejing", cache.getData().toString());

        set.findViewById(R.id.exit).performClick();
        // The activity finishes only after the logout completes. All later assertions wait on
        // isFinishing.
        await(set::isFinishing);
        assertNull(PreferenceStore.getInstance().getUser());
        // The check uses contains rather than a size check, so other NamedValues posted along the
        // way do not break it.
        assertTrue(events.contains(Constant.USER_NOTIFY));
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutRefusedByTheServerKeepsTheUser() throws Exception {
        loginAs("13700137000");
        // The server is stopped before the screen is built, so the logout request has nothing to
        // reach and must take the failure path.
        server.stop();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.exit).performClick();
        await(() -> "退出  失败,网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // The stored phone still matches the login, which shows the failed logout left the user in
        // place.
        assertEquals("13700137000", PreferenceStore.getInstance().getUser().getPhone());
    }
}
