package com.pelbenor.vts.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelbenor.vts.R;

public class PaymentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        ((TextView) view.findViewById(R.id.txtPage)).setText(R.string.payment_text);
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
