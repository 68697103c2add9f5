/*
 * Request body for the run upload: a username and a list whose entries carry details, track
 * locations and heart rates.
 */
package com.meizu.smart.wristband.models.newwork.request;

import java.util.List;

/**
 * The runs sent to the server, with their track points and heart rates.
 */
public class CommitRealSport {
    public String username;
    /**
     * A raw List: its element type is left to the caller.
     */
    public List rtsportdata;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setRtsportdata(List rtsportdata) {
        this.rtsportdata = rtsportdata;
    }

    public List getRtsportdata() {
        return rtsportdata;
    }

    public static class RTsportdata {
        public List detail;
    }

    /**
     * Boxed fields can be left null; fastjson leaves null fields out of the JSON by default.
     */
    public static class Detail {
        public List location;
        public List heartrates;
        public Float calorie;
        public Integer distance;
        public String endTime;
        public String startTime;
        public Integer foreland;
        public Integer freq;
        public Integer step;
        public Integer pace;
        public Integer speed;
    }

    /**
     * Primitive fields are always sent, as 0 when not set.
     */
    public static class Location {
        public float longitude;
        public float latitude;
        public int direct;
        public int speed;
        public String time;
    }

    /**
     * Here gv is a String, unlike the Integer gv of CommitHeartRate.HeartRate, so the two classes
     * are not interchangeable.
     */
    public static class HeartRate {
        public String gt;
        public String gv;
    }
}
