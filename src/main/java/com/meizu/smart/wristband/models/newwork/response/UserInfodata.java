/*
 * Exposes the stored profile through getters. height and weight are strings here but int and
 * Integer in CommitUserInfo, so moving a profile between the two needs parsing one way and
 * formatting the other; sexCode is an int in both.
 */
package com.meizu.smart.wristband.models.newwork.response;

/**
 * The profile the server has: height in cm and weight in kg as text.
 */
public class UserInfodata {
    public String portraitUrl;
    public String address;
    public String birthday;
    public int sexCode;
    public String nickname;
    public String height;
    public String weight;

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getAddress() {
        return address;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getSexCode() {
        return sexCode;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }
}
