package com.pelbenor.vts.pojo;

import java.io.Serializable;

/**
 * One alert of a vehicle, as getAlertDetails? returns it: its type, whether it is on ("1"/"0")
 * and its limit value.
 */
public class AlertsDetails implements Serializable {
    private String alertId;
    private String alertName;
    private String alertStatus;
    private String alertValue;

    public String getAlertId() { return alertId; }
    public String getAlertName() { return alertName; }
    public String getAlertStatus() { return alertStatus; }
    public String getAlertValue() { return alertValue; }
}
