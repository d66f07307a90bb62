package com.pelbenor.vts.pojo;

/**
 * One day of the fuel report: the date, fuel in litres and percent, and the day's km.
 */
public class DeviceFuelData {
    private String timeStamp;
    private String fuelLtrs;
    private String fuel;
    private String todaysOdo;

    public String getTimeStamp() { return timeStamp; }
    public String getFuelLtrs() { return fuelLtrs; }
    public String getFuel() { return fuel; }
    public String getTodaysOdo() { return todaysOdo; }
}
