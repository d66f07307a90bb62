package com.pelbenor.vts.pojo;

/**
 * One row of the temperature report.
 */
public class Temperature {
    private String timestamp;
    private String temperature;

    public String getTimestamp() { return timestamp; }
    public String getTemperature() { return temperature; }
}
