/*
 * Gson target for the child-account list; the field name must match the JSON key
 * "childAccountsDetails".
 */
package com.pelbenor.vts.api.response;

import com.pelbenor.vts.pojo.ChildAccountsDetails;

import java.util.List;

/**
 * The answer of getChildAccountsDetails/.
 */
public class ChildAccountResponse {
    private List<ChildAccountsDetails> childAccountsDetails;

    public List<ChildAccountsDetails> getChildAccountDetails() { return childAccountsDetails; }
}
