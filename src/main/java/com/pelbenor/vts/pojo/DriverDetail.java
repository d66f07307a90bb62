/*
 * A driver record: name and mobile can be edited, while imei and deviceId have no setters and keep
 * their parsed values.
 */
package com.pelbenor.vts.pojo;

/**
 * A vehicle's driver as getDriverDetails/ and getDriverDetailsForImei/ return it.
 */
public class DriverDetail {
    private String imei;
    private String deviceId;
    private String driverName;
    private String mobilenumber;

    public String getImei() { return imei; }
    public String getDeviceId() { return deviceId; }
    public String getDriverName() { return driverName; }
    /**
     * Changes only this object; nothing here sends the new value anywhere.
     */
    public void setDriverName(String driverName) { this.driverName = driverName; }
    public String getMobilenumber() { return mobilenumber; }
    public void setMobilenumber(String mobilenumber) { this.mobilenumber = mobilenumber; }
}
