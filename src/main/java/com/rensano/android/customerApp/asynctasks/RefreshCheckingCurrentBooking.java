/*
 * Asks the server in the background how many open bookings the passenger has and reports the
 * answer on the main thread. The listener's onSuccess gets the parsed result only when the count
 * is above zero. A count of zero, a null body or any exception, which is logged first, all go to
 * OnFailure.
 */
package com.rensano.android.customerApp.asynctasks;

import android.os.AsyncTask;

import com.rensano.android.customerApp.ApplicationClass;
import com.rensano.android.customerApp.interfaces.onCurrentBookingRefresh;
import com.rensano.android.customerApp.models.hasCurrentBooking;

public class RefreshCheckingCurrentBooking extends AsyncTask<Void, Void, hasCurrentBooking> {

    private final onCurrentBookingRefresh listener;

    public RefreshCheckingCurrentBooking(onCurrentBookingRefresh listener) {
        this.listener = listener;
    }

    @Override
    protected hasCurrentBooking doInBackground(Void... voids) {
        try {
            return ApplicationClass.getJson("api/HasCurrentBooking", hasCurrentBooking.class);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(hasCurrentBooking result) {
        if (result != null && result.OpenBookingCount > 0) {
            listener.onSuccess(result);
        } else {
            listener.OnFailure();
        }
    }
}
