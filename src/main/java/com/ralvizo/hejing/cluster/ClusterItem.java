package com.ralvizo.hejing.cluster;

import com.amap.api.maps.model.LatLng;

/**
 * 聚合的子元素，实现该接口后可根据 weight 增加权重
 */

public interface ClusterItem {

    /**
     * 获取该点的 LatLng
     * @return Marker的位置经纬度  LatLng 对象
     */
    LatLng getPosition();


    /**
     * 如果需要聚合后的点的大小(比如固定大小颜色+数字方式展示), 则可以通过 weight 来决定 显示情况,
     */
    double getWeight();

    /**
     * ClusterManager reads only position and weight; it does not use this text.
     */
    String getSnippet();

}
