package com.pelbenor.vts.api.response;

import java.util.List;

/**
 * The answer of mapHistory?: the vehicle's events in the time range, oldest first.
 */
public class HistoryMapResponse {
    private List<EventHistory> eventHistory;

    public List<EventHistory> getEventHistory() { return eventHistory; }

    /**
     * One event: position, time ("Wed 16th Dec 2026 10:15:00" and Unix seconds), ignition,
     * speed (km/h), odometer (km) and heading (N, NE, E, SE, S, SW, W, NW).
     */
    public static class EventHistory {
        private String lat;
        private String lng;
        private String timeStamp;
        private String packetTimeStamp;
        private String ignition;
        private String speed;
        private String odometer;
        private String direction;
        private String address;

        public String getLat() { return lat; }
        public String getLng() { return lng; }
        public String getTimeStamp() { return timeStamp; }
        public String getPacketTimeStamp() { return packetTimeStamp; }
        public String getIgnition() { return ignition; }
        public String getSpeed() { return speed; }
        public String getOdometer() { return odometer; }
        public String getDirection() { return direction; }
        public String getAddress() { return address; }
        public void setAddress(String address) { this.address = address; }
    }
}
