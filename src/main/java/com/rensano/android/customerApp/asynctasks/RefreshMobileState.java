/*
 * Loads the passenger's full mobile state in the background and hands it to a listener on the main
 * thread. doInBackground keeps any exception in a field that onPostExecute checks instead of the
 * result, so a null body still counts as success.
 */
package com.rensano.android.customerApp.asynctasks;

import android.os.AsyncTask;

import com.rensano.android.customerApp.ApplicationClass;
import com.rensano.android.customerApp.interfaces.onMobileStateRefresh;
import com.rensano.android.customerApp.models.MobileState;

public class RefreshMobileState extends AsyncTask<Void, Void, MobileState> {

    private final onMobileStateRefresh listener;
    private Exception error;

    public RefreshMobileState(onMobileStateRefresh listener) {
        this.listener = listener;
    }

    @Override
    protected MobileState doInBackground(Void... voids) {
        try {
            return ApplicationClass.getJson("api/MobileState", MobileState.class);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(MobileState mobileState) {
        if (error == null) {
            listener.onSuccess(mobileState);
        } else {
            // Only an HttpError carries a status; network and parse failures report 0, with the
            // exception's simple class name as the error code.
            int httpStatus = error instanceof ApplicationClass.HttpError ? ((ApplicationClass.HttpError) error).status : 0;
            listener.OnFailure("Could not load your account: " + error.getMessage(), error.getClass().getSimpleName(), httpStatus);
        }
    }
}
