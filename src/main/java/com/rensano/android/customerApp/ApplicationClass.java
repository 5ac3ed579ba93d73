/*
 * Holds process-wide state and the HTTP helper that the background loaders share. onCreate records
 * the instance, reads the server base URL from resources and builds four typefaces. Static fields
 * then carry the loaded mobile state, saved addresses and screen flags between activities and
 * fragments. getJson fetches serverUrl plus a relative path and parses the body with Gson, turning
 * any status of 300 or more into an HttpError that keeps the code.
 */
package com.rensano.android.customerApp;

import android.app.Application;
import android.graphics.Typeface;
import android.util.Log;

import com.google.gson.Gson;
import com.rensano.android.customerApp.models.MobileState;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class ApplicationClass extends Application {

    private static final String TAG = ApplicationClass.class.getSimpleName();
    private static ApplicationClass instance;

    /**
     * Paths such as api/MobileState are appended with no separator, so this base must end with a
     * slash.
     */
    public static String serverUrl;
    public static MobileState mobileState;
    public static boolean isBookingFragmentActive;
    public static boolean isCancel;
    public static boolean refreshHistoryBookingFragment;
    /**
     * Written by a background thread; volatile lets other threads see the new list without
     * locking.
     */
    public static volatile List<String> savedAddresses;

    private Typeface[] typefaces;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        serverUrl = getString(R.string.server_url);
        // Light, regular, medium, bold.
        typefaces = new Typeface[]{Typeface.create("sans-serif-light", Typeface.NORMAL), Typeface.SANS_SERIF,
                Typeface.create("sans-serif-medium", Typeface.NORMAL), Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)};
    }

    public static ApplicationClass getInstance() {
        return instance;
    }

    /**
     * Follows the order built in onCreate, so 2 gives medium; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public Typeface getTypeFace(int index) {
        return typefaces[index];
    }

    public static void handleException(Exception e) {
        Log.e(TAG, "handled", e);
    }

    public static void sendLogs(Exception e) {
        Log.e(TAG, "logged", e);
    }

    public static void getSavedAddressesInBackground() {
        new Thread(() -> {
            try {
                // A null body makes Arrays.asList throw; that and any other failure is only
                // logged, leaving the previous list in place.
                savedAddresses = Arrays.asList(getJson("api/SavedAddresses", String[].class));
            } catch (Exception e) {
                handleException(e);
            }
        }).start();
    }

    public static <T> T getJson(String path, Class<T> type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        try {
            // Reading the code sends the request, so a connection failure surfaces here as an
            // IOException too.
            if (connection.getResponseCode() >= 300) {
                throw new HttpError(connection.getResponseCode());
            }
            return new Gson().fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"), type);
        } finally {
            // Runs after success, an HTTP error and a parse failure alike.
            connection.disconnect();
        }
    }

    public static class HttpError extends IOException {
        public final int status;

        HttpError(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }
}
