/*
 * Tests EditeActivity, the text editor opened from the profile detail rows and the feedback entry.
 * edit builds it with the intent the caller started, types the text and presses send. The tests
 * check that a nickname reaches both the stored user and the server and appears when the detail
 * screen resumes, that bad input is refused before sending, and that feedback arrives at the
 * server with the user's phone.
 */
package com.ralvizo.hejing.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvizo.hejing.AppTestBase;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.activity.EditeActivity;
import com.ralvizo.hejing.activity.MainActivity;
import com.ralvizo.hejing.activity.PersonDetailActivity;
import com.ralvizo.hejing.adapter.FragmentStateListAdapter;
import com.ralvizo.hejing.ble.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

    /**
     * Returns without waiting, so callers use await or settle for the answer.
     */
    private EditeActivity edit(Intent intent, String text) {
        EditeActivity edit = Robolectric.buildActivity(EditeActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.edit)).setText(text);
        edit.findViewById(R.id.send).performClick();
        return edit;
    }

    @Test
    public void editedNicknameReachesTheServerTheStoredUserAndTheDetailRow() throws Exception {
        loginAs("13600136000");
        ActivityController<PersonDetailActivity> detail = Robolectric.buildActivity(PersonDetailActivity.class).setup();
        detail.get().findViewById(R.id.nick).performClick();
        Intent intent = shadowOf(detail.get()).getNextStartedActivity();
        // The detail screen is stopped while the editor runs and resumed afterwards, which checks
        // that it rereads the user when it comes back.
        detail.pause().stop();

        EditeActivity edit = edit(intent, "小明");
        await(edit::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小明", PreferenceStore.getInstance().getUser().getNickname());
        int userId = PreferenceStore.getInstance().getUser().getUserId();
        // Querying the server directly confirms the nickname was saved there, not only in
        // preferences.
        assertEquals("小明", call("GET", "user/info?userid=" + userId, null).getAsJsonObject("data").get("nickname").getAsString());

        detail.start().resume();
        assertEquals("小明", ((TextView) detail.get().findViewById(R.id.nick_tv)).getText().toString());
    }

    @Test
    public void malformedEmailAndEmptyTextAreRefusedBeforeSending() throws Exception {
        loginAs("13600136000");
        PersonDetailActivity detail = Robolectric.buildActivity(PersonDetailActivity.class).setup().get();
        detail.findViewById(R.id.email).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();

        // An address with nothing after the at sign fails the format check.
        EditeActivity email = edit(intent, "someone@");
        settle();
        assertEquals("请输入正确的邮箱格式!", ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());
        // The same intent opens a second editor, and text made only of spaces counts as empty.
        EditeActivity empty = edit(intent, "   ");
        settle();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        // Neither refused input changed the stored user's email, which is still null.
        assertEquals(null, PreferenceStore.getInstance().getUser().getEmail());
    }

    @Test
    public void feedbackReachesTheServerWithThePhone() throws Exception {
        loginAs("13600136000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment person = ((FragmentStateListAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(3);
        // The test waits until the page shows the phone, so the user has loaded before feedback is
        // opened.
        await(() -> "13600136000".equals(((TextView) person.getView().findViewById(R.id.name)).getText().toString()));
        person.getView().findViewById(R.id.feed_person).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();

        EditeActivity edit = edit(intent, "希望增加夜间模式");
        await(edit::isFinishing);
        assertEquals("感谢您的建议,希望下一个版本能给您更好的体验。", ShadowToast.getTextOfLatestToast());
        // server.feedback returns the bodies the server received, so exactly one entry means one
        // send.
        List<JsonObject> received = server.feedback();
        assertEquals(1, received.size());
        assertEquals("希望增加夜间模式", received.get(0).get("content").getAsString());
        assertEquals("13600136000", received.get(0).get("phone").getAsString());
        // The send button is enabled again after a successful send.
        assertTrue(edit.findViewById(R.id.send).isEnabled());
    }
}
