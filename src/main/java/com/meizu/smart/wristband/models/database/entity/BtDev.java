/*
 * Maps one Bluetooth device row through ORMLite, with each annotated field becoming a column and
 * the id assigned by the database on insert. Because it extends BaseDaoEnabled, an instance that
 * has been given its DAO can create, update, refresh or delete itself. The string constants repeat
 * the column names ORMLite takes from the field names, so queries can refer to id, typeCode, sync
 * and mac without literals.
 */
package com.meizu.smart.wristband.models.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 *  Bluetooth Device
 */
@DatabaseTable
public class BtDev extends BaseDaoEnabled<BtDev,Integer> {
    public static final String ID = "id";
    public static final String TABLE = BtDev.class.getSimpleName();
    public static final String TYPE_CODE = "typeCode";
    public static final String SYNC = "sync";
    public static final String MAC = "mac";

    /**
     * Null on a new instance until ORMLite inserts the row and writes the generated key back into
     * this field.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Stored as the id of the referenced User; after a query only that id is filled in unless the
     * User is refreshed separately.
     */
    @DatabaseField(foreign = true)
    private User user;

    @DatabaseField
    private String mac;

    @DatabaseField
    private String nordicVersion;

    @DatabaseField
    private String coreVersion;

    @DatabaseField
    private String typeCode;

    @DatabaseField
    private String productor;

    @DatabaseField
    private String productorname;

    /**
     * The created table gives this column a default of 0, meaning false, but the Java field itself
     * starts as null on a new instance.
     */
    @DatabaseField(defaultValue = "0")
    private Boolean sync;

    public BtDev() {
    }

    public String getCoreVersion() {
        return coreVersion;
    }

    public Integer getId() {
        return id;
    }

    public String getMac() {
        return mac;
    }

    public String getNordicVersion() {
        return nordicVersion;
    }

    public String getProductor() {
        return productor;
    }

    public String getProductorname() {
        return productorname;
    }

    public Boolean getSync() {
        return sync;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public User getUser() {
        return user;
    }

    public void setCoreVersion(String coreVersion) {
        this.coreVersion = coreVersion;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setNordicVersion(String nordicVersion) {
        this.nordicVersion = nordicVersion;
    }

    public void setProductor(String productor) {
        this.productor = productor;
    }

    public void setProductorname(String productorname) {
        this.productorname = productorname;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    /**
     * Only the User's id is written with this row, so the User's other fields are not saved
     * through this call.
     */
    public void setUser(User user) {
        this.user = user;
    }
}
