/*
 * Maps one per-user setting to a row holding a user link, a Type naming the setting, the value as
 * text and a sync flag. OtherServer looks rows up by the USER_ID and TYPE columns and keeps one
 * row for each pair.
 */
package com.meizu.smart.wristband.models.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One stored setting or aim of a user: its type, its text value, and whether the server has it.
 */
@DatabaseTable
public class Other extends BaseDaoEnabled<Other, Integer> {

    /**
     * Column names for queries; by ORMLite's naming, the foreign user field is stored in the
     * user_id column.
     */
    public static final String USER_ID = "user_id";
    public static final String TYPE = "type";

    /**
     * ORMLite stores these by constant name, so a renamed constant no longer matches rows stored
     * under the old name.
     */
    public enum Type {
        sportAim, sleepAim, alarm, music, caller, sedentary, aimSwich, unit_length, unit_weight,
        antlost, findphone, smart, sms, handsUp, heartrate, vibirate, dateDisplay, ota_cmdtype,
        mcu_type, mcu_cmdtype, dev_otacmdtype
    }

    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Only the user's id is kept in the row; the other User fields are not loaded with it.
     */
    @DatabaseField(foreign = true)
    private User user;

    @DatabaseField
    private Type type;

    @DatabaseField
    private String value;

    /**
     * Rows inserted with no sync value get 0, which reads as false.
     */
    @DatabaseField(defaultValue = "0")
    private Boolean sync;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getSync() {
        return sync;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }
}
