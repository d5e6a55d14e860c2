/*
 * Holds fixed values for ClusterItem: a position, weight and snippet set at construction, plus a
 * title that only this class exposes.
 */
package com.ralvizo.hejing.cluster;

import com.amap.api.maps.model.LatLng;

public class SimpleClusterItem implements ClusterItem {
    private LatLng position;
    private String title;
    /**
     * Averaged with the other items' weights in its cluster to choose the cluster icon.
     */
    private double weight;
    private String snippet;
    public SimpleClusterItem(LatLng position, String title, double weight, String snippet) {
        this.position = position;
        this.title = title;
        this.weight = weight;
        this.snippet = snippet;
    }


    @Override
    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public double getWeight() {
        return weight;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }
}
