/*
 * A plain holder for the totals that SportServer.stat adds into; its public fields start at zero,
 * so the summing code adds to them directly.
 */
package com.meizu.smart.wristband.models.database.statobjects;

import java.util.Date;

/**
 * The sport of one period (hour, day, week or month) summed up: it begins at startTime; step and
 * allstep are its steps, time its seconds, distance its meters and calorie its calories.
 */
public class SportStat1 {
    public Date startTime;
    public int step;
    public int allstep;
    public int time;
    public float distance;
    public float calorie;
}
