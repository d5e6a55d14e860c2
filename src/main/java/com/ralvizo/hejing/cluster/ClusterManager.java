/*
 * Groups items that lie close together in the visible map area into clusters and draws one marker
 * per cluster. Clustering runs on a calculation thread that rebuilds a shared cluster list.
 * Drawing runs on a separate marker thread that is handed a copy of that list through a handler
 * message. When the camera stops, onCameraChangeFinish either re-clusters with a grid distance
 * taken from the current scale or asks the refresh listener to load more data. New items go
 * through addItem to the calculation thread, which joins each one to an existing cluster or has a
 * new marker added. destroy stops both threads and removes the markers, and the manager is not
 * used after it.
 */
package com.ralvizo.hejing.cluster;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.ble.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聚合点管理类
 */

public class ClusterManager implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {
    private AMap map;
    private int gridSize; //聚合范围的大小（指点像素单位距离内的点会聚合到一个点显示）
    /**
     * Recomputed from gridSize by updateGrid; for example, gridSize 100 at 2 m per pixel gives 200
     * m.
     */
    private double gridDistance; //聚合的点的真实地理距离，这里单位为，米
    /**
     * Every item added so far, visible or not. The list passed to the constructor is kept as is,
     * not copied, and addItem appends to it on the calculation thread.
     */
    private List<ClusterItem> items;    //将要聚合的元素
    /**
     * Rebuilt by computeClusters and extended by addItemToGrid, both running on the calculation
     * thread.
     */
    private List<Cluster> clusters; //对点的包裹类（可根据具体项目来进行设计）
    private float scalePerPixel; //每像素代表的地图距离， 用于计算聚合点的地理范围
    /**
     * Markers now on the map; the marker thread replaces them and destroy removes them.
     */
    private List<Marker> markers = new ArrayList<Marker>();//maker 的集合
    private ClusterClickListener clusterClickListener;
    private HandlerThread markerThread = new HandlerThread("addMarker");
    private HandlerThread calcThread = new HandlerThread("calculateCluster");
    private Handler markerHandler;
    private Handler calcHandler;
    /**
     * Set by requestCluster and destroy to stop a running computeClusters early; computeClusters
     * clears it when a pass starts.
     */
    private boolean cancelled = false;
    private ClusterIconProvider iconProvider;
    private Context context;

    /**
     * Zoom read at construction; each finished camera move is compared against it.
     */
    private float lastZoom = 0;

    /**
     * Camera target read at construction, used to measure how far a same-zoom move went.
     */
    private LatLng lastCenter = null;
    private OnRefreshListener refreshListener;
    /**
     * Visible region read at construction; after a zoom change, a new view inside it may
     * re-cluster without loading data.
     */
    LatLngBounds bounds = null;
    /**
     * Screen width in pixels, used to turn a third of the screen into meters.
     */
    private int screenWidth = 0;

    /**
     * Called from onCameraChangeFinish when a move or zoom goes beyond what re-clustering alone
     * covers.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * 构造函数
     *
     * @param gridSize 单位像素
     */
    public ClusterManager(AMap map, int gridSize, Context c) {
        // Delegates to the four-argument constructor, whose refresh listener only re-clusters:
        // there is nobody to load data for camera moves.
        this(map, null, gridSize, c);
    }




