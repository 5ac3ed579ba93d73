/*
 * Holds a single public count of open bookings, with no behaviour.
 */
package com.rensano.android.customerApp.models;

public class hasCurrentBooking {
    public int OpenBookingCount;
}
