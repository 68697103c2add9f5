/*
 * Maps one sleep to a row holding its user, its start and end as millisecond numbers and four
 * minute counts, with its SleepState rows reachable through a foreign collection. SleepServer
 * writes these rows as band records arrive, and also builds unsaved Sleep objects to carry summed
 * minutes.
 */
package com.meizu.smart.wristband.models.database.entity;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One sleep of a user: its span, and its minutes asleep in all, deep, shallow and awake, with the
 * states it went through.
 */
@DatabaseTable
public class Sleep extends BaseDaoEnabled<Sleep, Integer> {

    /**
     * Column names for SleepServer queries. TIME names the start, so filters on the end use the
     * endTime column name directly.
     */
    public static final String USER_ID = "user_id";
    public static final String TIME = "startTime";

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(foreign = true)
    private User user;

    /**
     * DATE_LONG stores milliseconds, so the exact-time equality SleepServer uses to join records
     * compares exact instants.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date startTime;

    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date endTime;

    /**
     * When built by SleepServer.addRecord, this is deep plus shallow minutes, and awake minutes
     * are kept apart in wakeDuration.
     */
    @DatabaseField
    private Integer totalDuration;

    @DatabaseField
    private Integer deepDuration;

    @DatabaseField
    private Integer shallowDuration;

    @DatabaseField
    private Integer wakeDuration;

    /**
     * Filled only on rows read through a DAO, ordered by the states' start. A Sleep made with new,
     * such as a summed one, leaves it null.
     */
    @ForeignCollectionField(orderColumnName = SleepState.TIME)
    private ForeignCollection<SleepState> sleepStates;

    public Integer getId() {
        return id;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Integer getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(Integer totalDuration) {
        this.totalDuration = totalDuration;
    }

    public Integer getDeepDuration() {
        return deepDuration;
    }

    public void setDeepDuration(Integer deepDuration) {
        this.deepDuration = deepDuration;
    }

    public Integer getShallowDuration() {
        return shallowDuration;
    }

    public void setShallowDuration(Integer shallowDuration) {
        this.shallowDuration = shallowDuration;
    }

    public Integer getWakeDuration() {
        return wakeDuration;
    }

    public void setWakeDuration(Integer wakeDuration) {
        this.wakeDuration = wakeDuration;
    }

    public ForeignCollection<SleepState> getSleepStates() {
        return sleepStates;
    }
}
