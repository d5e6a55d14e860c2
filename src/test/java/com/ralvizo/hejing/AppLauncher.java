/*
 * Drives the app from its first screen under Robolectric, with no assertions. launch starts an
 * AppServer on port 0, points ApiClient at it through a system property, grants permissions and
 * enables Bluetooth, and only then starts any activity. It then repeatedly builds the activity
 * named by the last started intent. For each one, settle lets answers from other threads reach the
 * main looper and print writes the visible texts to standard output. The loop ends when an
 * activity starts nothing.
 */
package com.ralvizo.hejing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvizo.hejing.activity.WelcomeActivity;
import com.ralvizo.hejing.ble.Permissions;
import com.ralvizo.hejing.net.ApiClient;
import com.ralvizo.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start of the app under Robolectric, its host here (README: "Start"). It is not a test and
 * asserts nothing: it does the phone's part (the server stand-in on this machine, Bluetooth on,
 * the permissions a person grants), starts SplashActivity, runs the looper, follows the activities
 * that start and prints each screen it reaches. On the guide it taps the start button, as a person
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Port 0 lets the server pick its own port, so the URL is read back from baseUrl. It must
        // be in the property before any activity sends a request.
        AppServer server = AppServer.start(0, System.out);
        System.setProperty(ApiClient.SERVER_PROPERTY, server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the splash exists, so it has no request to make and
        // goes on to the next screen.
        shadowOf(app).grantPermissions(Permissions.PERMISSIONS);
        BluetoothAdapter.getDefaultAdapter().enable();

        Intent next = new Intent(app, com.ralvizo.hejing.activity.SplashActivity.class);
        while (next != null) {
            // The class is resolved from the intent's component, so any activity the app starts is
            // built with its own intent and extras.
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            settle();
            print(activity);
            // Calling begin with a null view does what the start button does, so the guide hands
            // on to the next screen.
            if (activity instanceof WelcomeActivity) {
                ((WelcomeActivity) activity).begin(null);
            }
            // getNextStartedActivity consumes the intent it returns. When the current screen
            // started nothing it returns null, which ends the loop.
            next = shadowOf(app).getNextStartedActivity();
        }
        server.stop();
    }

    /**
     * This runs 20 rounds of 100 ms of looper time and 50 ms of real sleep, about 2 s and 1 s in
     * all, so replies posted from other threads get handled. A final 1 s idle then runs whatever
     * those replies scheduled.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void print(Activity activity) {
        System.out.println("=== screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(activity.getWindow().getDecorView(), "  ");
    }

    private static void printTexts(View view, String indent) {
        // A hidden view, or one with no visible rectangle in the window, is skipped together with
        // its whole subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Tabs print one line each and the method returns, so the tab's inner text views are not
        // printed a second time.
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println(indent + "tab: " + tabs.getTabAt(i).getText() + (tabs.getTabAt(i).isSelected() ? " (selected)" : ""));
            }
            return;
        }
        // Buttons and edit fields are TextViews too, so they print when they hold text. The indent
        // never grows, so the output does not show nesting.
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
