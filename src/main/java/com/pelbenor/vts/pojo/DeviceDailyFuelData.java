package com.pelbenor.vts.pojo;

/**
 * One reading of the fuel-line report: time, tank capacity (litres), fuel (% of the tank) and odometer.
 */
public class DeviceDailyFuelData {
    private String timeStamp1;
    private double tankCapacity;
    private double fuel;
    private String odometer;

    public String getTimeStamp1() { return timeStamp1; }
    public double getTankCapacity() { return tankCapacity; }
    public double getFuel() { return fuel; }
    public String getOdometer() { return odometer; }
}
