/*
 * Checks where SplashActivity sends a launch. launch builds the splash, advances the looper one
 * second and returns the intent the app started. One test follows a first launch through the guide
 * into MainActivity, then checks that a second launch skips the guide. The others cover a style
 * file whose link points nowhere, and a denied permission request whose process exit is caught by
 * a SecurityManager.
 */
package com.ralvizo.hejing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    private Intent launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // One second of looper time lets delayed posts from the splash run before the started
        // intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstLaunchGoesThroughTheGuideAndLaterLaunchesStraightToMain() {
        // With the permissions already granted, the splash moves on instead of asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.PERMISSIONS);

        Intent guide = launch();
        assertEquals(WelcomeActivity.class.getName(), guide.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, guide).setup().get();
        // A null view is enough, because the test is checking the intent begin starts, not the
        // button.
        welcome.begin(null);
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tableLayout);
        assertEquals(4, tabs.getTabCount());

        // The guide was passed once earlier in this test, so this new splash must go straight to
        // the main screen.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aStyleFileThatCannotBeOpenedDoesNotStopTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Permissions.PERMISSIONS);
        File style = new File(app.getExternalCacheDir(), "style_json.json");
        // The link points into a folder that does not exist, so opening the style file fails. The
        // splash must still reach the guide.
        Files.createSymbolicLink(style.toPath(), new File(app.getExternalCacheDir(), "gone/style_json.json").toPath());
        assertEquals(WelcomeActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aPermissionDeniedAtTheFirstLaunchIsAskedForAgainAtTheNext() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing was granted in this test, so the splash asks for permissions as soon as it is
        // set up.
        assertNotNull(shadowOf(first).getLastRequestedPermission());
        // the app ends its process after a denial: the test's JVM goes on
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Turning exit into an exception lets the test catch the app's System.exit and
                // keep running. The empty checkPermission lets every other check pass, including
                // installing this manager.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Every result in the array is a denial.
            first.onRequestPermissionsResult(112, Permissions.PERMISSIONS, new int[]{
                    PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            fail("the process did not end");
        } catch (SecurityException exited) {
        } finally {
            // The manager is removed in finally, so exit checks never leak into later tests.
            System.setSecurityManager(null);
        }
        // A fresh splash asks again, so the earlier denial did not stop the next launch from
        // requesting.
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(shadowOf(next).getLastRequestedPermission());
    }
}
