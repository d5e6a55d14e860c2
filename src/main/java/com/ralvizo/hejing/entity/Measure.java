/*
 * Mutable dose-rate record used both for local storage and for upload. The nine-argument
 * constructor marks the split between the two groups of fields: it sets only the stored ones, and
 * location, device and sensor values are filled in later through setters. The copy constructor
 * goes through it and then copies the rest, so both groups survive a copy. Boxed fields can be
 * null, while primitive ones start at 0 or false.
 */
package com.ralvizo.hejing.entity;

/**
 * One dose-rate record. The first nine fields, in the order of the nine-argument constructor, are
 * stored locally by MeasureDao; the rest only travel to the server with an upload.
 */
public class Measure {
    /**
     * Boxed, so a record can exist without an id; the primitive fields cannot be null and read as
     * 0 or false when unset.
     */
    private Long id;
    private long checkTime;
    private Integer continueTime;
    private double cpValue;
    private Integer envid;
    private String envname;
    private int userId;
    /**
     * Exposed as getIsUpload and setIsUpload, which follow the field name rather than the usual
     * isUpload form.
     */
    private boolean isUpload;
    private Long groupid;

    /**
     * Boxed, so an unset position stays null instead of reading as 0, which is a real coordinate.
     */
    private Double longitude;
    private Double latitude;
    private String province;
    private String city;
    private String district;
    private String deviceName;
    private String deviceVersion;
    private String mac;
    private int type;
    private int temp;
    private int energy;

    /**
     * Leaves every field at its default: null for boxed and string fields, 0 or false for
     * primitives.
     */
    public Measure() {
    }

    public Measure(Long id, long checkTime, Integer continueTime, double cpValue, Integer envid, String envname,
                   int userId, boolean isUpload, Long groupid) {
        this.id = id;
        this.checkTime = checkTime;
        this.continueTime = continueTime;
        this.cpValue = cpValue;
        this.envid = envid;
        this.envname = envname;
        this.userId = userId;
        this.isUpload = isUpload;
        this.groupid = groupid;
    }

    /**
     * Copies every field, so a record started from the current one carries its environment,
     * device and location.
     */
    public Measure(Measure other) {
        // The stored fields go through the nine-argument constructor, so both construction paths
        // set them the same way; the assignments below then cover the upload-only fields. Strings
        // are shared, which is harmless because they are immutable.
        this(other.id, other.checkTime, other.continueTime, other.cpValue, other.envid, other.envname,
                other.userId, other.isUpload, other.groupid);
        longitude = other.longitude;
        latitude = other.latitude;
        province = other.province;
        city = other.city;
        district = other.district;
        deviceName = other.deviceName;
        deviceVersion = other.deviceVersion;
        mac = other.mac;
        type = other.type;
        temp = other.temp;
        energy = other.energy;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    public Integer getContinueTime() {
        return continueTime;
    }

    public void setContinueTime(Integer continueTime) {
        this.continueTime = continueTime;
    }

    public double getCpValue() {
        return cpValue;
    }

    public void setCpValue(double cpValue) {
        this.cpValue = cpValue;
    }

    public Integer getEnvid() {
        return envid;
    }

    public void setEnvid(Integer envid) {
        this.envid = envid;
    }

    public String getEnvname() {
        return envname;
    }

    public void setEnvname(String envname) {
        this.envname = envname;
    }

    public int getUserId() {
        return userId;
    }

    public boolean getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public Long getGroupid() {
        return groupid;
    }

    public void setGroupid(Long groupid) {
        this.groupid = groupid;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getEnergy() {
        return energy;
    }

    public void setEnergy(int energy) {
        this.energy = energy;
    }

    @Override
    public String toString() {
        // Shows only the stored fields plus mac; location, device name and version, type, temp and
        // energy are left out.
        return "Measure{id=" + id + ", checkTime=" + checkTime + ", continueTime=" + continueTime
                + ", cpValue=" + cpValue + ", envid=" + envid + ", envname=" + envname + ", userId=" + userId
                + ", isUpload=" + isUpload + ", groupid=" + groupid + ", mac=" + mac + "}";
    }
}
