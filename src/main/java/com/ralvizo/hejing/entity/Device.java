/*
 * Mutable holder for one entry of the user's detector list; every setter stores its value as
 * given, null included, and nothing is checked or derived.
 */
package com.ralvizo.hejing.entity;

/**
 * A detector the user has measured with (user/devices).
 */
public class Device {
    private String mac;
    private String deviceName;
    private String deviceVersion;
    /**
     * Kept as plain longs; nothing here fixes their unit or requires updateTime to follow
     * createTime.
     */
    private long createTime;
    private long updateTime;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
