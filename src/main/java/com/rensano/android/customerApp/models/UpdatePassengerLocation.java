/*
 * A latitude and longitude pair that travels as a Parcelable intent extra and is sent to the hub.
 * writeToParcel and createFromParcel must keep the same order, latitude then longitude. Java
 * evaluates constructor arguments left to right, so the first readDouble fills the latitude.
 */
package com.rensano.android.customerApp.models;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdatePassengerLocation implements Parcelable {
    public double Latitude;
    public double Longitude;

    public UpdatePassengerLocation(double latitude, double longitude) {
        Latitude = latitude;
        Longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(Latitude);
        dest.writeDouble(Longitude);
    }

    public static final Creator<UpdatePassengerLocation> CREATOR = new Creator<UpdatePassengerLocation>() {
        @Override
        public UpdatePassengerLocation createFromParcel(Parcel in) {
            return new UpdatePassengerLocation(in.readDouble(), in.readDouble());
        }

        @Override
        public UpdatePassengerLocation[] newArray(int size) {
            return new UpdatePassengerLocation[size];
        }
    };
}
