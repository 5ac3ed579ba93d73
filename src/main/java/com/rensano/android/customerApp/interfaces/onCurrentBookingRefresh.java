/*
 * Result of the open-booking check; OnFailure also covers a zero count.
 */
package com.rensano.android.customerApp.interfaces;

import com.rensano.android.customerApp.models.hasCurrentBooking;

public interface onCurrentBookingRefresh {
    void onSuccess(hasCurrentBooking openBookingCount);

    void OnFailure();
}
