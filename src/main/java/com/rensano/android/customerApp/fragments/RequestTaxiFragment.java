/*
 * Runs the map screen: an osmdroid map, a current-booking banner and driver markers. GPS updates
 * are requested only between onResume and onPause, and only with fine location permission; each
 * update recentres the map and is re-sent as a parcelable passenger position. The host drives the
 * rest through the public methods: two toggle the banner, showDriversOnMap replaces the whole
 * marker set and updateDriversLocationOnMap moves one known marker.
 */
package com.rensano.android.customerApp.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensano.android.customerApp.ApplicationClass;
import com.rensano.android.customerApp.R;
import com.rensano.android.customerApp.activity.MainActivity;
import com.rensano.android.customerApp.models.Booking;
import com.rensano.android.customerApp.models.NearestDriver;
import com.rensano.android.customerApp.models.UpdatePassengerLocation;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import java.util.ArrayList;
import java.util.HashMap;

/** The map; each location update goes out as a local broadcast. */
public class RequestTaxiFragment extends Fragment implements LocationListener {

    private MapView mapView;
    private TextView currentBookingWidget;
    private LocationManager locationManager;
    /**
     * Markers by driver id, mirroring the driver overlays on the map; it lets a full refresh
     * remove only its own overlays and a single move find its marker.
     */
    private final HashMap<String, Marker> driverMarkers = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_taxi, container, false);
        mapView = view.findViewById(R.id.map);
        mapView.getController().setZoom(15.0);
        currentBookingWidget = view.findViewById(R.id.current_booking_widget);
        // The click listener is set before the banner is filled, so a tap opens the current
        // booking details whenever the banner is shown.
        currentBookingWidget.setOnClickListener(v -> MainActivity.openCurrentBookingDetails());
        if (ApplicationClass.mobileState.CurrentBooking != null) {
            setupCurrentBookingWidget();
        }
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // Asked once at creation; no permission result is handled here, so a grant takes effect on
        // the next onResume.
        if (!locationPermitted()) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        return view;
    }

    private boolean locationPermitted() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (locationPermitted()) {
            // GPS provider only, with at least 5000 ms and 10 m between updates.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called unconditionally, so updates stop whenever the screen leaves the foreground,
        // whether or not onResume registered them.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        mapView.getController().setCenter(new GeoPoint(location));
        // Receivers match this action and read the position from the extra key below; altitude,
        // speed and accuracy are dropped.
        Intent intent = new Intent("com.rensano.android.customerApp.broadcast");
        intent.putExtra("com.rensano.android.customerApp.location", new UpdatePassengerLocation(location.getLatitude(), location.getLongitude()));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    public void setupCurrentBookingWidget() {
        // Reads the shared state, so a null CurrentBooking throws when the host calls this.
        Booking booking = ApplicationClass.mobileState.CurrentBooking;
        currentBookingWidget.setText(booking.Pickup + " → " + booking.Destination);
        currentBookingWidget.setVisibility(View.VISIBLE);
    }

    public void hideCurrentBookingWidget() {
        currentBookingWidget.setVisibility(View.GONE);
    }

    public void showDriversOnMap(ArrayList<NearestDriver> nearestDrivers) {
        // Removes only the markers this fragment added, leaving any other overlays on the map.
        mapView.getOverlays().removeAll(driverMarkers.values());
        driverMarkers.clear();
        // A duplicate id keeps only its last entry: two D1 entries give one marker at the second
        // position, since the overlays are added from the map's values after the loop.
        for (NearestDriver driver : nearestDrivers) {
            Marker marker = new Marker(mapView);
            marker.setTitle(driver.Id);
            marker.setPosition(new GeoPoint(driver.Latitude, driver.Longitude));
            driverMarkers.put(driver.Id, marker);
        }
        mapView.getOverlays().addAll(driverMarkers.values());
        mapView.invalidate();
    }

    /** Moves a shown driver's marker; a driver that is not near stays off the map. */
    public void updateDriversLocationOnMap(Location location, String id) {
        Marker marker = driverMarkers.get(id);
        if (marker != null) {
            marker.setPosition(new GeoPoint(location));
            mapView.invalidate();
        }
    }
}
