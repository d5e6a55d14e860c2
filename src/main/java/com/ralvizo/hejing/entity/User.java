/*
 * Mutable holder for the logged-in account, which carries two separate integer ids, id and userId;
 * the phone number has a getter but no setter.
 */
package com.ralvizo.hejing.entity;

/**
 * The logged-in account as the server returns it; PreferenceStore keeps it as JSON.
 */
public class User {
    private int id;
    /**
     * ApiClient sends this value as the userid request parameter only when it is above 0, so a
     * user whose userId stays 0 is sent without it.
     */
    private int userId;
    private String phone;
    private String icon;
    private String nickname;
    private String email;
    private String occupation;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }
}
