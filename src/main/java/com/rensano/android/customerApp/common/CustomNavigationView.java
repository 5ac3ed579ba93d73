/*
 * Overrides the listener setter of the design library's NavigationView so one call wires this view
 * and two nested NavigationViews found by id.
 */
package com.rensano.android.customerApp.common;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.util.AttributeSet;

import com.rensano.android.customerApp.R;

/** The drawer: its item listener also serves the two menus that it holds. */
public class CustomNavigationView extends NavigationView {

    public CustomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNavigationItemSelectedListener(@Nullable OnNavigationItemSelectedListener listener) {
        super.setNavigationItemSelectedListener(listener);
        // findViewById searches this view's subtree, so both ids must already be inflated inside
        // it when the listener is set.
        for (int menu : new int[]{R.id.navigationView, R.id.bottom_navigationView}) {
            ((NavigationView) findViewById(menu)).setNavigationItemSelectedListener(listener);
        }
    }
}
