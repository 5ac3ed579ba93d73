/*
 * Shows one booking as three plain text lines: pickup, destination and status. newInstance stores
 * the booking as a Serializable argument, which the fragment manager keeps across recreation, and
 * onCreateView reads it back. A fragment built without newInstance has no arguments and fails
 * there.
 */
package com.rensano.android.customerApp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensano.android.customerApp.models.Booking;

public class BookingDetailsFragment extends Fragment {

    public static BookingDetailsFragment newInstance(Booking booking) {
        Bundle args = new Bundle();
        args.putSerializable("booking", booking);
        BookingDetailsFragment fragment = new BookingDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Booking booking = (Booking) getArguments().getSerializable("booking");
        TextView view = new TextView(getContext());
        view.setText(booking.Pickup + "\n" + booking.Destination + "\n" + booking.Status);
        return view;
    }
}
