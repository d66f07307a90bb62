/*
 * Shows contact_us_text as a PageFragment page.
 */
package com.pelbenor.vts.fragment;

import com.pelbenor.vts.R;

public class ContactUsFragment extends PageFragment {

    public ContactUsFragment() {
        super(R.string.contact_us_text);
    }
}
