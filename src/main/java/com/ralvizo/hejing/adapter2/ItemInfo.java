/*
 * A plain mutable holder for one item: an integer value, a name, a time string and a boolean flag,
 * each reached through its own getter and setter, with no checks and Java's default zero, null and
 * false until set.
 */
package com.ralvizo.hejing.adapter2;

public class ItemInfo {
    private int value;
    private String name;
    private String time;
    private boolean flag;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
