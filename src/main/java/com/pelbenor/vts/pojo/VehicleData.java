/*
 * Holds one vehicle for the list, map and report screens. It is Serializable, so AlertFragment can
 * pass it to the alert list in a Bundle. Most fields are text; odometer is a double and the speed
 * counters are ints. Only isLocked and isResume have setters, so every other field keeps the value
 * it was filled with.
 */
package com.pelbenor.vts.pojo;

import java.io.Serializable;

/**
 * One vehicle as the vehicles/ and livetrack/ calls return it. Times are seconds; timestamps are
 * Unix seconds; numbers the screens parse are kept as the server's text.
 */
public class VehicleData implements Serializable {
    /**
     * This is the name shown in the searchable lists and the autocomplete. Lookups compare it by
     * exact equality.
     */
    private String deviceId;
    /**
     * This is the key that report requests send as imei.
     */
    private String imei;
    private String deviceType;
    private String equipmentType;
    private String equipmentIcon;
    private String markerIcon;
    private String status;
    private String statusMessage;
    private String waitingStatusMessage;
    private String urlMsg;
    private String address;
    /**
     * Coordinates are text and must be parsed before use, for example to build a LatLng.
     */
    private String lat, lng, lastLat, lastLng;
    private String speed;
    private String ignitionStatus;
    private String isLocked;
    private String isResume;
    private String features;
    private String temperature;
    private String fuelInfo;
    private String d1Description;
    private String validPacketTimeStamp;
    private String lastLowBatteryTime;
    private String lastPowerCutTime;
    private String todaysODO;
    private String todaysIgnitionOnTimeSeconds;
    private String todaysIdleTimeSeconds;
    private String lastDriveTimeSeconds;
    /**
     * The total odometer is numeric, while todaysODO above is text.
     */
    private double odometer;
    private String odometerOffset;
    /**
     * Six counters, one for each speed band named by its field.
     */
    private int speed0To20Counter, speed20To40Counter, speed40To60Counter, speed60To80Counter,
            speed80To100Counter, speed100plusCounter;

    public String getDeviceId() { return deviceId; }
    public String getImei() { return imei; }
    public String getDeviceType() { return deviceType; }
    public String getEquipmentType() { return equipmentType; }
    public String getEquipmentIcon() { return equipmentIcon; }
    public String getMarkerIcon() { return markerIcon; }
    public String getStatus() { return status; }
    public String getStatusMessage() { return statusMessage; }
    public String getWaitingStatusMessage() { return waitingStatusMessage; }
    public String getUrlMsg() { return urlMsg; }
    public String getAddress() { return address; }
    public String getLat() { return lat; }
    public String getLng() { return lng; }
    public String getLastLat() { return lastLat; }
    public String getLastLng() { return lastLng; }
    public String getSpeed() { return speed; }
    public String getIgnitionStatus() { return ignitionStatus; }
    public String getIsLocked() { return isLocked; }
    /**
     * These two setters let the local copy change lock and resume state without a new object from
     * the server.
     */
    public void setIsLocked(String isLocked) { this.isLocked = isLocked; }
    public String getIsResume() { return isResume; }
    public void setIsResume(String isResume) { this.isResume = isResume; }
    public String getFeatures() { return features; }
    public String getTemperature() { return temperature; }
    public String getFuelInfo() { return fuelInfo; }
    public String getD1Description() { return d1Description; }
    public String getValidPacketTimeStamp() { return validPacketTimeStamp; }
    public String getLastLowBatteryTime() { return lastLowBatteryTime; }
    public String getLastPowerCutTime() { return lastPowerCutTime; }
    public String getTodaysODO() { return todaysODO; }
    public String getTodaysIgnitionOnTimeSeconds() { return todaysIgnitionOnTimeSeconds; }
    public String getTodaysIdleTimeSeconds() { return todaysIdleTimeSeconds; }
    public String getLastDriveTimeSeconds() { return lastDriveTimeSeconds; }
    public double getOdometer() { return odometer; }
    public String getOdometerOffset() { return odometerOffset; }
    public int getSpeed0To20Counter() { return speed0To20Counter; }
    public int getSpeed20To40Counter() { return speed20To40Counter; }
    public int getSpeed40To60Counter() { return speed40To60Counter; }
    public int getSpeed60To80Counter() { return speed60To80Counter; }
    public int getSpeed80To100Counter() { return speed80To100Counter; }
    public int getSpeed100plusCounter() { return speed100plusCounter; }
}
