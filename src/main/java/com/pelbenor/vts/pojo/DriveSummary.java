package com.pelbenor.vts.pojo;

/**
 * One drive of the daily-summary report: start and end time, distance (km) and duration text.
 */
public class DriveSummary {
    private String startTime;
    private String endTime;
    private String odo;
    private String duration;

    public String getStartTime() { return startTime; }
    public String getEndTime() { return endTime; }
    public String getOdo() { return odo; }
    public String getDuration() { return duration; }
}
