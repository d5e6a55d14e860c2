/*
 * Robolectric tests of two map rules: when a finished camera move asks for a reload, and which
 * icon a cluster gets. The map() helper logs in, builds the main screen and takes the map fragment
 * from the second page of its pager. The camera test drives its own ClusterManager and counts
 * calls to the refresh callback. The icon test reads the bitmaps that MapFragment.getDrawable
 * returns.
 */
package com.ralvizo.hejing.fragment;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.ralvizo.hejing.AppTestBase;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.activity.MainActivity;
import com.ralvizo.hejing.adapter.FragmentStateListAdapter;
import com.ralvizo.hejing.cluster.ClusterItem;
import com.ralvizo.hejing.cluster.ClusterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MapRulesTest extends AppTestBase {

    /**
     * Logging in first matters: the same pager page is a login prompt when nobody is logged in,
     * and then the cast to MapFragment would fail.
     */
    private MapFragment map() throws Exception {
        loginAs("13900000005");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        return (MapFragment) ((FragmentStateListAdapter) pager.getAdapter()).getItem(1);
    }

    @Test
    public void cameraMovesReloadOnlyPastAThirdOfTheScreenOrAcrossAZoomBand() throws Exception {
        MapFragment map = map();
        // A one-element array, because a lambda can only capture an effectively final local but
        // may still change the array's contents.
        int[] reloads = {0};
        LatLng start = map.mAMap.getCameraPosition().target;
        ClusterManager manager = new ClusterManager(map.mAMap, new ArrayList<ClusterItem>(), 50, map.getContext(), () -> reloads[0]++);
        // The rows run in order and each one holds the running total of reloads. A 0.05° step
        // stays put, but a 1° step reloads. Zoom 10 to 12 to 13 reloads nothing, while 13 to 14
        // and then 14 back to 8 reload once each.
        Object[][] moves = {
                // target, zoom, reloads after
                {start, 10f, 0},
                {new LatLng(start.latitude + 0.05, start.longitude), 10f, 0},
                {new LatLng(start.latitude + 1, start.longitude), 10f, 1},
                {start, 12f, 1},
                {start, 13f, 1},
                {start, 14f, 2},
                {start, 8f, 3},
        };
        for (Object[] move : moves) {
            // Tilt and bearing stay 0, so only the target and the zoom change from one step to the
            // next.
            manager.onCameraChangeFinish(new CameraPosition((LatLng) move[0], (Float) move[1], 0, 0));
            // The message names the target and the zoom, so a failing row can be found in the
            // table.
            assertEquals(move[0] + " zoom " + move[1], move[2], reloads[0]);
        }
        manager.destroy();

        // without a refresh listener a long drag only clusters again
        ClusterManager plain = new ClusterManager(map.mAMap, new ArrayList<ClusterItem>(), 50, map.getContext());
        // This passes as long as nothing is thrown: with no callback, a long drag must cluster
        // again without calling anything.
        plain.onCameraChangeFinish(new CameraPosition(new LatLng(start.latitude + 1, start.longitude), 10f, 0, 0));
        plain.destroy();
    }

    /**
     * The middle pixel is taken as the icon's fill colour; the cast assumes getDrawable returns a
     * BitmapDrawable.
     */
    private static int centre(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void clusterIconsFollowTheSizeAndValueRules() throws Exception {
        MapFragment map = map();
        // Each pair is a weight and its expected colour. The values just below and at 210 and 300
        // pin the exact points where the colour changes.
        Object[][] singles = {{209.9, "#1EB334"}, {210.0, "#FFCF18"}, {299.9, "#FFCF18"}, {300.0, "#FF9727"}, {500.0, "#E84140"}};
        for (Object[] single : singles) {
            assertEquals("weight " + single[0], Color.parseColor((String) single[1]), centre(map.getDrawable(1, (Double) single[0])));
        }
        float density = map.getResources().getDisplayMetrics().density;
        // groups are discs whose radius grows with the count (their colour is drawn, which only a
        // phone's renderer shows)
        int[][] groups = {{2, 20}, {4, 20}, {5, 35}, {9, 35}, {10, 50}};
        for (int[] group : groups) {
            Drawable disc = map.getDrawable(group[0], 100.0);
            // The bitmap's width is the diameter: twice the radius, rounded from dp to px. For
            // example, 20 dp at density 1.5 gives (int)(30.5) = 30 px, so the width is 60.
            assertEquals("size " + group[0], 2 * (int) (group[1] * density + 0.5f), ((BitmapDrawable) disc).getBitmap().getWidth());
        }
    }
}
