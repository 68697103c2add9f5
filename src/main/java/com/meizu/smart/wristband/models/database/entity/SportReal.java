/*
 * Maps one recorded sport session of a user to its own ORMLite table, keeping its type, time span,
 * totals and rate values as columns. Like the other BaseDaoEnabled entities, an instance can
 * persist itself once a DAO is attached. Every getter returns the stored field unchanged except
 * getPace, which turns a missing value into zero.
 */
package com.meizu.smart.wristband.models.database.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable()
public class SportReal extends BaseDaoEnabled<SportReal, Integer> {

    /**
     * Assigned by the database when the row is created.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Stored as the user_id foreign key; on reads only the user's id is populated until the User
     * is refreshed.
     */
    @DatabaseField(foreign = true)
    private User user;

    @DatabaseField
    private Integer type;

    /**
     * Start and end are saved as epoch milliseconds.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date startTime;

    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date endTime;

    /**
     * New rows default to not synced in the table definition.
     */
    @DatabaseField(defaultValue = "0")
    private Boolean sync;

    @DatabaseField
    private Integer stepCount;

    @DatabaseField
    private Float calorie;

    @DatabaseField()
    private Integer distance;

    @DatabaseField
    private Integer freq;

    @DatabaseField
    private Integer avgHeart;

    @DatabaseField
    private Integer freqland;

    @DatabaseField
    private Integer speed;

    @DatabaseField
    private Integer pace;

    public Integer getAvgHeart() {
        return avgHeart;
    }

    public Float getCalorie() {
        return calorie;
    }

    public Integer getDistance() {
        return distance;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Integer getFreq() {
        return freq;
    }

    public Integer getFreqland() {
        return freqland;
    }

    public Integer getId() {
        return id;
    }

    /**
     * This is the only getter that hides null: a row without a pace reads as 0, so callers cannot
     * tell an unset pace from a real zero.
     */
    public Integer getPace() {
        return (pace != null) ? pace : 0;
    }

    public Integer getSpeed() {
        return speed;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Integer getStepCount() {
        return stepCount;
    }

    public Boolean getSync() {
        return sync;
    }

    public Integer getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    public void setAvgHeart(Integer avgHeart) {
        this.avgHeart = avgHeart;
    }

    public void setCalorie(Float calorie) {
        this.calorie = calorie;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setFreq(Integer freq) {
        this.freq = freq;
    }

    public void setFreqland(Integer freqland) {
        this.freqland = freqland;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPace(Integer pace) {
        this.pace = pace;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setStepCount(Integer stepCount) {
        this.stepCount = stepCount;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
