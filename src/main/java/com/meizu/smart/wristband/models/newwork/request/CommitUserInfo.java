/*
 * Carries the profile as public fields set one by one. sexCode and height are ints, so an unset
 * one reads as 0, while weight is an Integer and stays null until it is set. UserInfodata holds
 * height and weight as strings, so copying between the two types needs a conversion.
 */
package com.meizu.smart.wristband.models.newwork.request;

/**
 * The profile sent to the server.
 */
public class CommitUserInfo {
    public int sexCode;
    public String username;
    public String address;
    public String birthday;
    public int height;
    public Integer weight;
    public String nickname;
    public String portraitUrl;

    public void setSexCode(int sexCode) {
        this.sexCode = sexCode;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }
}
