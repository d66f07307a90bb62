/*
 * Shows payment_text as a PageFragment page.
 */
package com.pelbenor.vts.fragment;

import com.pelbenor.vts.R;

public class PaymentFragment extends PageFragment {

    public PaymentFragment() {
        super(R.string.payment_text);
    }
}
