/*
 * Shows a map of measurement points around the device's location, filtered by data source and
 * environment, and groups them into colored clusters. The first successful location fix triggers
 * loadData, which requests points inside the visible map bounds. The response is parsed into
 * mapBean, and onMapLoaded turns matching entries into cluster items handed to a new
 * ClusterManager. The fragment is also that manager's icon provider, click listener and refresh
 * listener, so buildClusterDrawable draws the markers and onRefresh reloads data. Popup rows route
 * through onClick, which changes envId or mineOnly and reloads.
 */
package com.ralvizo.hejing.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.VisibleRegion;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvizo.hejing.BaseApplication;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.bean.MapBean;
import com.ralvizo.hejing.cluster.ClusterClickListener;
import com.ralvizo.hejing.cluster.ClusterIconProvider;
import com.ralvizo.hejing.cluster.ClusterItem;
import com.ralvizo.hejing.cluster.ClusterManager;
import com.ralvizo.hejing.cluster.SimpleClusterItem;
import com.ralvizo.hejing.ble.DateUtils;
import com.ralvizo.hejing.ble.LogUtil;
import com.ralvizo.hejing.net.ApiClient;
import com.ralvizo.hejing.net.ResultCallback;
import com.ralvizo.hejing.entity.Constant;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapFragment extends BaseFragment implements View.OnClickListener, AMapLocationListener, AMap.OnMapLoadedListener,
        ClusterClickListener, ClusterManager.OnRefreshListener, ClusterIconProvider {

    /**
     * onViewCreated looks this view up again and calls onCreate on it before setupMap asks it for
     * the map.
     */
    @BindView(R.id.mapview)
    MapView mMapView;
    AMap mAMap;
    /**
     * Camera zoom as last read in loadData and sent as the zoomlevel parameter.
     */
    private float zoom = 18;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.top)
    View top;
    @BindView(R.id.surround)
    TextView surround;
    @BindView(R.id.data_from)
    TextView dataFrom;
    /**
     * Environment filter sent as envid. -1 means no filter, and the parameter is then left out of
     * the URL. It is set by onClick.
     */
    private int envId = -1;
    /**
     * Passed to ApiClient.get with each request. It starts as true, becomes false after the
     * all-data row and true again after the my-data row.
     */
    private boolean mineOnly = true;
    private PopupWindow surroundPopup;
    private PopupWindow dataPopup;
    private float markerScale;

    /**
     * Created in startLocation. onPause stops it, onResume restarts it and onDestroy releases it.
     */
    public AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption = null;
    /**
     * Replaced on every data load, and the previous instance is destroyed first.
     */
    private ClusterManager clusterManager;
    /**
     * Last parsed server response, read by onMapLoaded and addClusterItem.
     */
    private MapBean mapBean;
    /**
     * Kept from onAttach for dp2px and the drawable lookups in the cluster callbacks, and cleared
     * in onDestroy.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_map;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The order matters here. The map view gets onCreate with the saved state before setupMap
        // reads its map, and initPopups must run before the data-source and environment buttons
        // are tapped, because their handlers assume both popups exist. The title falls back to
        // findViewById when binding has not set it.
        super.onViewCreated(view, savedInstanceState);
        mMapView = view.findViewById(R.id.mapview);
        mMapView.onCreate(savedInstanceState);
        if (title == null) {
            title = view.findViewById(R.id.title);
        }
        title.setText("定位中...");
        setupMap();

        initPopups();
    }

    private void setupMap() {
        if (mAMap == null) {
            mAMap = mMapView.getMap();

        }
        // Map colors come from a style JSON file expected in the app's external cache directory.
        mAMap.setCustomMapStylePath(getContext().getExternalCacheDir().getAbsolutePath() + "/style_json.json");
        mAMap.setMapCustomEnable(true);
        UiSettings mUiSettings = mAMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        // The location marker uses a custom icon and follows rotation without recentering the
        // camera. A fully transparent stroke and fill hide the accuracy circle.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.location_indicator));
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        mAMap.setMyLocationStyle(myLocationStyle);


        mAMap.setMyLocationEnabled(true);

        // Location updates start only after the map and its location layer are configured.
        startLocation();

    }

    private void startLocation() {
        //初始化定位
        locationClient = new AMapLocationClient(getActivity());
        // Each call creates a fresh client in high-accuracy mode, which reports every 15000 ms (15
        // s) to onLocationChanged.
        locationOption = new AMapLocationClientOption();
        //设置定位监听
        locationClient.setLocationListener(this);
        //设置为高精度定位模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(15000);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();

    }

    /**
     * Null until the first successful fix. onLocationChanged uses that to load data once, and
     * updateLocation needs a fix to recenter the map.
     */
    private AMapLocation lastLocation = null;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        LogUtil.logInfo("------> onLocationChanged(): " + aMapLocation);
        // Error code 0 marks success. Each success shows the address as the title and copies the
        // coordinates (as strings), country, city and district into BaseApplication's static
        // fields. Only the first success calls loadData, so the later fixes every 15 s do not
        // refetch. A failure keeps the previous lastLocation and shows a failure title.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                boolean firstLocation = false;
                if (lastLocation == null) {
                    firstLocation = true;
                }
                lastLocation = aMapLocation;
                title.setText(aMapLocation.getAddress());
                BaseApplication.longitude = aMapLocation.getLongitude() + "";
                BaseApplication.latitude = aMapLocation.getLatitude() + "";
                BaseApplication.country = aMapLocation.getCountry();
                BaseApplication.city = aMapLocation.getCity();
                BaseApplication.district = aMapLocation.getDistrict();
                if (firstLocation) {
                    loadData();
                }
            } else {
                //ErrCode是错误码，errInfo是错误信息
                LogUtil.logError("AmapError location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
                title.setText("定位中失败");
            }
        }
    }

    @OnClick(R.id.location)
    public void updateLocation() {
        // Does nothing before the first fix. After that it pans to the last fix without changing
        // the zoom.
        if (lastLocation != null) {
            mAMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())));
        }
    }


    /**
     * 加载数据
     */
    private void loadData() {
        // Builds the axis-aligned bounding box of the four visible-region corners from the min and
        // max latitude and longitude over farLeft, farRight, nearLeft and nearRight. For example,
        // corner latitudes 30.02, 30.02, 29.98 and 29.98 give latMin 29.98 and latMax 30.02.
        VisibleRegion visibleRegion = mAMap.getProjection().getVisibleRegion();
        LogUtil.logInfo("--------> load data for region: " + visibleRegion);
        double[] lats = new double[]{visibleRegion.farLeft.latitude, visibleRegion.farRight.latitude, visibleRegion.nearLeft.latitude, visibleRegion.nearRight.latitude};
        double[] lons = new double[]{visibleRegion.farLeft.longitude, visibleRegion.farRight.longitude, visibleRegion.nearLeft.longitude, visibleRegion.nearRight.longitude};
        double lonMin = lons[0], lonMax = lons[0], latMin = lats[0], latMax = lats[0];
        for (int i = 0; i < lats.length; i++) {
            if (lats[i] > latMax) {
                latMax = lats[i];
            }
            if (lats[i] < latMin) {
                latMin = lats[i];
            }
        }
        for (int i = 0; i < lons.length; i++) {
            if (lons[i] > lonMax) {
                lonMax = lons[i];
            }
            if (lons[i] < lonMin) {
                lonMin = lons[i];
            }
        }
        // Zoom is read at request time, so the server gets the level that matches the bounds
        // above.
        zoom = mAMap.getCameraPosition().zoom;
        // The query is appended to Constant.CPDATAS in this order: zoomlevel, minlng, minlat,
        // maxlng, maxlat, then envid only when a filter is set, then a trailing "&".
        StringBuilder url = new StringBuilder(Constant.CPDATAS);
        ApiClient apiClient = ApiClient.forActivity(getActivity());
        url.append("&zoomlevel=" + zoom);
        url.append("&minlng=" + lonMin);
        url.append("&minlat=" + latMin);
        url.append("&maxlng=" + lonMax);
        url.append("&maxlat=" + latMax);
        if (envId != -1) {
            url.append("&envid=" + envId);
        }
        url.append("&");
        // mineOnly goes to ApiClient.get as a separate argument, not in the URL.
        apiClient.get(url.toString(), new ResultCallback() {
            @Override
            public void onError(int errType) {
                // Only a nonzero errType shows the failure toast. Zero stays silent.
                if (errType != 0) {
                    showToast("请求数据失败...");
                }
            }

            @Override
            public void onResult(String data) {
                Gson gson = new Gson();
                Type type = new TypeToken<MapBean>() {
                }.getType();
                try {
                    // On success this calls onMapLoaded directly to rebuild the clusters. A parse
                    // failure is caught and printed, and the previous clusters stay on the map.
                    mapBean = gson.fromJson(data, type);
                    onMapLoaded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, mineOnly);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
        // Location updates stop while paused, and onResume restarts the same client.
        locationClient.stopLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        context = null;
    }

    @OnClick(R.id.data_from)
    public void dataFrom() {


        // Before each show the popup is made non-focusable and outside-touchable with an empty
        // background drawable, so taps outside close it. update applies these changes. The popup
        // is centered on screen, and the surround view only supplies the window token.
        dataPopup.setBackgroundDrawable(new BitmapDrawable());
        dataPopup.setFocusable(false);
        dataPopup.setOutsideTouchable(true);
        dataPopup.update();
        dataPopup.showAtLocation(surround, Gravity.CENTER, 0, 0);
    }

    @OnClick(R.id.surround)
    public void surround() {

        // Same show sequence as dataFrom, for the environment popup.
        surroundPopup.setBackgroundDrawable(new BitmapDrawable());
        surroundPopup.setFocusable(false);
        surroundPopup.setOutsideTouchable(true);
        surroundPopup.update();
        surroundPopup.showAtLocation(surround, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View view) {
        // Shared handler for the rows of both popups. The two data-source rows set mineOnly. The
        // four environment rows set envId (8, 2, 1, or -1 for all) together with the button label
        // and top icon. Every click that reaches here reloads data for the current bounds and
        // closes whichever popup is showing.
        switch (view.getId()) {
            case R.id.all_data:
                mineOnly = false;
                dataFrom.setText("全部测量");
                dataFrom.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.map_date_ico_measure_all, 0, 0);
                break;

            case R.id.my_data:
                mineOnly = true;
                dataFrom.setText("我的测量");
                dataFrom.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.map_date_ico_measure_mine, 0, 0);
                break;
            case R.id.other:
                envId = 8;
                surround.setText("地面交通");
                surround.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.environment_ico_vehicles, 0, 0);
                break;
            case R.id.outside:
                envId = 2;
                surround.setText("室外");
                surround.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.environment_ico_outdoor, 0, 0);
                break;
            case R.id.inside:
                envId = 1;
                surround.setText("室内");
                surround.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.environment_ico_indoor, 0, 0);
                break;
            case R.id.all:
                envId = -1;
                surround.setText("场景");
                surround.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.environment_ico_all, 0, 0);
                break;
        }
        loadData();
        if (surroundPopup.isShowing()) {
            surroundPopup.dismiss();
        }
        if (dataPopup.isShowing()) {
            dataPopup.dismiss();
        }
    }


    private void initPopups() {
        // Both popups fill the screen. Tapping a layout's emptyView dismisses its popup, and the
        // option rows call back into onClick through this fragment.
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.view_data_map, null);
        dataPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        view.findViewById(R.id.emptyView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataPopup.dismiss();
            }
        });
        TextView myData = view.findViewById(R.id.my_data);
        TextView allData = view.findViewById(R.id.all_data);

        myData.setOnClickListener(this);
        allData.setOnClickListener(this);
        View surroundView = layoutInflater.inflate(R.layout.view_surround, null);
        surroundPopup = new PopupWindow(surroundView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        surroundView.findViewById(R.id.emptyView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                surroundPopup.dismiss();
            }
        });
        TextView other = surroundView.findViewById(R.id.other);
        TextView outside = surroundView.findViewById(R.id.outside);
        TextView inside = surroundView.findViewById(R.id.inside);
        TextView all = surroundView.findViewById(R.id.all);

        other.setOnClickListener(this);
        outside.setOnClickListener(this);
        inside.setOnClickListener(this);
        all.setOnClickListener(this);

    }

    @Override
    public void onMapLoaded() {
        // Returns early until a response with a result list exists. Only entries whose envname is
        // one of the three environment labels (indoor, outdoor, ground traffic) become cluster
        // items, and all others are dropped.
        if (mapBean == null || mapBean.getResult() == null) {
            return;
        }
        LogUtil.logInfo(" --------------> onMapLoaded: data update size = " + mapBean.getResult().size());
        List<ClusterItem> items = new ArrayList<>();
        for (int i = 0; i < mapBean.getResult().size(); i++) {

            if ("室内".equals(mapBean.getResult().get(i).getEnvname())
                    ||"室外".equals(mapBean.getResult().get(i).getEnvname())
                    ||"地面交通".equals(mapBean.getResult().get(i).getEnvname())
                    ) {
                items = addClusterItem(i, items);
            }

        }
        // The previous manager is destroyed before a new one is built from the fresh items.
        if (clusterManager != null) {
            clusterManager.destroy();
        }
        // The 50 dp cluster size is converted to pixels with the screen density. This fragment
        // serves as both the icon provider and the click listener.
        clusterManager = new ClusterManager(mAMap, items, dp2px(context, clusterSize), getContext(), this);
        clusterManager.setIconProvider(this);
        clusterManager.setOnClusterClickListener(this);
    }
    /**
     * Cluster size in dp, converted by dp2px before it reaches ClusterManager.
     */
    private int clusterSize = 50;
    private List<ClusterItem> addClusterItem(int i,List<ClusterItem> items) {
        // Builds one item for result entry i from its latitude, longitude, cpValue and parsed
        // check time. The item is appended to the caller's list, and that same list is returned.
        LatLng latLng = new LatLng(mapBean.getResult().get(i).getLatitude(), mapBean.getResult().get(i).getLongitude(), false);
        ClusterItem clusterItem = new SimpleClusterItem(latLng, "test" + i, mapBean.getResult().get(i).getCpValue(), DateUtils.parse(mapBean.getResult().get(i).getCheckTime()));
        items.add(clusterItem);
        return items;
    }

    @Override
    public void onClusterClick(Marker marker, List<ClusterItem> items) {
        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
        // A single item shows its value and its snippet. Several items show the arithmetic mean:
        // weights 120 and 180 give "150.00". The pattern always prints at least one integer digit
        // and exactly two decimals.
        if (items.size() == 1) {
            marker.setTitle("测量值:" + decimalFormat.format(items.get(0).getWeight()) + "nSv/h\n时间：" + items.get(0).getSnippet());
        } else {
            double weight = 0;
            for (int i = 0; i < items.size(); i++) {
                weight += items.get(i).getWeight();
            }
            marker.setTitle("平均测量值:" + decimalFormat.format(weight / items.size()) + "nSv/h");
        }
        marker.showInfoWindow();

    }

    private Bitmap createCircleBitmap(int radius, int color) {
        // The bitmap side is twice the radius, and a 360-degree arc drawn with useCenter fills a
        // solid disc. For example, radius 60 px gives a 120×120 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        final RectF rectF = new RectF(0, 0, radius * 2, radius * 2);
        paint.setColor(color);
        canvas.drawArc(rectF, 0, 360, true, paint);
        return bitmap;
    }

    public int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Multiplies by the display density and adds 0.5 before truncating, which rounds to the
        // nearest pixel. For example, 50 dp at density 2.75 gives 137.5 + 0.5 = 138.
        return (int) (dpValue * scale + 0.5f);
    }

    private Map<Integer, Drawable> drawableCache = new HashMap<>();

    @Override
    public Drawable getDrawable(int clusterSize, double avgWeight) {
        // A new drawable is built on every call.
        return buildClusterDrawable(clusterSize, avgWeight);
    }


    private Drawable buildClusterDrawable(int clusterSize, double avgWeight) {
        Drawable drawable;
        // A count of 1 picks a dot resource by value band: below 210, below 300, below 500, and
        // 500 or more. Other counts draw a disc colored by getColorRgb. Its radius is 20 dp below
        // 5, 35 dp below 10 and 50 dp otherwise. So a cluster of 7 with average 250 gets a 35 dp
        // radius in the second color band.
        if (clusterSize == 1) {
            if (avgWeight < 210) {
                drawable = context.getResources().getDrawable(R.mipmap.dot_150);
            } else if (avgWeight < 300) {
                drawable = context.getResources().getDrawable(R.mipmap.dot_250);
            } else if (avgWeight < 500) {
                drawable = context.getResources().getDrawable(R.mipmap.dot_300);
            } else {
                drawable = context.getResources().getDrawable(R.mipmap.dot_500);
            }

        } else {
            if (clusterSize < 5) {
                List<Integer> stops = getColorRgb(avgWeight);
                int width = dp2px(context, 20);
                drawable = new BitmapDrawable(null, createCircleBitmap(width, Color.argb(255, stops.get(0), stops.get(1), stops.get(2))));
            } else if (clusterSize < 10) {
                List<Integer> stops = getColorRgb(avgWeight);
                int width = dp2px(context, 35);
                drawable = new BitmapDrawable(null, createCircleBitmap(width, Color.argb(255, stops.get(0), stops.get(1), stops.get(2))));
            } else {
                List<Integer> stops = getColorRgb(avgWeight);
                int width = dp2px(context, 50);
                drawable = new BitmapDrawable(null, createCircleBitmap(width, Color.argb(255, stops.get(0), stops.get(1), stops.get(2))));
            }
        }
        return drawable;
    }

    private List<Integer> getColorRgb(double avgWeight) {
        // Returns red, green and blue in that order, using the same 210/300/500 bands as the
        // single dots. The caller adds alpha 255.
        List<Integer> stops = new ArrayList<>();
        if (avgWeight < 210) {
            stops.add(30);
            stops.add(179);
            stops.add(52);
        } else if (avgWeight < 300) {
            stops.add(255);
            stops.add(207);
            stops.add(24);
        } else if (avgWeight < 500) {
            stops.add(255);
            stops.add(151);
            stops.add(39);
        } else {
            stops.add(232);
            stops.add(65);
            stops.add(64);
        }
        return stops;
    }

    @Override
    public void onRefresh() {
        // Called through ClusterManager.OnRefreshListener. It clears every overlay from the map,
        // then fetches data for the current bounds, which ends in onMapLoaded rebuilding the
        // clusters.
        LogUtil.logError("onMapRefush getData");
        mAMap.clear();
        loadData();
    }

}
