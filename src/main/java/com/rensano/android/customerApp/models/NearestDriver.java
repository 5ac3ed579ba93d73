/*
 * One nearby driver from the hub: an id and a position.
 */
package com.rensano.android.customerApp.models;

public class NearestDriver {
    public String Id;
    public double Latitude;
    public double Longitude;
}
