/*
 * Nests the other response types: info, aim and set each hold one object, and mac holds a typed
 * list of MacInfo, all reached through getters.
 */
package com.meizu.smart.wristband.models.newwork.response;

import java.util.List;

/**
 * The login answer: the profile, aims, settings and bound bands the server has for the account.
 */
public class Logindata {
    public UserInfodata info;
    public AimSetdata aim;
    public ParamSetdata set;
    public List<MacInfo> mac;

    public UserInfodata getInfo() {
        return info;
    }

    public AimSetdata getAim() {
        return aim;
    }

    public ParamSetdata getSet() {
        return set;
    }

    public List<MacInfo> getMac() {
        return mac;
    }
}
