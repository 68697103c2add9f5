/*
 * Maps one stored activity record for a user to an ORMLite table. Each annotated field becomes a
 * column named after the field, the user reference is kept as a foreign key, and the start and end
 * dates are stored as long values. The string constants give column names for building queries
 * elsewhere. Extending BaseDaoEnabled lets an instance create, update or refresh itself once a DAO
 * has been attached to it. The class holds no other logic: every getter returns the raw field, so
 * any column left unset reads back as null.
 */
package com.meizu.smart.wristband.models.database.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable()
public class Sport extends BaseDaoEnabled<Sport, Integer> {

	/**
	 * Holds the class simple name; the annotation sets no table name, so ORMLite derives the table
	 * name from the class itself.
	 */
	public static final String TABLE = Sport.class.getSimpleName();
	public static final String ID = "id";
	/**
	 * Matches the column ORMLite uses by default for the foreign user field, which is the field
	 * name followed by _id.
	 */
	public static final String USER_ID = "user_id";
	public static final String TIME = "startTime";
	public static final String TIMEEND = "endTime";
	public static final String DESCRIPTION = "description";
	public static final String SYNC = "sync";
	public static final String TYPECODE = "typeCode";
	public static final String COUNT = "stepCount";
	public static final String RUNCOUNT = "runStepCount";
	public static final String WALKCOUNT = "walkStepCount";

	/**
	 * Assigned by the database when the row is inserted, so leave it null on new instances.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;

	/**
	 * Only the User's id is stored in this row; a Sport read back carries a User with just its id
	 * filled in until that User is refreshed.
	 */
	@DatabaseField(foreign = true)
	private User user;

	/**
	 * DATE_LONG keeps the instant as epoch milliseconds, so the stored value does not depend on a
	 * time zone.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date startTime;

	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date endTime;

	@DatabaseField
	private Integer walktime;

	@DatabaseField
	private Integer runtime;

	@DatabaseField
	private Integer aerobicstime;

	@DatabaseField
	private Integer time;

	/**
	 * The table definition gives this flag a column default of 0, which reads back as false.
	 */
	@DatabaseField(defaultValue = "0")
	private Boolean sync;

	@DatabaseField(defaultValue = "0")
	private Boolean aerobics;

	/**
	 * The column default here is 1, unlike the flag and type code columns, which default to 0.
	 */
	@DatabaseField(defaultValue = "1")
	private Integer mode;

	@DatabaseField(defaultValue = "0")
	private Boolean googlefitSync;

	@DatabaseField
	private Integer stepCount;

	@DatabaseField
	private Integer walkStepCount;

	@DatabaseField
	private Integer runStepCount;

	@DatabaseField
	private Integer aerobicsCount;

	@DatabaseField
	private Float calorie;

	/**
	 * Defaults to 0 in the table definition; the code values themselves are not interpreted
	 * anywhere in this class.
	 */
	@DatabaseField(defaultValue = "0")
	private Integer typeCode;

	@DatabaseField
	private Integer distance;

	public Boolean getAerobics() {
		return aerobics;
	}

	public Integer getAerobicsCount() {
		return aerobicsCount;
	}

	public Integer getAerobicstime() {
		return aerobicstime;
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

	public Boolean getGooglefitSync() {
		return googlefitSync;
	}

	public Integer getId() {
		return id;
	}

	public Integer getMode() {
		return mode;
	}

	public Integer getRunStepCount() {
		return runStepCount;
	}

	public Integer getRuntime() {
		return runtime;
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

	public Integer getTime() {
		return time;
	}

	public Integer getTypeCode() {
		return typeCode;
	}

	public User getUser() {
		return user;
	}

	public Integer getWalkStepCount() {
		return walkStepCount;
	}

	public Integer getWalktime() {
		return walktime;
	}

	public void setAerobics(Boolean aerobics) {
		this.aerobics = aerobics;
	}

	public void setAerobicsCount(Integer aerobicsCount) {
		this.aerobicsCount = aerobicsCount;
	}

	public void setAerobicstime(Integer aerobicstime) {
		this.aerobicstime = aerobicstime;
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

	public void setGooglefitSync(Boolean googlefitSync) {
		this.googlefitSync = googlefitSync;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	public void setRunStepCount(Integer runStepCount) {
		this.runStepCount = runStepCount;
	}

	public void setRuntime(Integer runtime) {
		this.runtime = runtime;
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

	public void setTime(Integer time) {
		this.time = time;
	}

	public void setTypeCode(Integer typeCode) {
		this.typeCode = typeCode;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setWalkStepCount(Integer walkStepCount) {
		this.walkStepCount = walkStepCount;
	}

	public void setWalktime(Integer walktime) {
		this.walktime = walktime;
	}
}
