/*
 * Describes a nested upload of step records. sportdata and Day.detail are raw Lists; the nested
 * Day and Detail types give them their shape, but nothing at compile time enforces it, so a reader
 * must cast the elements it gets back.
 */
package com.meizu.smart.wristband.models.newwork.request;

import java.util.List;

/**
 * The step records sent to the server, by day.
 */
public class CommitSportData {
    public String username;
    public List sportdata;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setSportdata(List sportdata) {
        this.sportdata = sportdata;
    }

    public List getSportdata() {
        return sportdata;
    }

    public static class Day {
        public List detail;

        public void setDetail(List detail) {
            this.detail = detail;
        }

        public List getDetail() {
            return detail;
        }
    }

    /**
     * Every numeric field is boxed, so one never set stays null rather than becoming 0; startTime
     * and endTime are plain strings, and no format is checked here.
     */
    public static class Detail {
        public String startTime;
        public String endTime;
        public Float calorie;
        public Integer distance;
        public Integer mode;
        public String livenCode;
        public Integer step;
        public Integer state;

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setCalorie(Float calorie) {
            this.calorie = calorie;
        }

        public void setDistance(Integer distance) {
            this.distance = distance;
        }

        public void setMode(Integer mode) {
            this.mode = mode;
        }

        public void setLivenCode(String livenCode) {
            this.livenCode = livenCode;
        }

        public void setStep(Integer step) {
            this.step = step;
        }

        public void setState(Integer state) {
            this.state = state;
        }
    }
}
