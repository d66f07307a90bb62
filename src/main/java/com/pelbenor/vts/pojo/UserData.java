/*
 * Holds the signed-in account. The fragments here read its account id and password and place them
 * in every request URL or query. No constructor sets the fields, and the password is the only one
 * with a setter, so the rest keep the values they were filled with. Serializable lets it be stored
 * or passed in a Bundle.
 */
package com.pelbenor.vts.pojo;

import java.io.Serializable;

/**
 * The signed-in account, as the account/ call returns it. The password is the one the user typed.
 */
public class UserData implements Serializable {
    private String accountId;
    private String password;
    private String accountName;
    private String brandName;
    private String mobile;
    /**
     * Kept as a long here, while VehicleData keeps its own features field as text.
     */
    private long features;
    private String smsEnabled;
    /**
     * Each channel here and below has four counters (total, allocated, used, available), all kept
     * as the server's text, so they must be parsed before any arithmetic.
     */
    private String smsTotal, smsAllocated, smsUsed, smsAvailable;
    private String callTotal, callAllocated, callUsed, callAvailable;
    private String emailTotal, emailAllocated, emailUsed, emailAvailable;
    private String pushTotal, pushAllocated, pushUsed, pushAvailable;
    private String announcementTotal, announcementAllocated, announcementUsed, announcementAvailable;
    private String trackinUrlTotal, trackinUrlAllocated, trackinUrlUsed, trackinUrlAvailable;

    /**
     * The account id is the first path segment, or the accountid query value, in the report and
     * transfer requests.
     */
    public String getAccountId() { return accountId; }
    public String getPassword() { return password; }
    /**
     * This is the only setter. Because the fragments read the password back for every request,
     * changing it changes the credentials of every later call.
     */
    public void setPassword(String password) { this.password = password; }
    public String getAccountName() { return accountName; }
    public String getBrandName() { return brandName; }
    public String getMobile() { return mobile; }
    public long getFeatures() { return features; }
    public String getSmsEnabled() { return smsEnabled; }
    public String getSmsTotal() { return smsTotal; }
    public String getSmsAllocated() { return smsAllocated; }
    public String getSmsUsed() { return smsUsed; }
    public String getSmsAvailable() { return smsAvailable; }
    public String getCallTotal() { return callTotal; }
    public String getCallAllocated() { return callAllocated; }
    public String getCallUsed() { return callUsed; }
    public String getCallAvailable() { return callAvailable; }
    public String getEmailTotal() { return emailTotal; }
    public String getEmailAllocated() { return emailAllocated; }
    public String getEmailUsed() { return emailUsed; }
    public String getEmailAvailable() { return emailAvailable; }
    public String getPushTotal() { return pushTotal; }
    public String getPushAllocated() { return pushAllocated; }
    public String getPushUsed() { return pushUsed; }
    public String getPushAvailable() { return pushAvailable; }
    public String getAnnouncementTotal() { return announcementTotal; }
    public String getAnnouncementAllocated() { return announcementAllocated; }
    public String getAnnouncementUsed() { return announcementUsed; }
    public String getAnnouncementAvailable() { return announcementAvailable; }
    public String getTrackinUrlTotal() { return trackinUrlTotal; }
    public String getTrackinUrlAllocated() { return trackinUrlAllocated; }
    public String getTrackinUrlUsed() { return trackinUrlUsed; }
    public String getTrackinUrlAvailable() { return trackinUrlAvailable; }
}