    /**
     * 构造函数
     *
     * @param items    带聚合的节点信息
     * @param gridSize 像素
     */
    public ClusterManager(AMap map, List<ClusterItem> items, int gridSize, Context c) {
        // The caller and this manager share the given list; null starts an empty one.
        if(items!=null){
            this.items = items;
        }else{
            this.items = new ArrayList<ClusterItem>();
        }

        this.context = c;
        clusters = new ArrayList<Cluster>();
        this.map = map;
        lastZoom = map.getCameraPosition().zoom;
        lastCenter = map.getCameraPosition().target;
        bounds = map.getProjection().getVisibleRegion().latLngBounds;
        this.gridSize = gridSize;
        scalePerPixel = map.getScalePerPixel();
        gridDistance = scalePerPixel * gridSize;
        screenWidth = getScreenWidth(c);
        // With no outside loader, a far move or a change of zoom band just re-clusters, like a
        // small move does.
        refreshListener = new OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateGrid();
            }
        };
        // Replaces any camera or marker-click listener already on the map, so this manager
        // receives every marker click.
        map.setOnCameraChangeListener(this);    //添加地图移动监听
        map.setOnMarkerClickListener(this);


        // Both handlers must exist before requestCluster posts to the calculation thread.
        startThreads();

        requestCluster(); //开始聚合
    }

    /**
     * 构造函数
     *
     * @param items    带聚合的节点信息
     * @param gridSize 像素
     */
    public ClusterManager(AMap map, List<ClusterItem> items, int gridSize, Context c, OnRefreshListener listener) {
        if(items!=null){
            this.items = items;
        }else{
            this.items = new ArrayList<ClusterItem>();
        }

        this.context = c;
        clusters = new ArrayList<Cluster>();
        this.map = map;
        lastZoom = map.getCameraPosition().zoom;
        lastCenter = map.getCameraPosition().target;

        bounds = map.getProjection().getVisibleRegion().latLngBounds;

        this.gridSize = gridSize;
        scalePerPixel = map.getScalePerPixel();
        gridDistance = scalePerPixel * this.gridSize;
        screenWidth  =  getScreenWidth(c);
        map.setOnCameraChangeListener(this);    //添加地图移动监听
        map.setOnMarkerClickListener(this);

        startThreads();

        requestCluster(); //开始聚合
        // onCameraChangeFinish calls this listener without a null check, so it must be non-null.
        this.refreshListener = listener;
    }

    /**
     * 添加聚合点的点击事件
     */
    public void setOnClusterClickListener(ClusterClickListener clusterClickListener) {
        this.clusterClickListener = clusterClickListener;
    }


    /**
     * Can be called from any thread; the item is appended and placed on the calculation thread, in
     * order with any clustering already queued.
     */
    public void addItem(ClusterItem item) {
        final Message message = Message.obtain();
        message.what = ClusterCalcHandler.MSG_ADD_ITEM;
        message.obj = item;
        calcHandler.sendMessage(message);
    }


    public void setIconProvider(ClusterIconProvider iconProvider) {
        this.iconProvider = iconProvider;
    }


    /**
     * Pending messages are dropped before the threads quit, so no queued pass or draw runs after
     * the markers are removed.
     */
    public void destroy() {
        cancelled = true;
        calcHandler.removeCallbacksAndMessages(null);
        markerHandler.removeCallbacksAndMessages(null);

        calcThread.quit();
        markerThread.quit();

        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();

        iconCache.evictAll();
    }


    /**
     * getLooper waits until each thread has its looper, so the threads must be started first.
     */
    private void startThreads() {
        markerThread.start();
        calcThread.start();

        markerHandler = new ClusterMarkerHandler(markerThread.getLooper());
        calcHandler = new ClusterCalcHandler(calcThread.getLooper());
    }

    /**
     * 地图移动过程
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }


    /**
     * 地图移动结束
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LogUtil.logError("当前地图的缩放级别为: "+cameraPosition.zoom + "  上次缩放等级： " +lastZoom);

        float nowZoom = cameraPosition.zoom;

        // Below zoom 9 at both ends, any move only re-clusters; otherwise the case splits on
        // whether the zoom changed.
        if (lastZoom < 9 && nowZoom < 9) {
            //当前缩放级别小于9 ，「是国内和国外、海洋和陆地这样的范围」，不会加载子数据。即使拖动位置，也不需要更新子数据即可
            updateGrid(); //更新gridDistance
        }else{
            //除去上面不需要加载子数据场景外的场景，更新数据，都需要判断，如果是缩放，则重新刷新数据，如果是拖动，则根据拖动的距离判断是加载更多数据，还是只渲染刷新所有grid
            if (lastZoom == nowZoom) {

                //缩放级别不变，只需判断拖动距离

                LatLng nowCenter = cameraPosition.target;
                // A move longer than a third of the screen width loads data. At 1080 px and 10 m
                // per pixel, a move over 3600 m calls onRefresh; a shorter one only re-clusters.
                if (AMapUtils.calculateLineDistance(lastCenter, nowCenter) > (screenWidth*map.getScalePerPixel())/3) {
                    //加载更多数据
                    refreshListener.onRefresh();
                    LogUtil.logError("移动距离大于屏幕宽度的 1/3");
                }else{
                    //更新gridDistance 聚合数据  (重新渲染grid)
                    updateGrid();//重新渲染grid
                    LogUtil.logError("移动距离小于等于屏幕宽度的 1/3");
                }
            }else{
                //缩放等级发生了变化


                LatLngBounds latLngBoundsNow = map.getProjection().getVisibleRegion().latLngBounds;
                // True only when the whole new visible region lies inside the stored one, as after
                // zooming in.
                if (bounds.contains(latLngBoundsNow)) {
                    //包含传入的矩形区域
                    LogUtil.logError("包含传入的矩形区域");
                    // Re-clusters only when both zooms fall in the same band: above 16, over 13 up
                    // to 16, or over 9 up to 13. For example, 14 to 15 re-clusters, but 12 to 14
                    // calls onRefresh.
                    if (((lastZoom > 16 ) && (nowZoom > 16))
                            //当前缩放级别大于16 的时候 ， 表示已经街道级别 ， 这个时候「缩小才会改变gridDistance」以确保重新渲染grid
                            // 或「放大」都只是在原来的grid 上进行放大
                            || ((lastZoom <= 16 ) && ( lastZoom > 13 ) && ( nowZoom > 13)&& ( nowZoom <= 16))
                            || ((lastZoom > 9 ) && ( lastZoom <= 13 ) && ( nowZoom > 9 )&& ( nowZoom <= 13))
                            ) {
                        // 当前缩放级别大于13 ，<=16 的时候 ，表示已经城市级别 ， 这个时候「缩小才会改变gridDistance」以确保重新渲染grid
                        //或「放大」都只是在原来的grid 上进行放大

                        //更新gridDistance 聚合数据
                        updateGrid();//重新渲染grid
                    }else{
                        //包含传入的矩形区域 ： 但是位置状态变化 ，例如从非城市外视图到城市视图 ，
                        LogUtil.logError("区域变化 获取数据 ");
                        //不属于上述情况下的其他位置状态变化将加载在当前更大的范围 ， 加载更多数据
                        refreshListener.onRefresh();
                    }
                }else{
                    //不矩形区域 ：加载更多数据
                    refreshListener.onRefresh();
                    LogUtil.logError("区域变化 ：不包含传入的矩形区域 ");
                }
            }
        }
    }

    /**
     * Reads the current meters-per-pixel scale so the pixel grid keeps its on-screen size at the
     * new zoom, then queues a full pass.
     */
    private void updateGrid() {
        scalePerPixel = map.getScalePerPixel();
        gridDistance = scalePerPixel * gridSize;
        requestCluster(); //重新聚合
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        //点击事件
        if (clusterClickListener != null) {
            // Only markers made by addMarker carry a Cluster object; for any other marker, false
            // lets the map handle the click.
            Cluster cluster = (Cluster) marker.getObject();
            if (cluster != null) {
                clusterClickListener.onClusterClick(marker, cluster.getItems());
                return true;
            }
            return false;
        }

        // Without a listener, every click is consumed and nothing else happens.
        return true;
    }


    /**
     * 将聚合元素添加至地图上
     */
    private void replaceClusters(List<Cluster> clusters) {
        // Old markers are moved out and removed by FadeOutListener when the fade ends. New ones
        // are added right away, so both sets show briefly.
        List<Marker> removeMarkers = new ArrayList<Marker>();
        removeMarkers.addAll(markers);
        markers.clear();

        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        FadeOutListener fadeOutListener = new FadeOutListener(removeMarkers);

        //添加聚合点的淡出动画事件
        for (Marker n : removeMarkers) {
            n.setAnimation(animation);
            n.setAnimationListener(fadeOutListener);
            n.startAnimation();
        }

        //将新增的聚合点添加至地图
        for (Cluster cluster : clusters) {
            addMarker(cluster);
        }
    }

    private void addMarker(Cluster cluster) {
        // Average item weight: weights 1, 2 and 6 give 3. Each cluster gets an item right after it
        // is created, so its size is at least one.
        double factor = 0;
        for (int i = 0; i < cluster.getItems().size(); i++) {
            factor += cluster.getItems().get(i).getWeight();
        }

        factor = factor / cluster.getItems().size();
        LatLng latlng = cluster.getCenter();

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor(0.5f, 0.5f)
                .icon(getIcon(cluster.getSize(), factor))
                .position(latlng);

        Marker marker = map.addMarker(markerOptions);
        // fadeIn is one animation object shared by every new marker.
        marker.setAnimation(fadeIn);
        // setObject lets onMarkerClick get the cluster back, and setMarker lets updateMarkerIcon
        // reach this marker.
        marker.setObject(cluster);
        marker.startAnimation();

        cluster.setMarker(marker);
        markers.add(marker);
    }


    /**
     * 聚合总操作
     */
    private void computeClusters() {
        // With the flag cleared here, only a request that arrives during this pass stops it, and
        // that request has already queued the next pass.
        cancelled = false;

        // The shared list is rebuilt from nothing, and items outside the current view are skipped.
        clusters.clear();
        LatLngBounds visibleBounds = map.getProjection().getVisibleRegion().latLngBounds;

        for (ClusterItem item : items) {
            if (cancelled) {
                return;
            }

            LatLng latLng = item.getPosition();

            if (visibleBounds.contains(latLng)) {
                // Greedy, in list order: an item joins the first cluster whose center is close
                // enough, or else starts one centered on itself.
                Cluster cluster = findNearbyCluster(latLng, clusters);

                if (cluster != null) {
                    cluster.addItem(item);
                } else {
                    cluster = new Cluster(latLng);
                    clusters.add(cluster);
                    cluster.addItem(item);
                }
            }
        }

        // The marker thread gets its own list, so the next pass clearing clusters doesn't change
        // the list being drawn; the Cluster objects themselves are shared.
        List<Cluster> clusterCopy = new ArrayList<Cluster>();
        clusterCopy.addAll(clusters);

        Message message = Message.obtain();
        message.what = ClusterMarkerHandler.MSG_REPLACE_CLUSTERS;
        message.obj = clusterCopy;

        // A pass cancelled after its loop sends nothing, and the next queued pass draws instead.
        if (!cancelled) {
            markerHandler.sendMessage(message);
        }
    }


    /**
     * 进行聚合
     */
    private void requestCluster() {
        // Stops a pass in progress and folds any queued passes into one new pass.
        cancelled = true;
        calcHandler.removeMessages(ClusterCalcHandler.MSG_CALCULATE);
        calcHandler.sendEmptyMessage(ClusterCalcHandler.MSG_CALCULATE);
    }


    /**
     * 将新添加得聚合元素添加 在聚合点
     */
    private void addItemToGrid(ClusterItem item) {
        // Unlike computeClusters, this places one item into the existing list without clearing it.
        LatLngBounds visibleBounds = map.getProjection().getVisibleRegion().latLngBounds;
        LatLng latLng = item.getPosition();

        if (visibleBounds.contains(latLng)) {
            Cluster cluster = findNearbyCluster(latLng, clusters);

            if (cluster != null) {
                cluster.addItem(item);

                Message message = Message.obtain();
                message.what = ClusterMarkerHandler.MSG_UPDATE_ICON;
                message.obj = cluster;

                // Only one icon update stays queued, so adds less than 5 ms apart leave just the
                // latest update to run.
                markerHandler.removeMessages(ClusterMarkerHandler.MSG_UPDATE_ICON);
                markerHandler.sendMessageDelayed(message, 5L);
            } else {
                cluster = new Cluster(latLng);
                clusters.add(cluster);
                cluster.addItem(item);

                // A new cluster gets its own marker added, and the existing markers stay in place.
                Message message = Message.obtain();
                message.what = ClusterMarkerHandler.MSG_ADD_CLUSTER;
                message.obj = cluster;
                markerHandler.sendMessage(message);
            }
        }
    }

    /**
     * 寻找聚合点
     */
    private Cluster findNearbyCluster(LatLng latLng, List<Cluster> clusters) {
        // Returns the first match in list order, which need not be the nearest. With a 200 m grid,
        // an item 150 m from a center joins that cluster. At zoom 19 or more nothing matches, so
        // each visible item gets its own cluster.
        for (Cluster cluster : clusters) {
            LatLng clusterCenter = cluster.getCenter();
            double distance = AMapUtils.calculateLineDistance(latLng, clusterCenter);

            if (distance < gridDistance && map.getCameraPosition().zoom < 19) {
                return cluster;
            }
        }
        return null;
    }


    /**
     * Holds up to 80 icons and drops the least recently used once past that.
     */
    private LruCache<String, BitmapDescriptor> iconCache = new LruCache<String, BitmapDescriptor>(80) {
        @Override
        protected void entryRemoved(boolean evicted, String key, BitmapDescriptor oldValue, BitmapDescriptor newValue) {
        }
    };


    /**
     * Weight is cut to its integer part: size 5 with weight 2.3 or 2.9 both give key 5-2 and share
     * an icon.
     */
    private String makeKey(int size, double weight) {
        return new StringBuilder().append(size).append("-").append((int) weight).toString();
    }


    private BitmapDescriptor getIcon(int size, double weight) {
        String key = makeKey(size, weight);
        BitmapDescriptor bitmapDescriptor = iconCache.get(key);


        // On a miss, a fixed-size view gets the provider's drawable, or a default resource when
        // there is no provider or it returns null. Its bitmap is then cached under the key.
        if(bitmapDescriptor== null) {
            TextView textView = new TextView(context);
            textView.setHeight(15);
            textView.setWidth(15);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);

            // When the result is non-null, getDrawable is called twice, and the second result is
            // the one drawn.
            if(iconProvider!=null&&iconProvider.getDrawable(size, weight)!=null){
                textView.setBackgroundDrawable(iconProvider.getDrawable(size, weight));
            }else{
                textView.setBackgroundResource(R.mipmap.dot_0);
            }


            bitmapDescriptor = BitmapDescriptorFactory.fromView(textView);
            iconCache.put(key, bitmapDescriptor);
        }

        return bitmapDescriptor;

    }

    /**
     * Runs on calcThread, so full passes and single-item adds run one at a time, in the order they
     * were posted.
     */
    class ClusterCalcHandler extends Handler {
        static final int MSG_CALCULATE = 0;
        static final int MSG_ADD_ITEM = 1;


        ClusterCalcHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CALCULATE:
                    computeClusters();
                    break;
                case MSG_ADD_ITEM:
                    ClusterItem item = (ClusterItem) msg.obj;
                    // Appended before it is placed, so the next full pass includes it too.
                    ClusterManager.this.items.add(item);
                    addItemToGrid(item);
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Runs on markerThread; marker creation, removal and icon changes for clusters all go through
     * here.
     */
    class ClusterMarkerHandler extends Handler {
        static final int MSG_REPLACE_CLUSTERS = 0;
        static final int MSG_ADD_CLUSTER = 1;
        static final int MSG_UPDATE_ICON = 2;


        ClusterMarkerHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_REPLACE_CLUSTERS:
                    List<Cluster> cluster = (List<Cluster>) message.obj;
                    replaceClusters(cluster);
                    break;

                case MSG_ADD_CLUSTER:
                    Cluster newCluster = (Cluster) message.obj;
                    addMarker(newCluster);
                    break;

                case MSG_UPDATE_ICON:
                    Cluster updateCluster = (Cluster) message.obj;
                    updateMarkerIcon(updateCluster);
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Recomputes the average weight as addMarker does and swaps the icon in place. The cluster's
     * marker was set when its add or replace message ran, which was queued earlier on this same
     * thread.
     */
    private void updateMarkerIcon(Cluster cluster) {
        double factor = 0;
        for (int i = 0; i < cluster.getItems().size(); i++) {
            factor += cluster.getItems().get(i).getWeight();
        }
        factor = factor / cluster.getItems().size();
        Marker marker = cluster.getMarker();
        marker.setIcon(getIcon(cluster.getSize(), factor));
    }


    // 图片刚开始以透明到不透明的方式逐渐显示出来
    private AlphaAnimation fadeIn = new AlphaAnimation(0, 1);


    /**
     * The same listener is set on every fading marker. The first end call removes them all and
     * empties the list, so later calls find nothing to remove.
     */
    class FadeOutListener implements Animation.AnimationListener {
        private List<Marker> markers;


        FadeOutListener(List<Marker> markers) {
            this.markers = markers;
        }

        @Override
        public void onAnimationEnd() {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }


        @Override
        public void onAnimationStart() {

        }
    }

    /**
     * Pixel width of the default display, read once in the constructor.
     */
    public int getScreenWidth(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
}
