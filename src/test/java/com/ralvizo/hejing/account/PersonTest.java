/*
 * Tests the person page, the fourth page of MainActivity's pager, which personPage reaches through
 * a freshly built MainActivity. nextActivity consumes the application's next started intent. The
 * cases cover logged-out entries routing to login, a logged-in page that shows the server's user
 * and uploads a cropped avatar, leaving the page while a user request is in flight, the blur at
 * its edges, and a user id the server rejects.
 */
package com.ralvizo.hejing.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralvizo.hejing.AppTestBase;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.activity.AboutActivity;
import com.ralvizo.hejing.activity.LoginActivity;
import com.ralvizo.hejing.activity.MainActivity;
import com.ralvizo.hejing.adapter.FragmentStateListAdapter;
import com.ralvizo.hejing.ble.ImageBlur;
import com.ralvizo.hejing.ble.NamedValue;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.entity.Constant;
import com.ralvizo.hejing.entity.User;
import com.ralvizo.hejing.fragment.PersonFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class PersonTest extends AppTestBase {

    private Fragment personPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Index 3 is the person page. The tests call getView on it, so it relies on the fully
        // set-up MainActivity having created its view.
        return ((FragmentStateListAdapter) pager.getAdapter()).getItem(3);
    }

    private static String nextActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns null when nothing was started or the intent has no component, as with an
        // implicit intent.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void loggedOutEntriesOpenLoginButAboutOpens() {
        View page = personPage().getView();
        // With no user stored, each of these entries must start LoginActivity instead of its own
        // screen.
        for (int id : new int[]{R.id.head_person, R.id.name, R.id.set_person, R.id.faq_person, R.id.message_person, R.id.feed_person}) {
            page.findViewById(id).performClick();
            // Settling between clicks runs any posted work before the next intent is read.
            settle();
            assertEquals(LoginActivity.class.getName(), nextActivity());
        }
        page.findViewById(R.id.about_person).performClick();
        assertEquals(AboutActivity.class.getName(), nextActivity());
    }

    @Test
    public void loggedInShowsTheServersUserAndUploadsANewAvatar() throws Exception {
        User user = loginAs("13900139000");
        Fragment person = personPage();
        TextView name = person.getView().findViewById(R.id.name);
        await(() -> "13900139000".equals(name.getText().toString()));

        // pick, then crop: the gallery's and the crop screen's answers
        person.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The picked image is answered with a crop request wrapped in a chooser intent.
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The second result carries the cropped bitmap in the data extra, and that bitmap is what
        // gets uploaded.
        person.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        String icon = PreferenceStore.getInstance().getUser().getIcon();
        // The stored icon URL is the server's icons path followed by the user id and a dash.
        assertTrue(icon, icon.startsWith(server.baseUrl() + "icons/" + user.getUserId() + "-"));
        HttpURLConnection served = (HttpURLConnection) new URL(icon).openConnection();
        // Fetching the URL checks that the server kept the upload and serves it as a JPEG with a
        // non-empty body.
        assertEquals("image/jpeg", served.getContentType());
        assertTrue(served.getInputStream().readAllBytes().length > 0);
    }

    @Test
    public void leavingThePageBeforeTheUserArrivesLeavesItAlone() throws Exception {
        loginAs("13900139001");
        Fragment person = personPage();
        settle();
        // a login asks the server for the user again; the page is left before the answer
        EventBus.getDefault().post(new NamedValue(Constant.LOGIN_NOTIFY));
        ((MainActivity) person.getActivity()).switchFragment(3, new PersonFragment());
        settle();
    }

    @Test
    public void theBlurredHeaderKeepsTheEdgesOfEachRow() {
        Bitmap avatar = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 40; x++) {
                // The top five rows are red and the rest blue, so the last row lies far from the
                // red band.
                avatar.setPixel(x, y, y < 5 ? Color.RED : Color.BLUE);
            }
        }
        Bitmap[] blurred = new Bitmap[1];
        // blur hands its result to this handler as a BitmapDrawable, so await runs the main looper
        // until the message is handled.
        ImageBlur.blur(avatar, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                blurred[0] = ((BitmapDrawable) message.obj).getBitmap();
            }
        });
        await(() -> blurred[0] != null);
        // The outermost pixels of the last row keep their exact blue, so the blur does not pull
        // other colours in at the row ends.
        assertEquals(Color.BLUE, blurred[0].getPixel(0, 39));
        assertEquals(Color.BLUE, blurred[0].getPixel(39, 39));
    }

    @Test
    public void userInfoErrorShowsTheServersReason() throws Exception {
        User user = loginAs("13900139000");
        // Saving an id the server does not know makes the page's user request come back with the
        // server's error text.
        user.setUserId(999);
        PreferenceStore.getInstance().saveUser(user);
        personPage();
        await(() -> "获取用户信息失败,请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
