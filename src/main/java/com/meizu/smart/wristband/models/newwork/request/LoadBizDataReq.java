/*
 * Holds three public string fields with setters only; nothing here parses the dates or checks that
 * startDate comes before endDate, so the caller must format both and keep them in order.
 */
package com.meizu.smart.wristband.models.newwork.request;

/**
 * Asks for the account's data stored on the server from startDate to endDate (timeFormat9, UTC).
 */
public class LoadBizDataReq {
    public String username;
    public String startDate;
    public String endDate;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
