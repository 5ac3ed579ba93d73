/*
 * Builds an indefinite snackbar on a given view, tinted by a LightSwitch entry that maps to a
 * color resource. The snackbar is returned unshown, so the caller decides when to show or dismiss
 * it.
 */
package com.rensano.android.customerApp.utils;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;

import com.rensano.android.customerApp.R;

public class UIUtils {

    public enum LightSwitch {
        WARN(R.color.warning);

        final int color;

        LightSwitch(int color) {
            this.color = color;
        }
    }

    public static Snackbar buildSnackbar(int viewId, String message, Activity activity, LightSwitch lightSwitch) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(viewId), message, Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, lightSwitch.color));
        return snackbar;
    }
}
