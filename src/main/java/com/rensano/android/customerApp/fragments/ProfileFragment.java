/*
 * Shows the passenger's full name and email as two lines in a plain TextView. The view is built
 * from whatever ApplicationClass.mobileState holds at creation, so the state must already be
 * loaded, and the text does not update afterwards.
 */
package com.rensano.android.customerApp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensano.android.customerApp.ApplicationClass;
import com.rensano.android.customerApp.models.Passenger;

public class ProfileFragment extends Fragment {

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Passenger passenger = ApplicationClass.mobileState.Passenger;
        TextView view = new TextView(getContext());
        view.setText(passenger.getFullName() + "\n" + passenger.Email);
        return view;
    }
}
