/*
 * Holds one measurement group of the day history as plain fields, each with a getter and a setter.
 * The group's readings are HistoryDayBean objects, the same type the day answer lists.
 */
package com.ralvizo.hejing.bean;

import java.util.List;

/**
 * One measurement group of the day history: its readings, their average and whether it is selected.
 */
public class HistoryDayArrayBean {
    /**
     * Stored as text here, unlike the long checkTime of each reading.
     */
    private String checkTime;
    /**
     * An int, while each reading's cpValue is a double.
     */
    private int cpValue;
    private String envname;
    /**
     * Changed through setFlag; nothing else in this class reads it.
     */
    private boolean flag;
    private List<HistoryDayBean> result;

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public int getCpValue() {
        return cpValue;
    }

    public void setCpValue(int cpValue) {
        this.cpValue = cpValue;
    }

    public String getEnvname() {
        return envname;
    }

    public void setEnvname(String envname) {
        this.envname = envname;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public List<HistoryDayBean> getResult() {
        return result;
    }

    public void setResult(List<HistoryDayBean> result) {
        this.result = result;
    }
}
