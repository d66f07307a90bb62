package com.pelbenor.vts.pojo;

/**
 * One day of a vehicle's history report: the date and that day's km and times in seconds.
 */
public class DeviceHistoryData {
    private String timeStamp1;
    private String todaysODO;
    private long todaysIgnitionOnTimeSeconds;
    private long todaysIdleTimeSeconds;
    private long todaysWaitingIgnitionTime;

    public String getTimeStamp1() { return timeStamp1; }
    public String getTodaysODO() { return todaysODO; }
    public long getTodaysIgnitionOnTimeSeconds() { return todaysIgnitionOnTimeSeconds; }
    public long getTodaysIdleTimeSeconds() { return todaysIdleTimeSeconds; }
    public long getTodaysWaitingIgnitionTime() { return todaysWaitingIgnitionTime; }
}
