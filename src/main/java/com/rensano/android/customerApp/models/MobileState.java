/*
 * Top-level JSON from api/MobileState; any absent key leaves its field null.
 */
package com.rensano.android.customerApp.models;

import java.util.ArrayList;

public class MobileState {
    public Passenger Passenger;
    public Company Company;
    public Booking CurrentBooking;
    public ArrayList<Booking> Bookings;
}
