/*
 * Robolectric tests of the map page on the second page of the main pager. A fix from the location
 * client sets the title and fills BaseApplication's static coordinates, and that starts the data
 * request. The scene and source popups change its query. Cluster clicks write the value, or the
 * average, into the marker's title. Requests are watched through the test server's log, filtered
 * down to the map data queries. Because BaseApplication keeps the fix in static fields, which
 * outlive a single test, the @After method clears the coordinates.
 */
package com.ralvizo.hejing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvizo.hejing.AppTestBase;
import com.ralvizo.hejing.BaseApplication;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.activity.LoginActivity;
import com.ralvizo.hejing.activity.MainActivity;
import com.ralvizo.hejing.adapter.FragmentStateListAdapter;
import com.ralvizo.hejing.cluster.ClusterItem;
import com.ralvizo.hejing.cluster.ClusterManager;
import com.ralvizo.hejing.cluster.SimpleClusterItem;
import com.ralvizo.hejing.entity.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestBase {
    /**
     * Kept as a field so the logged-out test can ask the shadow activity which activity was
     * started next.
     */
    private MainActivity main;

    @After
    public void noFix() {
        BaseApplication.longitude = null;
        BaseApplication.latitude = null;
    }

    /**
     * The fragment's concrete type depends on the login state: MapLoginFragment when logged out,
     * MapFragment when logged in.
     */
    private BaseFragment mapPage() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        return (BaseFragment) ((FragmentStateListAdapter) pager.getAdapter()).getItem(1);
    }

    /**
     * A fix as the phone's location service hands it over.
     */
    static AMapLocation fix(int errorCode) {
        // In AMap an error code of 0 means success; the tests use 12 as a failed fix. The other
        // fields are fixed, so every test sees the same address and city.
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(39.9);
        fix.setLongitude(116.39);
        fix.setAddress("北京市东城区景山前街4号");
        fix.setCountry("中国");
        fix.setCity("北京市");
        fix.setDistrict("东城区");
        fix.setErrorCode(errorCode);
        return fix;
    }

    /**
     * Only the map data queries are kept, in the order the server logged them.
     */
    private List<String> mapRequests() {
        List<String> found = new ArrayList<>();
        for (String request : server.requests()) {
            if (request.startsWith("data/cpdatas?")) {
                found.add(request);
            }
        }
        return found;
    }

    @Test
    public void loggedOutTheMapPageAsksToLogIn() {
        BaseFragment page = mapPage();
        assertTrue(page instanceof MapLoginFragment);
        page.getView().findViewById(R.id.refresh).performClick();
        // Clicking refresh on the login prompt has to start LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFirstGoodFixTitlesTheMapKeepsTheFixAndAsksForMyPoints() throws Exception {
        User user = loginAs("13900000001");
        MapFragment map = (MapFragment) mapPage();
        assertFalse(map.mAMap.getUiSettings().isZoomControlsEnabled());
        assertFalse(map.mAMap.getUiSettings().isRotateGesturesEnabled());
        assertTrue(map.locationClient.isStarted());
        assertEquals("定位中...", map.title.getText().toString());

        // A failed fix changes only the title to the failure text. The address and the coordinates
        // come in only with the following good fix.
        map.onLocationChanged(fix(12));
        assertEquals("定位中失败", map.title.getText().toString());
        map.onLocationChanged(fix(0));
        assertEquals("北京市东城区景山前街4号", map.title.getText().toString());
        assertEquals("116.39", BaseApplication.longitude);
        assertEquals("39.9", BaseApplication.latitude);
        assertEquals("北京市", BaseApplication.city);
        // The request is sent in the background, so the test waits for it instead of counting
        // straight away.
        await(() -> mapRequests().size() == 1);
        String request = mapRequests().get(0);
        // The first query carries zoom 10 and all-zero bounds. It has no envid because no scene is
        // chosen yet, and it ends with the user's id, so by default only that user's points are
        // asked for.
        assertTrue(request, request.contains("zoomlevel=10.0&minlng=0.0&minlat=0.0&maxlng=0.0&maxlat=0.0&"));
        assertFalse(request, request.contains("envid="));
        assertTrue(request, request.endsWith("&userid=" + user.getUserId()));

        // A second good fix sends nothing. settle() lets any pending work finish before the count
        // is checked again.
        map.onLocationChanged(fix(0));
        settle();
        assertEquals(1, mapRequests().size());
    }

    @Test
    public void eachFilterOptionSetsItsLabelReloadsAndCloses() throws Exception {
        loginAs("13900000002");
        MapFragment map = (MapFragment) mapPage();
        map.surround.performClick();
        PopupWindow scenes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(scenes.isShowing());
        // Picking "inside" must close the popup, set the label and reload with envid=1.
        scenes.getContentView().findViewById(R.id.inside).performClick();
        assertFalse(scenes.isShowing());
        assertEquals("室内", map.surround.getText().toString());
        await(() -> mapRequests().size() == 1);
        assertTrue(mapRequests().get(0).contains("&envid=1&"));

        // settle() lets the first reload finish before the source popup opens, so the request
        // count stays exact.
        settle();
        map.dataFrom.performClick();
        PopupWindow sources = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // "All data" reloads without a userid, so every user's points are asked for.
        sources.getContentView().findViewById(R.id.all_data).performClick();
        assertFalse(sources.isShowing());
        assertEquals("全部测量", map.dataFrom.getText().toString());
        await(() -> mapRequests().size() == 2);
        assertFalse(mapRequests().get(1).contains("userid="));

        // onClick is called directly with views from the popup that is now closed, because the
        // handler works from the view's id alone.
        map.onClick(scenes.getContentView().findViewById(R.id.other));
        assertEquals("地面交通", map.surround.getText().toString());
        map.onClick(scenes.getContentView().findViewById(R.id.outside));
        assertEquals("室外", map.surround.getText().toString());
        map.onClick(scenes.getContentView().findViewById(R.id.all));
        assertEquals("场景", map.surround.getText().toString());
        // Three more requests, one for each scene click: other, outside, and then all, which drops
        // the filter.
        await(() -> mapRequests().size() == 5);
        // the three requests run side by side, so they may arrive in any order
        String last = String.join("\n", mapRequests().subList(2, 5));
        assertTrue(last, last.contains("&envid=8&") && last.contains("&envid=2&"));
        // Splitting on "envid=" gives one more piece than there are matches. So 2 means exactly
        // two of the three requests carry a scene, and the "all" request carries none.
        assertEquals(last, 2, last.split("envid=").length - 1);
    }

    @Test
    public void aClusterClickTitlesItsMarker() throws Exception {
        loginAs("13900000003");
        MapFragment map = (MapFragment) mapPage();
        Marker marker = map.mAMap.addMarker(new MarkerOptions().position(new LatLng(0, 0)));
        ClusterItem one = new SimpleClusterItem(new LatLng(0, 0), "a", 100, "2026-12-16 10:00:00");
        ClusterItem two = new SimpleClusterItem(new LatLng(0, 0), "b", 250.5, "2026-12-16 10:05:00");
        // With one item the title shows its value to two decimals, followed by its time. With two
        // items it shows their average: (100 + 250.5) / 2 = 175.25.
        map.onClusterClick(marker, Arrays.asList(one));
        assertEquals("测量值:100.00nSv/h\n时间：2026-12-16 10:00:00", marker.getTitle());
        map.onClusterClick(marker, Arrays.asList(one, two));
        assertEquals("平均测量值:175.25nSv/h", marker.getTitle());
    }

    /**
     * A point in the upload format. Every point sits at 0,0, so all of them fall into the same
     * cluster.
     */
    static JsonObject point(String envname, double cpValue) {
        JsonObject point = new JsonObject();
        point.addProperty("checkTime", 1700000000000L);
        point.addProperty("continueTime", 300);
        point.addProperty("cpValue", cpValue);
        point.addProperty("envname", envname);
        point.addProperty("latitude", 0.0);
        point.addProperty("longitude", 0.0);
        return point;
    }

    @Test
    public void theServersPointsOfTheThreeScenesBecomeOneCluster() throws Exception {
        User user = loginAs("13900000004");
        JsonArray points = new JsonArray();
        points.add(point("室内", 100));
        points.add(point("室外", 200));
        points.add(point("地面交通", 300));
        // The point in a fourth scene must be left out. The expected average 200 is (100 + 200 +
        // 300) / 3; if 900 were included it would be 375.
        points.add(point("飞行", 900));
        call("POST", "data/multiupload?userid=" + user.getUserId(), points.toString());
        MapFragment map = (MapFragment) mapPage();
        map.onLocationChanged(fix(0));
        ClusterManager[] manager = new ClusterManager[1];
        // The manager and its markers are private, so they are read by reflection. The one-element
        // array lets the lambda hand the manager back out.
        await(() -> (manager[0] = (ClusterManager) field(map, "clusterManager")) != null
                && !((List<?>) field(manager[0], "markers")).isEmpty());
        Marker marker = (Marker) ((List<?>) field(manager[0], "markers")).get(0);
        // onMarkerClick returns true for its own marker, and the cluster's average then becomes
        // the marker's title.
        assertTrue(manager[0].onMarkerClick(marker));
        assertEquals("平均测量值:200.00nSv/h", marker.getTitle());

        // a small move clusters again: the new marker replaces the old one in the list
        manager[0].onCameraChangeFinish(map.mAMap.getCameraPosition());
        await(() -> {
            // The list is copied first, so its size and its first element are read from the same
            // snapshot while clustering may still be replacing markers.
            List<?> markers = new ArrayList<>((List<?>) field(manager[0], "markers"));
            return markers.size() == 1 && markers.get(0) != marker;
        });
    }
}
