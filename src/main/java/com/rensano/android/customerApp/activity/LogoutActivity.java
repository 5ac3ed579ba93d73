package com.rensano.android.customerApp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Log out: closes the main screen. There is no sign-in screen here to return to. */
public class LogoutActivity extends Activity {

    public static void open(Context context) {
        context.startActivity(new Intent(context, LogoutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.flushActivity();
        finish();
    }
}
