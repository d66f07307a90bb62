/*
 * A read-only holder for one child account, including that account's password. It is Serializable,
 * so it can be put into a Bundle with putSerializable.
 */
package com.pelbenor.vts.pojo;

import java.io.Serializable;

/**
 * A child account of the signed-in account, as getChildAccountsDetails/ returns it.
 */
public class ChildAccountsDetails implements Serializable {
    private String accountId;
    private String accountName;
    private String password;
    private String mobile;
    private String email;

    public String getAccountId() { return accountId; }
    public String getAccountName() { return accountName; }
    public String getPassword() { return password; }
    public String getMobile() { return mobile; }
    public String getEmail() { return email; }
}
