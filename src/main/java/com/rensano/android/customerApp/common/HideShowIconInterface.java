/*
 * Callbacks by which a screen picks the hamburger or the back icon.
 */
package com.rensano.android.customerApp.common;

public interface HideShowIconInterface {
    void showHamburgerIcon();

    void showBackIcon();
}
