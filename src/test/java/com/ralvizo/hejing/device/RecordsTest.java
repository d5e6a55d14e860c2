/*
 * Checks how records that could not be sent are kept and sent later. When the server is
 * unreachable, the record stays unsent locally. Stopping then starts UploadHistoryIntentService,
 * which sends the record with the coordinates and MAC and stores the server's id locally, marking
 * it uploaded. A reply that is not a list leaves records unsent. Leaving the measure page and
 * reconnecting resumes measuring and sends both 300-second blocks.
 */
package com.ralvizo.hejing.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.gson.JsonArray;
import com.ralvizo.hejing.BaseApplication;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.entity.Measure;
import com.ralvizo.hejing.entity.User;
import com.ralvizo.hejing.fragment.EqupmentSearchFragment;
import com.ralvizo.hejing.fragment.MeasureFragment;
import com.ralvizo.hejing.measure.MeasureManager;
import com.ralvizo.hejing.net.ApiClient;
import com.ralvizo.hejing.service.UploadHistoryIntentService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends DeviceTestBase {

    /**
     * The coordinates are static fields, so they are reset to keep them from reaching later tests.
     */
    @After
    public void noFix() {
        BaseApplication.longitude = null;
        BaseApplication.latitude = null;
    }

    /**
     * Returns every local record of every user, because the whole range is queried.
     */
    private static List<Measure> local() {
        return MeasureManager.getInstance().queryByTimeRange(0, Long.MAX_VALUE, 0);
    }

    @Test
    public void aRecordThatCouldNotBeSentIsKeptUntilTheHistoryServiceSendsIt() throws Exception {
        User user = loginAs("13200132000");
        View page = measurePage();
        startIn(page, 0);
        // Loopback port 9 is unreachable here, so the first 300-second block cannot be sent and is
        // stored as unsent.
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:9/");
        idle(300);
        await(() -> MeasureManager.getInstance().queryNotUploaded(user.getUserId()).size() == 1);
        assertEquals(300, MeasureManager.getInstance().queryNotUploaded(user.getUserId()).get(0).getContinueTime().intValue());

        // The real server and the coordinates are set before stopping, so the history upload can
        // reach the server and send the location.
        System.setProperty(ApiClient.SERVER_PROPERTY, server.baseUrl());
        BaseApplication.longitude = "116.39";
        BaseApplication.latitude = "39.9";
        page.findViewById(R.id.start).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Started services are read in order, and others are skipped until the history service is
        // found. If it was never started, upload becomes null and the loop throws.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!UploadHistoryIntentService.class.getName().equals(upload.getComponent().getClassName())) {
            upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Robolectric only records started services and does not run them, so the test runs the
        // intent itself.
        Robolectric.buildIntentService(UploadHistoryIntentService.class, upload).handleIntent();

        await(() -> serverRecords(user).size() == 1);
        // One local record with none unsent shows the record was updated in place, not saved a
        // second time.
        await(() -> MeasureManager.getInstance().queryNotUploaded(user.getUserId()).isEmpty() && local().size() == 1);
        JsonArray records = serverRecords(user);
        assertEquals(116.39, records.get(0).getAsJsonObject().get("longitude").getAsDouble(), 1e-9);
        assertEquals(DETECTOR, records.get(0).getAsJsonObject().get("mac").getAsString());
        // After the upload, the local id equals the id the server assigned.
        assertEquals(records.get(0).getAsJsonObject().get("id").getAsLong(), local().get(0).getId().longValue());
        assertTrue(local().get(0).getIsUpload());
    }

    @Test
    public void aReplyThatIsNoListKeepsTheRecordsToSendAgain() throws Exception {
        User user = loginAs("13200132001");
        // An unsent record for this user, in group 1, placed directly into the store.
        MeasureManager.getInstance().save(new Measure(null, System.currentTimeMillis(), 300, 120.0, 1, "室内", user.getUserId(), false, 1L));
        BaseApplication.longitude = "116.39";
        BaseApplication.latitude = "39.9";
        // Every server reply becomes "{}", an object with no result list.
        answerEverythingWith("{}");
        MeasureManager.getInstance().uploadHistory("HeJing-Sim", DETECTOR);
        settle();
        // The record stays unsent, so a later upload will try it again.
        assertEquals(1, MeasureManager.getInstance().queryNotUploaded(user.getUserId()).size());
    }

    @Test
    public void reconnectingResumesAndSendsTheCachedRecordsTogether() throws Exception {
        User user = loginAs("13200132000");
        View page = measurePage();
        startIn(page, 0);
        // The page is left while measuring. 700 simulated seconds cover two 300-second blocks.
        main.switchFragment(0, new EqupmentSearchFragment());
        idle(700);

        // Two more seconds let the page return to measuring, still running.
        idle(2);
        assertTrue(devicePage() instanceof MeasureFragment);
        View resumed = devicePage().getView();
        assertEquals("点击停止", text(resumed, R.id.start));
        // Both blocks arrive, with continue times of 300 and 600.
        await(() -> serverRecords(user).size() == 2);
        JsonArray records = serverRecords(user);
        assertEquals(300, records.get(0).getAsJsonObject().get("continueTime").getAsInt());
        assertEquals(600, records.get(1).getAsJsonObject().get("continueTime").getAsInt());
        await(() -> local().size() == 2);
        // Both local copies are marked uploaded once the server has them.
        assertTrue(local().get(0).getIsUpload() && local().get(1).getIsUpload());
    }
}
