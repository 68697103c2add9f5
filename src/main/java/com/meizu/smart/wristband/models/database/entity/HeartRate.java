/*
 * Maps one heart rate reading per row through ORMLite, linked to a User by foreign key and able to
 * save itself through BaseDaoEnabled once its DAO is set. The string constants name columns for
 * queries, and the three Integer constants give the values 0, 1 and 2 meant for the type column.
 */
package com.meizu.smart.wristband.models.database.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class HeartRate extends BaseDaoEnabled<HeartRate,Integer> {

    public static final String ID = "id";
    public static final String TABLE = HeartRate.class.getSimpleName();
    public static final String SYNC = "sync";
    public static final String TIME = "time";
    public static final String TPYE = "type";
    public static final Integer TYPE_STATIC = 0;
    public static final Integer TYPE_ALLDAY = 1;
    public static final Integer TYPE_RUNTIME = 2;

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(foreign = true)
    private User user;

    /**
     * Stored as epoch milliseconds in a long column, so a Date 1000 ms after the epoch is saved as
     * 1000 and sorts numerically in queries.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date time;

    @DatabaseField
    private Integer value;

    /**
     *  @see #TYPE_STATIC
     */
    @DatabaseField
    private Integer type;

    /**
     * The table default is 0, meaning false, while the field is null on a new instance until set.
     */
    @DatabaseField(defaultValue = "0")
    private Boolean sync;

    public Integer getId() {
        return id;
    }

    public Boolean getSync() {
        return sync;
    }

    public Date getTime() {
        return time;
    }

    public Integer getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    public Integer getValue() {
        return value;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
