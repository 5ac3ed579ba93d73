/*
 * Passenger parsed from JSON; getFullName joins first and last name with one space, writing a null
 * part as "null".
 */
package com.rensano.android.customerApp.models;

public class Passenger {
    public String FirstName;
    public String LastName;
    public String Email;
    public String ImageUrl;

    public String getFullName() {
        return FirstName + " " + LastName;
    }
}
