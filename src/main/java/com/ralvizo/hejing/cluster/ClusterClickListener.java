package com.ralvizo.hejing.cluster;

import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 *
 * 聚合后的点的点击事件监听
 *
 */

public interface ClusterClickListener {
    /**
     *
     * @param items 为该聚合元素中所有的聚合对象
     */
    void onClusterClick(Marker marker, List<ClusterItem> items);

}
