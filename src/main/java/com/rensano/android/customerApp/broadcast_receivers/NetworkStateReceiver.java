/*
 * Turns connectivity broadcasts into show or hide calls on a warning bar. Each broadcast asks
 * ConnectivityManager for the active network: a connected one hides the bar, while none or a
 * disconnected one shows the no_internet text.
 */
package com.rensano.android.customerApp.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rensano.android.customerApp.R;

public class NetworkStateReceiver extends BroadcastReceiver {

    public interface ShowTopSnackbarInterface {
        void showSnackBar(String message);

        void hideSnackBar();
    }

    private ShowTopSnackbarInterface listener;

    /**
     * Only stores the listener and does not register with the system; it must run before the first
     * broadcast, since onReceive calls the listener without a null check.
     */
    public void registerReceiver(ShowTopSnackbarInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            listener.hideSnackBar();
        } else {
            listener.showSnackBar(context.getString(R.string.no_internet));
        }
    }
}
