/*
 * Request body for the sleep upload: the user, a bind list and one Record holding heart rates,
 * acts and the band's original sleep states. Public fields are what fastjson sends, so field names
 * are the JSON keys. The lists are raw, so nothing here checks what they hold.
 */
package com.meizu.smart.wristband.models.newwork.request;

import java.util.List;

/**
 * The band's sleep states and heart rates sent to the server.
 */
public class CommitAutoSleep {
    public String username;
    /**
     * A raw List: its element type is left to the caller.
     */
    public List bind;
    /**
     * One Record carries all of the upload's lists.
     */
    public Record baseSleep;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setBind(List bind) {
        this.bind = bind;
    }

    public void setBaseSleep(Record baseSleep) {
        this.baseSleep = baseSleep;
    }

    /**
     * Has no getter for acts, but fastjson still sends it because the field is public.
     */
    public static class Record {
        public List heartRates;
        public List acts;
        public List originalState;

        public void setHeartRates(List heartRates) {
            this.heartRates = heartRates;
        }

        public void setActs(List acts) {
            this.acts = acts;
        }

        public void setOriginalState(List originalState) {
            this.originalState = originalState;
        }

        public List getHeartRates() {
            return heartRates;
        }

        public List getOriginalState() {
            return originalState;
        }
    }

    /**
     * One block of states; the times are sent as text, so their format is whatever the caller
     * sets.
     */
    public static class OriginalState {
        public String startTime;
        public String endTime;
        public List<String> stateCode;
        /**
         * Boxed, so a value the caller never set stays null instead of 0.
         */
        public Integer stateCyc;
        public Integer stateNum;

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setStateCode(List<String> stateCode) {
            this.stateCode = stateCode;
        }

        public void setStateCyc(Integer stateCyc) {
            this.stateCyc = stateCyc;
        }

        public void setStateNum(Integer stateNum) {
            this.stateNum = stateNum;
        }
    }

    /** The same value and time as a day's heart rate. */
    public static class HeartRate extends CommitHeartRate.HeartRate {
    }
}
