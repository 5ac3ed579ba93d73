/*
 * A booking parsed from JSON; field names match its keys, and Serializable lets it travel in
 * fragment arguments.
 */
package com.rensano.android.customerApp.models;

import java.io.Serializable;

public class Booking implements Serializable {
    public String Id;
    public String Pickup;
    public String Destination;
    public String Status;
}
