/*
 * Shows the about-us string resource through PageFragment's constructor, which takes the text id.
 */
package com.pelbenor.vts.fragment;

import com.pelbenor.vts.R;

public class AboutUsFragment extends PageFragment {

    public AboutUsFragment() {
        super(R.string.about_us_text);
    }
}
