/*
 * Checks the update check MainActivity runs on start. With the hejing.server.data system property
 * naming a directory, the server serves versions.json from it. When the entry at index one is
 * newer, the test expects three things: BaseApplication.needUpdate is set, the store prompt is
 * shown, and MeasureFragment.start shows that same prompt again instead of measuring. Without the
 * property, the server's default data leaves the flag false and no dialog is created.
 */
package com.ralvizo.hejing.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.ralvizo.hejing.AppTestBase;
import com.ralvizo.hejing.BaseApplication;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.activity.MainActivity;
import com.ralvizo.hejing.fragment.MeasureFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends AppTestBase {

    /**
     * The property belongs to the whole process. Clearing it keeps the temporary directory from
     * being served to later tests.
     */
    @After
    public void dropData() {
        System.clearProperty("hejing.server.data");
    }

    /**
     * Reads the dialog's standard message view. A dialog without one makes this throw
     * NullPointerException.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newerVersionAtIndexOnePromptsAndMeasuringIsRefused() throws Exception {
        // The list has "1.0.0" at index 0 and "1.0.1" at index 1. The test name pins the check to
        // index 1.
        File data = Files.createTempDirectory("versions").toFile();
        Files.write(new File(data, "versions.json").toPath(),
                "[{\"version\":\"1.0.0\"},{\"version\":\"1.0.1\"}]".getBytes(StandardCharsets.UTF_8));
        // The property is set before MainActivity is built, so the check at startup reads this
        // file.
        System.setProperty("hejing.server.data", data.getPath());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // needUpdate is a static flag, so it can be polled without holding the activity.
        await(() -> BaseApplication.needUpdate);
        assertEquals("请到应用商店下载最新版", message(ShadowDialog.getLatestDialog()));
        // The first dialog is dismissed here. If start() showed nothing, getLatestDialog would
        // return this dismissed dialog and isShowing below would fail, so the assertion proves a
        // new dialog appeared.
        ShadowDialog.getLatestDialog().dismiss();

        MeasureFragment measure = new MeasureFragment();
        // The fragment is put in slot 0 and settled so its view exists before start() runs.
        main.switchFragment(0, measure);
        settle();
        measure.start();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertEquals("请到应用商店下载最新版", message(refused));
    }

    @Test
    public void sameVersionAtIndexOneShowsNothing() {
        // No property is set, so the server answers with its default versions.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertFalse(BaseApplication.needUpdate);
        // Null means no dialog was created at all during startup.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
