/*
 * Payment screen whose whole view is a TextView showing the nav_payment string; newInstance adds
 * no arguments, so nothing needs restoring on recreation.
 */
package com.rensano.android.customerApp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensano.android.customerApp.R;

public class CardPaymentFragment extends Fragment {

    public static CardPaymentFragment newInstance() {
        return new CardPaymentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        view.setText(R.string.nav_payment);
        return view;
    }
}
