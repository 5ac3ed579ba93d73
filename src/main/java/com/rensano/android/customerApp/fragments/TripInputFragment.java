package com.rensano.android.customerApp.fragments;

/**
 * The trip input screen. Nothing opens it yet; it shows the same map, and so takes the nearby
 * drivers and their moves as the map screen does.
 */
public class TripInputFragment extends RequestTaxiFragment {
}
