/*
 * A Toolbar whose title lives in its own bold, white, single-line TextView, added as a centred
 * child the first time the title is set or read. setTitle and getTitle both go through that view,
 * so neither one touches the bar's built-in title text.
 */
package com.pelbenor.vts.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * A Toolbar that shows its title centred, in a text of its own; the activity turns the bar's
 * own title off.
 */
public class CenteredToolbar extends Toolbar {
    private TextView centeredTitle;

    public CenteredToolbar(Context context) {
        super(context);
    }

    public CenteredToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTitle(CharSequence title) {
        getCenteredTitle().setText(title);
    }

    @Override
    public CharSequence getTitle() {
        return getCenteredTitle().getText();
    }

    /**
     * Created once and reused, so setting the title again only changes the text and never stacks
     * another view.
     */
    private TextView getCenteredTitle() {
        if (centeredTitle == null) {
            centeredTitle = new TextView(getContext());
            centeredTitle.setTextColor(Color.WHITE);
            centeredTitle.setTextSize(18);
            centeredTitle.setTypeface(Typeface.DEFAULT_BOLD);
            centeredTitle.setSingleLine(true);
            // Gravity.CENTER in the Toolbar's LayoutParams centres the text across the whole bar.
            addView(centeredTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        return centeredTitle;
    }
}
