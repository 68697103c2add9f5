/*
 * Exposes the server's firmware answer through getters only, so whatever builds the object fills
 * the public fields directly. version is a string, so comparing it with a device's version needs
 * parsing first; updatedesc groups the type strings.
 */
package com.meizu.smart.wristband.models.newwork.response;

/**
 * The latest firmware: its version code, where to download it, and how to update with it.
 */
public class DeviceVer {
    public String version;
    public String appurl;
    public UpdateDesc updatedesc;

    /**
     * Each type is a string read through its getter, with no setter and no parsing here.
     */
    public static class UpdateDesc {
        public String dfuType;
        public String dfuMcuType;
        public String deviceType;
        public String dflyType;
        public String mcuType;

        public String getDfuType() {
            return dfuType;
        }

        public String getDfuMcuType() {
            return dfuMcuType;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getDflyType() {
            return dflyType;
        }

        public String getMcuType() {
            return mcuType;
        }
    }

    public String getVersion() {
        return version;
    }

    public String getAppurl() {
        return appurl;
    }

    public UpdateDesc getUpdatedesc() {
        return updatedesc;
    }
}
