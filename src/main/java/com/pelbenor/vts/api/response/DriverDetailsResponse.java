/*
 * Gson target holding the driverDetails array; the field name must equal the JSON key.
 */
package com.pelbenor.vts.api.response;

import com.pelbenor.vts.pojo.DriverDetail;

import java.util.List;

/**
 * The answer of getDriverDetails/ and getDriverDetailsForImei/.
 */
public class DriverDetailsResponse {
    private List<DriverDetail> driverDetails;

    public List<DriverDetail> getDriverDetails() { return driverDetails; }
}
