/*
 * Maps one firmware download to a row in the GainEvent table, keyed by its file name, with plain
 * text columns for the version code and the types that came with it. The setters fill a row before
 * it is stored, and getDatapath rebuilds where the file lies from the folder and the name.
 */
package com.meizu.smart.wristband.models.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

/**
 * A downloaded firmware file: its name (the id), the folder that holds it, its version code, the product
 * (type1) and kind (type2) it is for, and the update types the server gave with it.
 */
@DatabaseTable
public class GainEvent extends BaseDaoEnabled<GainEvent, String> {

    /**
     * As the primary key, the file name is unique, so no two rows can share one.
     */
    @DatabaseField(id = true)
    private String id;

    /**
     * Only the folder is stored; the full path is joined again on each getDatapath call.
     */
    @DatabaseField
    private String filePath;

    @DatabaseField
    private String code;

    @DatabaseField
    private String type1;

    @DatabaseField
    private String type2;

    @DatabaseField
    private String dfuType;

    @DatabaseField
    private String dfuMcuType;

    @DatabaseField
    private String devicType;

    @DatabaseField
    private String dflyType;

    @DatabaseField
    private String mcuType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The stored file's path: the file, named by the id, in the folder of filePath. */
    public String getDatapath() {
        // For a folder "/sdcard/fw" and id "band.bin" this gives "/sdcard/fw/band.bin". A null
        // folder gives the id alone, and a null id throws NullPointerException.
        return new File(filePath, id).getPath();
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setType1(String type1) {
        this.type1 = type1;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public String getDfuType() {
        return dfuType;
    }

    public void setDfuType(String dfuType) {
        this.dfuType = dfuType;
    }

    public String getDfuMcuType() {
        return dfuMcuType;
    }

    public void setDfuMcuType(String dfuMcuType) {
        this.dfuMcuType = dfuMcuType;
    }

    public void setDevicType(String devicType) {
        this.devicType = devicType;
    }

    public String getDflyType() {
        return dflyType;
    }

    public void setDflyType(String dflyType) {
        this.dflyType = dflyType;
    }

    public String getMcuType() {
        return mcuType;
    }

    public void setMcuType(String mcuType) {
        this.mcuType = mcuType;
    }
}
