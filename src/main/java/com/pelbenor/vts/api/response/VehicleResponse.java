package com.pelbenor.vts.api.response;

import com.pelbenor.vts.pojo.VehicleData;

import java.util.ArrayList;

/**
 * The answer of vehicles/: the account's vehicles.
 */
public class VehicleResponse {
    private ArrayList<VehicleData> vehicles;

    public ArrayList<VehicleData> getVehicles() { return vehicles; }
}
