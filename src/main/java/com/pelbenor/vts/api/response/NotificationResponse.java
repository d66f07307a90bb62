/*
 * Gson target for the notification list; Gson fills it only from the JSON key
 * "notificationDetails".
 */
package com.pelbenor.vts.api.response;

import com.pelbenor.vts.pojo.PushNotificationDB;

import java.util.List;

/**
 * The answer of getNotifications/.
 */
public class NotificationResponse {
    private List<PushNotificationDB> notificationDetails;

    public List<PushNotificationDB> getNotificationDetails() { return notificationDetails; }
}
