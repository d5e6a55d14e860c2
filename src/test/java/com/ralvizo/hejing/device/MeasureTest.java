/*
 * Drives MeasureFragment against the simulated detector at 120 nSv/h. It covers the live display
 * and its thresholds, an upload after 300 simulated seconds, stopping with or without a
 * confirmation, a typed scene, the gauge's drawing, leaving just after connecting, and the device
 * row that leads to DeviceDetailActivity and then the device list. Time moves only through idle,
 * and uploads are checked by reading the server back through serverRecords.
 */
package com.ralvizo.hejing.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.activity.DeviceDetailActivity;
import com.ralvizo.hejing.ble.BleManager;
import com.ralvizo.hejing.entity.User;
import com.ralvizo.hejing.fragment.DeviceListFragment;
import com.ralvizo.hejing.fragment.EqupmentSearchFragment;
import com.ralvizo.hejing.fragment.MeasureFragment;
import com.ralvizo.hejing.view.CustomDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class MeasureTest extends DeviceTestBase {

    @Test
    public void measuringShowsTheLiveDoseUploadsEach300sRecordAndShowsTheResult() throws Exception {
        // The login comes first, so uploads carry this user's id and serverRecords queries the
        // same user.
        User user = loginAs("13300133000");
        View page = measurePage();
        assertEquals("开始测量", text(page, R.id.start));

        // Scene row 1 is picked. The uploaded record's envname, asserted below, is the label of
        // that row.
        startIn(page, 1);
        assertEquals("点击停止", text(page, R.id.start));
        // A dose of 120 splits into "120" and "00". With this dose the offset reads ±12.00 and the
        // bar is green.
        assertEquals("120", text(page, R.id.left_num));
        assertEquals("00", text(page, R.id.right_num));
        assertEquals("nSv/h", text(page, R.id.svh));
        assertEquals("±12.00", text(page, R.id.offset));
        assertEquals("安全", text(page, R.id.safe));
        assertEquals(page.getResources().getColor(R.color.green), ((ColorDrawable) page.findViewById(R.id.bg).getBackground()).getColor());

        // 300 simulated seconds complete one block. The upload is checked on the server through
        // await rather than right after idle.
        idle(300);
        await(() -> serverRecords(user).size() == 1);
        JsonArray records = serverRecords(user);
        assertEquals(300, records.get(0).getAsJsonObject().get("continueTime").getAsInt());
        assertEquals(120.0, records.get(0).getAsJsonObject().get("cpValue").getAsDouble(), 0.001);
        assertEquals("飞行", records.get(0).getAsJsonObject().get("envname").getAsString());
        // The device version comes from the simulated detector, not from the page.
        assertEquals("HJ-100", records.get(0).getAsJsonObject().get("deviceVersion").getAsString());

        // Stopping after 300 s may or may not ask first. The if clicks the positive button only
        // when the latest dialog is an AlertDialog with a message and that button, so both cases
        // reach the result check.
        page.findViewById(R.id.start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE) != null
                && dialog.findViewById(android.R.id.message) != null) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        idle(1);
        assertEquals("开始测量", text(page, R.id.start));
        // The result dialog is identified by its title view, R.id.alertTitle.
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertEquals("测量结果(nSv/h)", ((TextView) result.findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void doseDisplayFollowsItsThresholds() {
        View page = measurePage();
        startIn(page, 0);
        // Each row reads: dose property, expected whole part, two decimals, unit, label. For
        // example, 45.06 shows as "45" and "06", 1234.56 nSv/h becomes 1.23 uSv/h, and 2500000
        // nSv/h becomes 2.50 mSv/h. The label changes between 180 and 240.5, between 240.5 and
        // 350, and between 350 and 620.
        String[][] cases = {
                // dose in nSv/h, number, decimals, unit, label, bar colour
                {"180", "180", "00", "nSv/h", "安全"},
                {"45.06", "45", "06", "nSv/h", "安全"},
                {"240.5", "240", "50", "nSv/h", "略高"},
                {"350", "350", "00", "nSv/h", "警惕"},
                {"620", "620", "00", "nSv/h", "危险"},
                {"1234.56", "1", "23", "uSv/h", "危险"},
                {"2500000", "2", "50", "mSv/h", "危险"},
        };
        for (String[] c : cases) {
            // Changing the property and idling one second must be enough for the page to show the
            // new dose, as the assertions require.
            System.setProperty("hejing.detector.dose", c[0]);
            idle(1);
            // The dose is passed as the failure message, so a failing case names its row.
            assertEquals(c[0], c[1], text(page, R.id.left_num));
            assertEquals(c[0], c[2], text(page, R.id.right_num));
            assertEquals(c[0], c[3], text(page, R.id.svh));
            assertEquals(c[0], c[4], text(page, R.id.safe));
        }
    }

    @Test
    public void theGaugeDrawsTheDotsOfItsUnsweptPartAtAnOddSweep() {
        CustomDashboard dashboard = measurePage().findViewById(R.id.dashboard);
        // Layout gives the view a 400 by 400 size before it draws onto a bitmap of the same size.
        dashboard.layout(0, 0, 400, 400);
        dashboard.setArc(1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        dashboard.draw(canvas);
        // With arc 1, the test expects exactly 48 drawCircle calls on the canvas.
        assertEquals(48, shadowOf(canvas).getCirclePaintHistoryCount());
    }

    @Test
    public void leavingWithinHalfASecondOfConnectingRunsNothingOfThePageAfterwards() {
        rememberDetector();
        // The field is written directly to force a fresh connection when the activity starts.
        BleManager.getInstance().connectionState = BluetoothProfile.STATE_DISCONNECTED;
        startMain();
        // Polls in 50 ms steps, at most 100 times (5 simulated seconds), stopping as soon as the
        // state is connected.
        for (int i = 0; i < 100 && BleManager.getInstance().connectionState != BluetoothProfile.STATE_CONNECTED; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Just after connecting, the device name still shows the connecting label.
        assertEquals("连接中...", text(devicePage().getView(), R.id.device_name));
        // The page is swapped and the looper run for two seconds. No assertion follows, so the
        // test fails only if the old page's pending work throws.
        main.switchFragment(0, new EqupmentSearchFragment());
        idle(2);
    }

    @Test
    public void stoppingUnder300sAsksFirst() {
        View page = measurePage();
        // Scene row 2 is picked. Only the two seconds from startIn pass, far under 300 s.
        startIn(page, 2);
        page.findViewById(R.id.start).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation shows R.string.stop_msg, and measuring continues until the user
        // confirms.
        assertEquals(page.getResources().getString(R.string.stop_msg),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        assertEquals("点击停止", text(page, R.id.start));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals("开始测量", text(page, R.id.start));
        // After a confirmed stop, the whole-part field shows "_".
        assertEquals("_", text(page, R.id.left_num));
    }

    @Test
    public void aTypedSceneAfterAStopMeasuresAndUploads() throws Exception {
        User user = loginAs("13300133001");
        View page = measurePage();
        // The first measurement is stopped through its confirmation, so the second start below
        // begins from the stopped state.
        startIn(page, 0);
        page.findViewById(R.id.start).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);

        page.findViewById(R.id.start).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The last row of the picker is the typed-scene entry. Picking it opens a second dialog
        // with a text field.
        int other = picker.getListView().getAdapter().getCount() - 1;
        picker.getListView().performItemClick(null, other, other);
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        // The EditText has no known id, so findEdit searches the input dialog's decor view for it.
        findEdit(input.getWindow().getDecorView()).setText("地铁");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(2);
        assertEquals("点击停止", text(page, R.id.start));
        assertEquals("120", text(page, R.id.left_num));

        // the typed scene starts a new group at the time it was typed, as a picked scene does
        long typedAt = System.currentTimeMillis();
        idle(300);
        await(() -> serverRecords(user).size() == 1);
        com.google.gson.JsonObject record = serverRecords(user).get(0).getAsJsonObject();
        assertEquals("地铁", record.get("envname").getAsString());
        // A typed scene is uploaded with envid 6 and the typed text as envname.
        assertEquals(6, record.get("envid").getAsInt());
        // The check time must be within 5 s of 300 s after the scene was typed.
        assertEquals(typedAt + 300_000, record.get("checkTime").getAsLong(), 5_000);
    }

    /**
     * Searches depth first and returns the first EditText found, or null if the tree has none.
     */
    private static TextView findEdit(View view) {
        if (view instanceof android.widget.EditText) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theDeviceRowOpensBatteryAndTemperatureAndSwitchesToTheList() {
        View page = measurePage();
        startIn(page, 0);
        // Tapping the device row opens DeviceDetailActivity with the simulator's energy (80) and
        // temperature (25) as extras.
        page.findViewById(R.id.name_lay).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(80, detail.getIntExtra("energy", 0));
        assertEquals(25, detail.getIntExtra("temperature", 0));

        // The captured intent builds the detail screen, so it shows those same extras.
        DeviceDetailActivity screen = Robolectric.buildActivity(DeviceDetailActivity.class, detail).setup().get();
        assertEquals("电量：80%", ((TextView) screen.findViewById(R.id.energy)).getText().toString());
        // switch_device finishes the detail screen. Twelve seconds of search then bring up the
        // list of found detectors in slot 0.
        screen.findViewById(R.id.switch_device).performClick();
        assertTrue(screen.isFinishing());
        idle(12);
        assertTrue(devicePage() instanceof DeviceListFragment);
        View list = devicePage().getView();
        // One detector is listed. The back arrow is visible because the list was reached from
        // measuring.
        assertEquals(1, ((ListView) list.findViewById(R.id.listview_device)).getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.back_iv).getVisibility());
        list.findViewById(R.id.back_iv).performClick();
        assertTrue(devicePage() instanceof MeasureFragment);
    }
}
