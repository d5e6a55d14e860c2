/*
 * Shared setup for device tests. Before each test, system properties name the simulated detector,
 * its address and a dose of 120, and the default Bluetooth adapter is enabled. Helpers store the
 * detector's address, start MainActivity, read the page in the pager's slot 0, advance the main
 * looper by simulated seconds, start a measurement in a picked scene, and fetch today's records
 * for a user from the test server. measurePage sets main, which devicePage needs, so subclasses
 * usually call it first and then startIn.
 */
package com.ralvizo.hejing.device;

import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;

import com.ralvizo.hejing.AppTestBase;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.activity.MainActivity;
import com.ralvizo.hejing.adapter.FragmentStateListAdapter;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.entity.User;
import com.ralvizo.hejing.fragment.MeasureFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * A phone with Bluetooth on and the simulated detector in range (README: its settings).
 */
public abstract class DeviceTestBase extends AppTestBase {
    /**
     * The simulator's address. rememberDetector stores this same value, and tests compare it
     * against stored and uploaded MACs.
     */
    protected static final String DETECTOR = "C0:FF:EE:00:00:01";
    /**
     * Set by startMain. devicePage reads it and fails with NullPointerException if startMain has
     * not run.
     */
    protected MainActivity main;

    @Before
    public void detectorInRange() {
        // The properties must be set before any activity is built, because the search reads them.
        System.setProperty("hejing.detector.name", "HeJing-Sim");
        System.setProperty("hejing.detector.address", DETECTOR);
        System.setProperty("hejing.detector.dose", "120");
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    /**
     * Name and dose are cleared because tests change them. The address is the same constant in
     * every test, so it is left set.
     */
    @After
    public void detectorSettingsBack() {
        System.clearProperty("hejing.detector.name");
        System.clearProperty("hejing.detector.dose");
    }

    /**
     * Storing the MAC makes MainActivity go straight to measuring on start instead of searching.
     */
    protected void rememberDetector() {
        PreferenceStore.getInstance().setDeviceMac(RuntimeEnvironment.getApplication(), DETECTOR);
    }

    protected MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    /**
     * Tests swap pages in slot 0 through switchFragment(0, ...), so reading item 0 gives the page
     * currently shown there.
     */
    protected Fragment devicePage() {
        ViewPager pager = main.findViewById(R.id.viewpager);
        return ((FragmentStateListAdapter) pager.getAdapter()).getItem(0);
    }

    /**
     * The app's timers move forward only through this call. For example, idle(300) runs everything
     * scheduled within 300 simulated seconds.
     */
    protected static void idle(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /**
     * The order matters: the detector must be remembered before start, and two seconds are needed
     * for the connection to settle on the measure page. If any step fails, the assertion stops the
     * test here.
     */
    protected View measurePage() {
        rememberDetector();
        startMain();
        idle(2);
        assertTrue(devicePage() instanceof MeasureFragment);
        return devicePage().getView();
    }

    /**
     * Throws ClassCastException if the id does not belong to a TextView.
     */
    protected static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Start, then pick the scene at the given row of the picker.
     */
    protected static void startIn(View page, int scene) {
        // The start button opens the scene picker, which is the latest dialog. The click selects
        // the row, and two idle seconds let measuring begin.
        page.findViewById(R.id.start).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(null, scene, scene);
        idle(2);
    }

    protected JsonArray serverRecords(User user) throws Exception {
        // The date uses the default time zone and today's date. The query asks for type 1 records
        // of the given user.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The server wraps the list as data.result.
        return call("GET", "data/hiscpdatas?date=" + today + "&type=1&userid=" + user.getUserId(), null)
                .getAsJsonObject("data").getAsJsonArray("result");
    }

}
