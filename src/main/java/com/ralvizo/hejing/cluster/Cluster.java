/*
 * Holds one group of map items: a fixed center, the items added to it in order, and the marker
 * drawn for it. The center stays where it was set as items join. ClusterManager sets the marker
 * after adding it to the map, so getMarker returns null until then. getItems returns the live
 * list, so callers see later additions.
 */
package com.ralvizo.hejing.cluster;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * 聚合点信息类
 */
class Cluster {
    private Marker marker;  //聚合后的点，实际应用中可根据聚合内元素个数显示数字
    private List<ClusterItem> items;  //聚合点内的所有元素
    private LatLng center;  //聚合中心点

    Cluster(LatLng latlng) {
        center = latlng;
        items = new ArrayList<ClusterItem>();
    }


    /**
     * 获取当前点内的所有元素
     */
    List<ClusterItem> getItems() {
        return items;
    }


    /**
     * 添加子点到聚合中
     */
    void addItem(ClusterItem item) {
        items.add(item);
    }


    /**
     * 获取聚合中新的子点个数
     */
    int getSize() {
        return items.size();
    }


    /**
     * 获取聚合的中心点
     */
    LatLng getCenter() {
        return center;
    }


    /**
     * 设置marker
     */
    void setMarker(Marker marker) {
        this.marker = marker;
    }


    /**
     * 获取marker
     */
    Marker getMarker() {
        return marker;
    }
}
