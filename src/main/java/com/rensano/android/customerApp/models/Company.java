/*
 * Company part of the mobile state JSON, holding just a phone number.
 */
package com.rensano.android.customerApp.models;

public class Company {
    public String Phone;
}
