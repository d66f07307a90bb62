package com.pelbenor.vts.api.response;

/**
 * The plain answer of a call that changes something: its result ("success" or an error key) and
 * message; deleteNotifications/ puts its message in notificationDetails.
 */
public class Response {
    private String apiResult;
    private String message;
    private String notificationDetails;

    public String getApiResult() { return apiResult; }
    public String getMessage() { return message; }
    public String getNotificationDetails() { return notificationDetails; }
}
