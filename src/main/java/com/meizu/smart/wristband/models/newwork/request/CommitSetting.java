/*
 * Holds the settings of one account as public String fields, each filled through its own setter;
 * there are no getters, so a reader takes the fields directly. Every value is text, so a number or
 * a flag must be formatted before it is set. The field set differs from ParamSetdata, the server's
 * answer: music and the units exist only there, while findphone, motor and some others exist only
 * here.
 */
package com.meizu.smart.wristband.models.newwork.request;

/**
 * The band settings sent to the server; a null one is left as the server has it.
 */
public class CommitSetting {
    /**
     * The account the settings belong to; the same field recurs in every request type.
     */
    public String username;
    public String alarm;
    public String aim;
    public String caller;
    public String sms;
    public String wearHabit;
    public String smartReminder;
    public String findphone;
    public String sedentary;
    public String heartRateMonitor;
    public String motor;
    public String dateDisplay;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public void setAim(String aim) {
        this.aim = aim;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public void setWearHabit(String wearHabit) {
        this.wearHabit = wearHabit;
    }

    public void setSmartReminder(String smartReminder) {
        this.smartReminder = smartReminder;
    }

    public void setFindphone(String findphone) {
        this.findphone = findphone;
    }

    public void setSedentary(String sedentary) {
        this.sedentary = sedentary;
    }

    public void setHeartRateMonitor(String heartRateMonitor) {
        this.heartRateMonitor = heartRateMonitor;
    }

    public void setMotor(String motor) {
        this.motor = motor;
    }

    public void setDateDisplay(String dateDisplay) {
        this.dateDisplay = dateDisplay;
    }
}
