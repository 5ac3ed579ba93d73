/*
 * Keeps one hub connection per process for live driver positions, created lazily by getInstance.
 * startSignalR builds the connection from the server URL, registers handlers for the NearbyDrivers
 * list and single DriverLocation moves, and starts it without waiting. sendLocationToSignalR
 * pushes the passenger's position up the same connection. setCallbacks has to run before the first
 * message arrives, and startSignalR before any stop or send, since both use hubConnection
 * directly.
 */
package com.rensano.android.customerApp.common;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.rensano.android.customerApp.ApplicationClass;
import com.rensano.android.customerApp.models.NearestDriver;
import com.rensano.android.customerApp.models.UpdatePassengerLocation;

import java.util.ArrayList;
import java.util.Arrays;

/** The nearby-drivers hub: its answers reach the callbacks on the main thread. */
public class NearByDriverSignalR {

    private static NearByDriverSignalR instance;

    public interface NearByCallBacks {
        void showDriversOnMap(ArrayList<NearestDriver> nearestDrivers);

        void updateDriversLocationOnMap(Location location, String Id);
    }

    private HubConnection hubConnection;
    private NearByCallBacks callbacks;

    public static NearByDriverSignalR getInstance() {
        if (instance == null) {
            instance = new NearByDriverSignalR();
        }
        return instance;
    }

    public void setCallbacks(NearByCallBacks callbacks) {
        this.callbacks = callbacks;
    }

    public void startSignalR() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        hubConnection = HubConnectionBuilder.create(ApplicationClass.serverUrl + "hubs/nearbydrivers").build();
        // The hub's array becomes a mutable ArrayList before crossing to the main thread;
        // callbacks is read when the posted task runs, so a newly set callback receives messages
        // still queued.
        hubConnection.on("NearbyDrivers", drivers -> mainHandler.post(
                () -> callbacks.showDriversOnMap(new ArrayList<>(Arrays.asList(drivers)))), NearestDriver[].class);
        hubConnection.on("DriverLocation", (id, latitude, longitude) -> {
            // The provider name is only a label; this Location just carries the two coordinates to
            // the callback.
            Location location = new Location("signalr");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            mainHandler.post(() -> callbacks.updateDriversLocationOnMap(location, id));
        }, String.class, Double.class, Double.class);
        // Start is asynchronous: success needs no action, and a failure is only logged, so no
        // retry follows.
        hubConnection.start().subscribe(() -> { }, e -> Log.e("NearByDriverSignalR", "connection failed", e));
    }

    public void stopSignalR() {
        try {
            // A RuntimeException from close is logged rather than passed to the caller.
            hubConnection.close();
        } catch (RuntimeException e) {
            Log.e("NearByDriverSignalR", "connection was lost", e);
        }
    }

    public void sendLocationToSignalR(UpdatePassengerLocation location) {
        hubConnection.send("UpdatePassengerLocation", location);
    }
}
