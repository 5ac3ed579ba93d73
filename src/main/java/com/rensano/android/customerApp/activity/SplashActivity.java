/*
 * Loads the passenger's mobile state in the background before any other screen opens. On success
 * the state goes into ApplicationClass.mobileState, the main screen opens and the splash finishes.
 * On failure a long toast shows the message and the splash stays, with nothing here retrying.
 */
package com.rensano.android.customerApp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.rensano.android.customerApp.ApplicationClass;
import com.rensano.android.customerApp.asynctasks.RefreshMobileState;
import com.rensano.android.customerApp.interfaces.onMobileStateRefresh;
import com.rensano.android.customerApp.models.MobileState;

public class SplashActivity extends Activity implements onMobileStateRefresh {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new RefreshMobileState(this).execute();
    }

    @Override
    public void onSuccess(MobileState mobileState) {
        ApplicationClass.mobileState = mobileState;
        MainActivity.open(this);
        finish();
    }

    @Override
    public void OnFailure(String errorMsg, String errorCode, int httpStatus) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
    }
}
