package com.ralvizo.hejing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.ralvizo.hejing.activity.MainActivity;
import com.ralvizo.hejing.activity.SplashActivity;
import com.ralvizo.hejing.activity.WelcomeActivity;
import com.ralvizo.hejing.ble.Permissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    private Intent launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstLaunchGoesThroughTheGuideAndLaterLaunchesStraightToMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.PERMISSIONS);

        Intent guide = launch();
        assertEquals(WelcomeActivity.class.getName(), guide.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, guide).setup().get();
        welcome.begin(null);
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tableLayout);
        assertEquals(4, tabs.getTabCount());

        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
