/*
 * Exercises LoginActivity against the test server. open builds the activity and types a phone
 * number. Captcha codes are read back from the server's console output through lastCaptcha. The
 * tests cover a successful login that changes the map page of a MainActivity already open, a
 * malformed number refused before any request, and a wrong code and a stopped server, both of
 * which leave the captcha button usable again.
 */
package com.ralvizo.hejing.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;

import com.ralvizo.hejing.AppTestBase;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.activity.LoginActivity;
import com.ralvizo.hejing.activity.MainActivity;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.fragment.MapFragment;
import com.ralvizo.hejing.fragment.MapLoginFragment;
import com.ralvizo.hejing.adapter.FragmentStateListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    private LoginActivity open(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        return login;
    }

    @Test
    public void captchaLoginStoresTheUserAndTurnsTheMapPageIntoTheMap() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Before login, the second pager page is the map's login prompt.
        assertTrue(((FragmentStateListAdapter) pager.getAdapter()).getItem(1) instanceof MapLoginFragment);

        LoginActivity login = open("13800138000");
        Button getCaptcha = login.findViewById(R.id.get_captcha);
        getCaptcha.performClick();
        // The code shows up in the console only after the server has handled the request.
        await(() -> lastCaptcha("13800138000") != null);
        // One more second of looper time moves the countdown label into the range 50s to 59s,
        // which the regex accepts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(getCaptcha.getText().toString().matches("5\\ds"));
        assertFalse(getCaptcha.isClickable());

        ((EditText) login.findViewById(R.id.captcha)).setText(lastCaptcha("13800138000"));
        login.findViewById(R.id.login).performClick();
        // The activity finishes once the login answer has been handled.
        await(login::isFinishing);

        assertEquals("13800138000", PreferenceStore.getInstance().getUser().getPhone());
        assertTrue(PreferenceStore.getInstance().getUser().getUserId() > 0);
        // The pager of the MainActivity built before the login now holds MapFragment, so the open
        // screen picked up the login without being rebuilt.
        assertTrue(((FragmentStateListAdapter) pager.getAdapter()).getItem(1) instanceof MapFragment);
    }

    @Test
    public void malformedPhoneSendsNothing() {
        // This number has ten digits, one fewer than the numbers that succeed.
        open("1380013800").findViewById(R.id.get_captcha).performClick();
        settle();
        assertEquals("请检查输入是否为空或者格式不对", ShadowToast.getTextOfLatestToast());
        // An empty console shows that no request reached the server.
        assertEquals("", console.toString());
    }

    @Test
    public void wrongCaptchaFailsStoresNothingAndUnlocksTheCaptchaButton() {
        LoginActivity login = open("13800138000");
        Button getCaptcha = login.findViewById(R.id.get_captcha);
        getCaptcha.performClick();
        await(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong code is a six-digit value chosen so it always differs from the real one.
        String wrong = lastCaptcha("13800138000").equals("000000") ? "000001" : "000000";
        ((EditText) login.findViewById(R.id.captcha)).setText(wrong);
        login.findViewById(R.id.login).performClick();
        await(() -> "登陆失败,验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(PreferenceStore.getInstance().getUser());
        assertFalse(login.isFinishing());
        // After the failure the countdown is dropped, and the button is back to its default label
        // and takes clicks.
        assertEquals("获取验证码", getCaptcha.getText().toString());
        assertTrue(getCaptcha.isClickable());
    }

    @Test
    public void stoppedServerResetsTheCaptchaButton() {
        // The server is stopped before the click, so the captcha request fails to connect.
        server.stop();
        LoginActivity login = open("13800138000");
        Button getCaptcha = login.findViewById(R.id.get_captcha);
        getCaptcha.performClick();
        await(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获取验证码", getCaptcha.getText().toString());
        assertTrue(getCaptcha.isClickable());
    }
}
