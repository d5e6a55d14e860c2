/*
 * Checks the list screens that load from the server: the FAQ and message lists after a login,
 * their error toasts, devices derived from uploaded measurements, and the about page. Lists fill
 * asynchronously, so each test calls await on the adapter count before reading rows with
 * firstLine. A test then clicks a row and builds the activity that click started, from the
 * captured intent.
 */
package com.ralvizo.hejing.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvizo.hejing.AppTestBase;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.activity.AboutActivity;
import com.ralvizo.hejing.activity.DeviceDescActivity;
import com.ralvizo.hejing.activity.FaqListActivity;
import com.ralvizo.hejing.activity.MsgDetailActivity;
import com.ralvizo.hejing.activity.MsgListActivity;
import com.ralvizo.hejing.activity.MyDevicesActivity;
import com.ralvizo.hejing.activity.WebViewActivity;
import com.ralvizo.hejing.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListsTest extends AppTestBase {

    /**
     * The row is built fresh from the adapter with no view to reuse, so it does not depend on the
     * ListView having been laid out. The row must contain android.R.id.text1.
     */
    private static String firstLine(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void faqRowsComeFromTheServerAndOpenTheirAnswer() throws Exception {
        loginAs("13500135000");
        FaqListActivity faq = Robolectric.buildActivity(FaqListActivity.class).setup().get();
        ListView list = faq.findViewById(R.id.listview);
        // The server's answer arrives from another thread, so the test waits until all three rows
        // are present.
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("如何开始测量？", firstLine(list, 0));

        // A null view is accepted; position and id 1 select the second row, whose answer is
        // checked below.
        list.performItemClick(null, 1, 1);
        Intent answer = shadowOf(faq).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("<p>绿色为安全，黄色略高，橙色需警惕，红色为危险。</p>", answer.getStringExtra("data"));
        // Building the web view with that intent checks that it starts without throwing.
        Robolectric.buildActivity(WebViewActivity.class, answer).setup();
    }

    @Test
    public void messageRowsComeFromTheServerAndOpenTheirContent() throws Exception {
        loginAs("13500135000");
        MsgListActivity messages = Robolectric.buildActivity(MsgListActivity.class).setup().get();
        ListView list = messages.findViewById(R.id.msg_list_lv);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("欢迎使用", firstLine(list, 0));

        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(messages).getNextStartedActivity();
        MsgDetailActivity shown = Robolectric.buildActivity(MsgDetailActivity.class, detail).setup().get();
        assertEquals("地图页可以按场景查看周边的测量数据。", ((TextView) shown.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void listErrorsShowTheirText() {
        Robolectric.buildActivity(MsgListActivity.class).setup();
        // No user is logged in, so the message list shows its error toast without any server
        // failure.
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // With the server stopped, the FAQ request fails to connect, which produces a different
        // toast.
        server.stop();
        Robolectric.buildActivity(FaqListActivity.class).setup();
        await(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myDevicesAreTheOnesTheUploadsName() throws Exception {
        User user = loginAs("13500135000");
        MyDevicesActivity none = Robolectric.buildActivity(MyDevicesActivity.class).setup().get();
        // A user with no uploads sees the empty view.
        await(() -> none.findViewById(R.id.none).getVisibility() == View.VISIBLE);

        JsonObject measure = new JsonObject();
        measure.addProperty("checkTime", 1700000000000L);
        measure.addProperty("continueTime", 300);
        measure.addProperty("cpValue", 120.5);
        measure.addProperty("mac", "C0:FF:EE:00:00:01");
        measure.addProperty("deviceName", "hejing-sim");
        measure.addProperty("deviceVersion", "HJ-100");
        // A device exists only through a measurement uploaded under the user's id. Its name, mac
        // and version come from this body.
        call("POST", "data/cpupload?userid=" + user.getUserId(), measure.toString());

        // A second screen is built because the first one already loaded its empty list.
        MyDevicesActivity devices = Robolectric.buildActivity(MyDevicesActivity.class).setup().get();
        ListView list = devices.findViewById(R.id.listview);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, devices.findViewById(R.id.none).getVisibility());
        assertEquals("hejing-sim", firstLine(list, 0));
        list.performItemClick(null, 0, 0);
        Intent desc = shadowOf(devices).getNextStartedActivity();
        // Clicking the row passes the device's mac and version to the description screen as
        // extras.
        assertEquals("C0:FF:EE:00:00:01", desc.getStringExtra("mac"));
        assertEquals("HJ-100", desc.getStringExtra("version"));
        DeviceDescActivity shown = Robolectric.buildActivity(DeviceDescActivity.class, desc).setup().get();
        assertEquals("设备名称：hejing-sim", ((TextView) shown.findViewById(R.id.name_tv)).getText().toString());
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("核辐射检测", ((TextView) about.findViewById(R.id.name)).getText().toString());
        assertEquals("版本 1.0.0", ((TextView) about.findViewById(R.id.message)).getText().toString());
    }
}
