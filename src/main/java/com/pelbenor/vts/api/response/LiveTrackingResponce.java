package com.pelbenor.vts.api.response;

import com.pelbenor.vts.pojo.VehicleData;

/**
 * The answer of livetrack/: the vehicle's live state, with its last and current position.
 */
public class LiveTrackingResponce {
    private VehicleData vehicle;

    public VehicleData getVehicle() { return vehicle; }
}
