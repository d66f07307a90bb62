package com.pelbenor.vts.pojo;

/**
 * A driver kept in the local driver store (DataHelper): the vehicle's IMEI, name and mobile.
 */
public class DriverData {
    private final String imei;
    private final String drivername;
    private final String driverMobile;

    public DriverData(String imei, String drivername, String driverMobile) {
        this.imei = imei;
        this.drivername = drivername;
        this.driverMobile = driverMobile;
    }

    public String getImei() { return imei; }
    public String getDrivername() { return drivername; }
    public String getDriverMobile() { return driverMobile; }
}
