/*
 * Two public fields and no accessors; an unset manufCode reads 0.
 */
package com.meizu.smart.wristband.models.newwork.response;

/**
 * A bound band: its MAC and its manufacturer code.
 */
public class MacInfo {
    public String mac;
    public int manufCode;
}
