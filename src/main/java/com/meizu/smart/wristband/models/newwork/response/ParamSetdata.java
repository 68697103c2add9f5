/*
 * Every setting is a public string with a getter and no setter, so a caller passes each one on as
 * text without parsing. Its fields only partly overlap CommitSetting's: alarm, caller, sedentary
 * and aim appear in both, while music and the two units appear only here.
 */
package com.meizu.smart.wristband.models.newwork.response;

/**
 * The band settings the server has, each in the text the band takes.
 */
public class ParamSetdata {
    public String alarm;
    public String music;
    public String caller;
    public String sedentary;
    public String aim;
    public String distanceUnit;
    public String weightUnit;

    public String getAlarm() {
        return alarm;
    }

    public String getMusic() {
        return music;
    }

    public String getCaller() {
        return caller;
    }

    public String getSedentary() {
        return sedentary;
    }

    public String getAim() {
        return aim;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public String getWeightUnit() {
        return weightUnit;
    }
}
