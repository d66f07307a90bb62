/*
 * Subclasses pass a string resource id to the constructor, and onCreateView inflates fragment_page
 * and sets that text. While resumed it hides the menu of its target fragment and restores it on
 * destroy. Exceptions in both steps are ignored, so a page opened without a target still works.
 */
package com.pelbenor.vts.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelbenor.vts.R;

/**
 * A page of one text (About us, Contact us, Payment); it hides the menu of the screen it was opened over.
 */
public abstract class PageFragment extends Fragment {
    /**
     * This is a string resource id, not the text itself.
     */
    private final int text;

    /**
     * This constructor is package-private, so subclasses must be in this package.
     */
    PageFragment(int text) {
        this.text = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        ((TextView) view.findViewById(R.id.txtPage)).setText(text);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            getTargetFragment().setMenuVisibility(false);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getTargetFragment().setMenuVisibility(true);
        } catch (Exception e) {
        }
    }
}
