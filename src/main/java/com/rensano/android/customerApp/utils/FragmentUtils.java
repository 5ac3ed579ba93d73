/*
 * Swaps whatever fragment sits in contentContainer for a new one, tagged so it can be found again.
 * showFragment lets the caller choose back-stack use and whether the commit may run after state is
 * saved, where a plain commit throws. replaceFragmentByAddingToBS always stacks under a separately
 * given name and commits normally.
 */
package com.rensano.android.customerApp.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.rensano.android.customerApp.R;

public class FragmentUtils {

    public static void showFragment(Fragment fragment, String tag, FragmentActivity activity, boolean allowStateLoss, boolean addToBackStack) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentContainer, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        if (allowStateLoss) transaction.commitAllowingStateLoss(); else transaction.commit();
    }

    public static void replaceFragmentByAddingToBS(FragmentActivity activity, Fragment fragment, String tag, String backStackName) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentContainer, fragment, tag)
                .addToBackStack(backStackName)
                .commit();
    }
}
