/*
 * Serializable value object for one device reading: status, noise, temperature, energy, time,
 * version, an average value, an offset, and a number split into left and right parts. The getters
 * and setters only store and return fields. toString puts everything on one line, joining numL and
 * numR with a dot.
 */
package com.ralvizo.hejing.entity;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances go through standard Java object serialization.
 */
public class DeviceDeatil implements Serializable {
    private int deviceStatus;
    private int noiseValue;
    private int temperature;
    private int energy;
    private int deviceTime;
    private String deviceVersion;
    private String averageValue;
    /**
     * toString prints this value under the label "error".
     */
    private String offeset;

    public String getAverageValue() {
        return averageValue;
    }

    public void setAverageValue(String averageValue) {
        this.averageValue = averageValue;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public int getDeviceTime() {
        return deviceTime;
    }

    public void setDeviceTime(int deviceTime) {
        this.deviceTime = deviceTime;
    }

    public String getNumL() {
        return numL;
    }

    public void setNumL(String numL) {
        this.numL = numL;
    }

    public String getNumR() {
        return numR;
    }

    public void setNumR(String numR) {
        this.numR = numR;
    }

    /**
     * numL and numR together form the printed number "numL.numR"; for example, numL "12" and numR
     * "5" appear as "num: 12.5".
     */
    private String numL;
    private String numR;

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public int getNoiseValue() {
        return noiseValue;
    }

    public void setNoiseValue(int noiseValue) {
        this.noiseValue = noiseValue;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getEnergy() {
        return energy;
    }

    public void setEnergy(int energy) {
        this.energy = energy;
    }

    public String getOffeset() {
        return offeset;
    }

    public void setOffeset(String offeset) {
        this.offeset = offeset;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("num: " + numL + "." + numR)
        .append(" status: " +deviceStatus)
        .append(" temperature: " +temperature)
        .append(" energy: " +energy)
        .append(" time: " +deviceTime)
        .append(" error: " +offeset)
        .append(" version: " +deviceVersion)
        .append(" avgValue: " +averageValue);
        return sb.toString();
    }
}
