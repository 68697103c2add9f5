/*
 * Maps the profile of one account to a row whose key is the account id, with text, enum and number
 * columns and two flags. Height and weight arrive as text and pass through toNumber before they
 * are stored. The portrait column takes either a local value or the server's address, whichever
 * was set last.
 */
package com.meizu.smart.wristband.models.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.meizu.smart.wristband.constant.Sex;

/**
 * The account's profile, keyed by the login account. Height (cm) and weight (kg) are stored as
 * numbers; the String setters take the text the profile screens and the server give, whole numbers
 * only (null or non-numeric text clears the value).
 */
@DatabaseTable
public class User extends BaseDaoEnabled<User, String> {

    /**
     * Primary key, so each account id has at most one profile row.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String nickname;

    @DatabaseField
    private Sex sex;

    /** "yyyyMMdd" */
    @DatabaseField
    private String birthday;

    /**
     * A null here means no height was given or the given text could not be read as a whole number.
     */
    @DatabaseField
    private Integer height;

    @DatabaseField
    private Integer weight;

    @DatabaseField
    private String address;

    @DatabaseField
    private String portrait;

    /** True while the profile holds only placeholders. */
    @DatabaseField
    private boolean isEmpty;

    /**
     * Rows inserted with no value here get 0, which reads as false.
     */
    @DatabaseField(defaultValue = "0")
    private boolean sync;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Sex getSex() {
        return sex;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = toNumber(height);
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = toNumber(weight);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    /** The server's portrait address is kept as the portrait. */
    public void setPortraitUrl(String portraitUrl) {
        // Writes the same field as setPortrait, so the later of the two calls wins.
        this.portrait = portraitUrl;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setIsEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    public boolean getSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    private static Integer toNumber(String value) {
        try {
            // The text is trimmed first, so " 172 " gives 172. Input such as "172.5", "abc", "" or
            // a number past the Integer range throws NumberFormatException and gives null.
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
