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
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapRulesTest extends AppTestBase {

    private MapFragment map() throws Exception {
        loginAs("13900000005");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        return (MapFragment) ((FragmentStateListAdapter) pager.getAdapter()).getItem(1);
    }

    @Test
    public void cameraMovesReloadOnlyPastAThirdOfTheScreenOrAcrossAZoomBand() throws Exception {
        MapFragment map = map();
        int[] reloads = {0};
        LatLng start = map.mAMap.getCameraPosition().target;
        ClusterManager manager = new ClusterManager(map.mAMap, new ArrayList<ClusterItem>(), 50, map.getContext(), () -> reloads[0]++);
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
            manager.onCameraChangeFinish(new CameraPosition((LatLng) move[0], (Float) move[1], 0, 0));
            assertEquals(move[0] + " zoom " + move[1], move[2], reloads[0]);
        }
        manager.destroy();
    }

    private static int centre(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void clusterIconsFollowTheSizeAndValueRules() throws Exception {
        MapFragment map = map();
        Object[][] singles = {{209.9, "#1EB334"}, {210.0, "#FFCF18"}, {299.9, "#FFCF18"}, {300.0, "#FF9727"}, {500.0, "#E84140"}};
        for (Object[] single : singles) {
            assertEquals("weight " + single[0], Color.parseColor((String) single[1]), centre(map.getDrawable2(1, (Double) single[0])));
        }
        float density = map.getResources().getDisplayMetrics().density;
        Object[][] groups = {{2, 100.0, 20, Color.rgb(30, 179, 52)}, {4, 250.0, 20, Color.rgb(255, 207, 24)},
                {5, 400.0, 35, Color.rgb(255, 151, 39)}, {10, 800.0, 50, Color.rgb(232, 65, 64)}};
        for (Object[] group : groups) {
            Drawable disc = map.getDrawable2((Integer) group[0], (Double) group[1]);
            int diameter = 2 * (int) ((Integer) group[2] * density + 0.5f);
            assertEquals("size " + group[0], diameter, ((BitmapDrawable) disc).getBitmap().getWidth());
            assertEquals("size " + group[0], group[3], centre(disc));
        }
    }
}
