package com.ralvizo.hejing.bean;

import java.util.List;

/**
 * The day history answer: its list of readings.
 */
public class HistoryDayBaseBean {
    private List<HistoryDayBean> result;

    public List<HistoryDayBean> getResult() {
        return result;
    }

    public void setResult(List<HistoryDayBean> result) {
        this.result = result;
    }
}
