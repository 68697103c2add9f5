/*
 * Maps one stretch of a sleep in a single State to a row linked to its Sleep, with start and end
 * as millisecond numbers. SleepServer extends a stretch while records of the same state follow on
 * without a gap.
 */
package com.meizu.smart.wristband.models.database.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One stretch of a Sleep spent in one state.
 */
@DatabaseTable
public class SleepState extends BaseDaoEnabled<SleepState, Integer> {

    /**
     * Column name of the start; Sleep orders its collection of states by it.
     */
    public static final String TIME = "startTime";

    public enum State {
        /**
         * SleepServer.addRecord counts wake apart, deep as deep, and every other state as shallow
         * minutes.
         */
        deep, dream, insleep, wake, shallow
    }

    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Stored in the sleep_id column, which SleepServer queries by name.
     */
    @DatabaseField(foreign = true)
    private Sleep sleep;

    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date startTime;

    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date endTime;

    @DatabaseField
    private State state;

    public void setSleep(Sleep sleep) {
        this.sleep = sleep;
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

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
