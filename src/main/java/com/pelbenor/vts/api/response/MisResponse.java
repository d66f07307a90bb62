package com.pelbenor.vts.api.response;

import java.util.List;

/**
 * The answer of getListMisCertificateAIS140/: one row per device with an MIS certificate.
 */
public class MisResponse {
    private List<Mis> getListMisCertificateAIS140;

    public List<Mis> getMisList() { return getListMisCertificateAIS140; }

    public static class Mis {
        private String accountId;
        private String imei;
        private String deviceId;

        public String getAccountId() { return accountId; }
        public String getImei() { return imei; }
        public String getDeviceId() { return deviceId; }
    }
}
