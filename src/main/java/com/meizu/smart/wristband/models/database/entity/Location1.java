/*
 * Maps time-stamped rows of five Float values linked to a User through ORMLite annotations, with a
 * database-generated id and self-persistence through BaseDaoEnabled once a DAO is attached. Unlike
 * the other entities it has no @DatabaseTable annotation, no column-name constants and no sync
 * flag.
 */
package com.meizu.smart.wristband.models.database.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;

import java.util.Date;

public class Location1 extends BaseDaoEnabled<Location1,Integer> {
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Saved as epoch milliseconds in a long column, the same way HeartRate stores its time.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date time;

    @DatabaseField
    private Float direct;

    @DatabaseField
    private Float speed;

    @DatabaseField
    private Float mode;

    @DatabaseField
    private Float x;

    @DatabaseField
    private Float y;

    /**
     * Persisted as the User's id only, so other User fields stay unset after a query until the
     * User is refreshed.
     */
    @DatabaseField(foreign = true)
    private User user;

    public Float getDirect() {
        return direct;
    }

    public Integer getId() {
        return id;
    }

    public Float getMode() {
        return mode;
    }

    public Float getSpeed() {
        return speed;
    }

    public Date getTime() {
        return time;
    }

    public User getUser() {
        return user;
    }

    public Float getX() {
        return x;
    }

    public Float getY() {
        return y;
    }

    public void setDirect(Float direct) {
        this.direct = direct;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMode(Float mode) {
        this.mode = mode;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setX(Float x) {
        this.x = x;
    }

    public void setY(Float y) {
        this.y = y;
    }
}
