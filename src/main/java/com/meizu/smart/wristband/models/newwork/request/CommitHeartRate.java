/*
 * Request body for the heart-rate upload: a username and a list of days, each with its own start,
 * end and readings.
 */
package com.meizu.smart.wristband.models.newwork.request;

import java.util.List;

/**
 * Heart rates sent to the server, by day.
 */
public class CommitHeartRate {
    public String username;
    /**
     * A raw List: nothing here checks that it holds HeartRateDay objects.
     */
    public List dayHeartrates;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setDayHeartrates(List dayHeartrates) {
        this.dayHeartrates = dayHeartrates;
    }

    public List getDayHeartrates() {
        return dayHeartrates;
    }

    /**
     * One day of readings, with its start and end sent as text.
     */
    public static class HeartRateDay {
        public List heartrates;
        public String startTime;
        public String endTime;

        public void setHeartrates(List heartrates) {
            this.heartrates = heartrates;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public List getHeartrates() {
            return heartrates;
        }
    }

    /**
     * One reading: gv is the number and gt the time text. CommitAutoSleep.HeartRate extends this
     * class, so a change here alters both uploads.
     */
    public static class HeartRate {
        public Integer gv;
        public String gt;

        public void setGv(Integer gv) {
            this.gv = gv;
        }

        public void setGt(String gt) {
            this.gt = gt;
        }
    }
}
