package com.pelbenor.vts.pojo;

/**
 * A notification: its message and date (Unix seconds). Push messages are stored in the local
 * database in this form; the server's notification list has the same fields.
 */
public class PushNotificationDB {
    private String message;
    private String date;

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
