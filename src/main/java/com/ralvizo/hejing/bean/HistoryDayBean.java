/*
 * Holds one reading from the day-history answer: the same measured fields as a stored Measure but
 * no id, user, upload flag or scene id, each with a getter and a setter.
 */
package com.ralvizo.hejing.bean;

/**
 * One reading of the day history (data/hiscpdatas).
 */
public class HistoryDayBean {
    private long checkTime;
    private int continueTime;
    private double cpValue;
    private String envname;
    /**
     * Held as a double, while Measure's groupid is a Long; comparing the two needs a conversion.
     */
    private double groupid;

    public long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    public int getContinueTime() {
        return continueTime;
    }

    public void setContinueTime(int continueTime) {
        this.continueTime = continueTime;
    }

    public double getCpValue() {
        return cpValue;
    }

    public void setCpValue(double cpValue) {
        this.cpValue = cpValue;
    }

    public String getEnvname() {
        return envname;
    }

    public void setEnvname(String envname) {
        this.envname = envname;
    }

    public double getGroupid() {
        return groupid;
    }

    public void setGroupid(double groupid) {
        this.groupid = groupid;
    }
}
