/*
 * Robolectric tests that drive the real splash, main, support and logout screens against an HTTP
 * backend serving a temporary copy of a JSON stub file. Each test starts the backend, points
 * ApplicationClass.serverUrl at it and resets the shared flags, then usually runs the splash,
 * takes the intent it starts and opens the main screen with it. editData rewrites the temp file so
 * later requests see new data, and poll makes the main screen ask again. waitFor keeps idling the
 * main looper, because replies arrive on background threads and are posted back.
 */
package com.rensano.android.customerApp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensano.android.customerApp.ApplicationClass;
import com.rensano.android.customerApp.R;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Path dataFile;
    private Backend backend;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startBackend() throws Exception {
        dataFile = Files.createTempFile("backend", ".json");
        // Copies the stub so edits during a test never touch the shared file and every test starts
        // from the same data.
        Files.writeString(dataFile, Files.readString(Paths.get("stubs/backend.json")));
        backend = new Backend(dataFile).start(0);
        // Set after the application has started, so it overrides the value onCreate read from
        // resources and every request reaches this backend.
        ApplicationClass.serverUrl = backend.url();
        // Cleared so one test's flags never reach the next.
        ApplicationClass.isBookingFragmentActive = ApplicationClass.isCancel = ApplicationClass.refreshHistoryBookingFragment = false;
    }

    @After
    public void stopApp() throws Exception {
        // Pause only while the screen is still active, then stop and destroy, so polling and
        // receivers end before the backend closes.
        if (controller != null) {
            if (MainActivity.isActive) {
                controller.pause();
            }
            controller.stop().destroy();
        }
        backend.close();
        Files.delete(dataFile);
    }

    /**
     * Reads the temp file, replaces one key of one element of a top-level array and writes it
     * back. The value is parsed as JSON, so editData("Bookings", 0, "Status", "Open") stores a
     * string and 51.51 stays a number.
     */
    private void editData(String array, int index, String key, Object value) throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        data.getAsJsonArray(array).get(index).getAsJsonObject().add(key, JsonParser.parseString(value.toString()));
        Files.writeString(dataFile, data.toString());
    }

    /**
     * Runs the splash until it starts the main screen and returns that intent, so a test can add
     * extras before opening it.
     */
    private Intent launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * setup runs create, start and resume; idling afterwards lets posted work finish.
     */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    /** Pausing and resuming makes the main screen poll at once. */
    private void poll() {
        controller.pause().resume();
    }

    /**
     * Performs the item on both menus, as a tap reaches whichever one holds it; an id absent from
     * a menu does nothing there.
     */
    private void tap(int item) {
        for (int menu : new int[]{R.id.navigationView, R.id.bottom_navigationView}) {
            ((NavigationView) activity.findViewById(menu)).getMenu().performIdentifierAction(item, 0);
        }
        idle();
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The counter view on the drawer's history item, which shows the open booking count.
     */
    private TextView badge() {
        NavigationView navigationView = activity.findViewById(R.id.navigationView);
        return navigationView.getMenu().findItem(R.id.nav_history).getActionView().findViewById(R.id.counterView);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper between checks so callbacks posted from background threads run,
     * failing after about ten seconds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (idle(); !condition.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Only the prefix is checked, since the rest carries the exception message.
     */
    private static void assertToast() throws InterruptedException {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not load your account"));
    }

    @Test
    public void startOpensTheMainScreenWithThePassengersDrawer() throws Exception {
        // Cleared so the final wait proves the addresses were loaded during this start.
        ApplicationClass.savedAddresses = null;
        open(launch());
        assertEquals("Alice Walker", text(activity.findViewById(R.id.user_name)));
        assertEquals("alice.walker@example.com", text(activity.findViewById(R.id.user_email)));
        assertEquals("1.0.8", text(activity.findViewById(R.id.versionName)));
        assertEquals("RequestTaxiFragment", activity.getCurrentFragment());
        // Without an edited open booking, the badge stays hidden.
        assertEquals(View.GONE, badge().getVisibility());
        for (int menu : new int[]{R.id.navigationView, R.id.bottom_navigationView}) {
            NavigationView navigationView = activity.findViewById(menu);
            ArrayList<View> items = new ArrayList<>();
            // Finds the second item's text view by its title and checks that it uses the medium
            // typeface, index 2.
            navigationView.findViewsWithText(items, navigationView.getMenu().getItem(1).getTitle(), View.FIND_VIEWS_WITH_TEXT);
            assertSame(ApplicationClass.getInstance().getTypeFace(2), ((TextView) items.get(0)).getTypeface());
        }
        // Saved addresses arrive on a background thread, so the check waits for them.
        waitFor(() -> Arrays.asList("221B Baker Street", "1 Canada Square").equals(ApplicationClass.savedAddresses));
    }

    @Test
    public void unreachableBackendShowsTheErrorAndNoMainScreen() throws Exception {
        // Closing the backend first makes the splash request fail, which must show the error toast
        // and start no screen.
        backend.close();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertToast();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void currentBookingDetailsExtraShowsTheBookingInsteadOfTheMap() throws Exception {
        // With one booking open, the extra opens its details directly: one back-stack entry, the
        // details under the tag loginFrag and no map fragment.
        editData("Bookings", 0, "Status", "Open");
        open(launch().putExtra("currentBookingDetails", true));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(fragment("requestTaxiFrag"));
        assertEquals("10 Downing Street\nKing's Cross\nOpen", text(fragment("loginFrag").getView()));
    }

    /**
     * Taps the call item and returns the number that the dial intent carries.
     */
    private String dialled() {
        tap(R.id.nav_book_by_call);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        return intent.getData().toString();
    }

    @Test
    public void drawerItemsOpenTheirDestinations() throws Exception {
        open(launch());
        tap(R.id.nav_payment);
        assertEquals("CardPaymentFragment", activity.getCurrentFragment());
        tap(R.id.nav_history);
        // The page count follows the bookings served: 2 here, while another test sees 1 with a
        // booking marked Open.
        assertEquals(2, ((ViewPager) fragment("historyFrag").getView()).getAdapter().getCount());
        tap(R.id.nav_request_taxi);
        assertEquals("RequestTaxiFragment", activity.getCurrentFragment());
        // Tapping the avatar opens the profile under the tag profileFrag.
        activity.findViewById(R.id.user_avatar).performClick();
        idle();
        assertEquals("Alice Walker\nalice.walker@example.com", text(fragment("profileFrag").getView()));
        tap(R.id.nav_payment);
        tap(R.id.nav_profile);
        assertEquals("ProfileFragment", activity.getCurrentFragment());

        // A company phone is dialled when present; a null phone or a null company both fall back
        // to the same default number.
        assertEquals("tel:020 7946 0123", dialled());
        ApplicationClass.mobileState.Company.Phone = null;
        assertEquals("tel:020 7946 0000", dialled());
        ApplicationClass.mobileState.Company = null;
        assertEquals("tel:020 7946 0000", dialled());

        tap(R.id.nav_support);
        // Builds the support screen from the intent the main screen started and checks the page
        // its WebView loaded.
        ViewGroup page = Robolectric.buildActivity(SupportWebView.class, shadowOf(activity).getNextStartedActivity()).setup().get().findViewById(android.R.id.content);
        assertEquals("http://localhost:5000/support", shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());

        // Logout starts LogoutActivity, whose onCreate must leave the main screen finishing.
        tap(R.id.nav_logout);
        Robolectric.buildActivity(LogoutActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertTrue(activity.isFinishing());
    }

    /** Robolectric draws nothing, so the drawer's slide is stepped here. */
    private boolean drawerOpenWhenSettled() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Twenty steps of 50 ms give the drawer about a second of animation before its state is
        // read.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    private int navigationIcon() {
        // Reads which drawable resource the toolbar's navigation icon was created from.
        return shadowOf(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon()).getCreatedFromResId();
    }

    @Test
    public void toolbarAndBackFollowTheDrawerAndTheBackStack() throws Exception {
        open(launch());
        // The root screen shows the menu icon; the first toolbar child is clicked as its
        // navigation button, which must open the drawer.
        assertEquals(R.drawable.icon_menu, navigationIcon());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        assertTrue(drawerOpenWhenSettled());
        // Back with the drawer open only closes the drawer.
        activity.onBackPressed();
        assertFalse(drawerOpenWhenSettled());

        tap(R.id.nav_payment);
        assertEquals(R.drawable.ic_arrow_back, navigationIcon());
        // Back first pops the payment fragment and restores the menu icon; back on the root map
        // then finishes the activity.
        activity.onBackPressed();
        idle();
        assertEquals("RequestTaxiFragment", activity.getCurrentFragment());
        assertEquals(R.drawable.icon_menu, navigationIcon());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pollingFollowsTheOpenBookingAndAFailedReloadShowsAToast() throws Exception {
        editData("Bookings", 0, "Status", "Open");
        open(launch());
        View widget = activity.findViewById(R.id.current_booking_widget);
        assertEquals("10 Downing Street → King's Cross", text(widget));
        assertEquals(View.VISIBLE, widget.getVisibility());
        assertEquals("1", text(badge()));
        assertEquals(View.VISIBLE, badge().getVisibility());

        // Finishing the booking and polling hides both banner and badge; opening the second
        // booking shows the banner again with that booking's route.
        editData("Bookings", 0, "Status", "Finished");
        poll();
        waitFor(() -> widget.getVisibility() == View.GONE);
        assertEquals(View.GONE, badge().getVisibility());

        editData("Bookings", 1, "Status", "Open");
        poll();
        waitFor(() -> widget.getVisibility() == View.VISIBLE);
        assertEquals("Baker Street → Heathrow Terminal 5", text(widget));
        assertEquals(View.VISIBLE, badge().getVisibility());

        // With the backend gone, a poll fails with the same toast as the splash, yet the banner
        // keeps the last booking and still opens its details.
        backend.close();
        poll();
        assertToast();

        widget.performClick();
        idle();
        assertEquals("Baker Street\nHeathrow Terminal 5\nOpen", text(fragment("currentBookingDetails").getView()));
    }

    @Test
    public void historyFollowsRefreshesAsTheHistoryAndCancelFlagsSay() throws Exception {
        editData("Bookings", 0, "Status", "Open");
        open(launch());
        tap(R.id.nav_history);
        ViewPager pager = (ViewPager) fragment("historyFrag").getView();
        assertEquals(1, pager.getAdapter().getCount());
        editData("Bookings", 0, "Status", "Finished");
        poll();
        waitFor(() -> pager.getAdapter().getCount() == 2);

        // With Bookings null and both flags set, reinstateViewPager keeps the old two-page adapter
        // and clears both flags.
        ApplicationClass.mobileState.Bookings = null;
        ApplicationClass.isCancel = ApplicationClass.refreshHistoryBookingFragment = true;
        activity.reinstateViewPager();
        assertEquals(2, pager.getAdapter().getCount());
        assertFalse(ApplicationClass.isCancel || ApplicationClass.refreshHistoryBookingFragment);

        // When the booking screen is not active, the call sets the history refresh flag.
        ApplicationClass.isBookingFragmentActive = false;
        activity.reinstateViewPager();
        assertTrue(ApplicationClass.refreshHistoryBookingFragment);

        // With both flags set again, only the cancel flag is cleared.
        ApplicationClass.refreshHistoryBookingFragment = ApplicationClass.isCancel = true;
        activity.reinstateViewPager();
        assertTrue(ApplicationClass.refreshHistoryBookingFragment && !ApplicationClass.isCancel);

        // Opening history consumes the flag in the fragment's onResume.
        ApplicationClass.mobileState.Bookings = new ArrayList<>();
        tap(R.id.nav_history);
        assertFalse(ApplicationClass.refreshHistoryBookingFragment);
    }

    @Test
    public void pollingStopsOnPause() throws Exception {
        open(launch());
        tap(R.id.nav_request_taxi);
        Thread.sleep(1000);
        controller.pause();
        // Counted right after pausing; the long wait and idle give any leftover timer a chance to
        // fire before the count is compared again.
        int requests = backend.requests();
        Thread.sleep(16000);
        idle();
        Thread.sleep(500);
        assertEquals(requests, backend.requests());
    }

    /**
     * Collects marker titles and positions; every overlay on this map is expected to be a Marker,
     * or the cast fails.
     */
    private static Map<String, GeoPoint> markers(MapView map) {
        Map<String, GeoPoint> markers = new HashMap<>();
        for (Overlay overlay : map.getOverlays()) {
            markers.put(((Marker) overlay).getTitle(), ((Marker) overlay).getPosition());
        }
        return markers;
    }

    @Test
    public void nearbyDriversAppearOnTheMapAndMove() throws Exception {
        shadowOf(ApplicationClass.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(launch());
        // A broadcast without the location extra must end in a NullPointerException logged under
        // the ApplicationClass tag rather than a crash.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.rensano.android.customerApp.broadcast"));
        idle();
        assertTrue(ShadowLog.getLogsForTag("ApplicationClass").get(0).throwable instanceof NullPointerException);

        MapView map = activity.findViewById(R.id.map);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5074);
        here.setLongitude(-0.1278);
        // Location updates keep being simulated until the hub answers with drivers, for at most 50
        // tries of about 200 ms.
        for (int i = 0; markers(map).isEmpty(); i++) {
            assertTrue(i < 50);
            shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
            Thread.sleep(200);
            idle();
        }
        assertEquals(51.5074, map.getMapCenter().getLatitude(), 1e-4);
        // The two served drivers appear as exactly two markers at their positions.
        assertEquals(new GeoPoint(51.5080, -0.1290), markers(map).get("D1"));
        assertEquals(new GeoPoint(51.5200, -0.1000), markers(map).get("D2"));
        assertEquals(2, markers(map).size());

        // Changing a driver's latitude in the data must move its marker through the hub, without
        // another location update.
        editData("Drivers", 0, "Latitude", 51.51);
        waitFor(() -> markers(map).get("D1").getLatitude() == 51.51);
    }

    @Test
    public void avatarLoadsTheImageUrlOrTheInitialsImage() throws Exception {
        // Replaces Picasso's singleton by reflection with one whose downloader records each URI
        // and then fails, so image requests are seen without a network.
        List<Uri> requested = new CopyOnWriteArrayList<>();
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, new Picasso.Builder(ApplicationClass.getInstance()).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                requested.add(uri);
                throw new IOException("offline");
            }

            @Override
            public void shutdown() {
            }
        }).build());
        open(launch());
        // The passenger's own image URL is requested first; loadProfileImage(null) then requests a
        // generated image whose text is the initials.
        waitFor(() -> requested.contains(Uri.parse("https://imagestore.example/passengers/alice.png")));
        activity.loadProfileImage(null);
        waitFor(() -> requested.contains(Uri.parse("https://images.example/api/imagegen?text=AW")));
    }

    /**
     * Records the request code it receives, so forwarding can be checked.
     */
    public static class ResultFragment extends Fragment {
        int requestCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }

    @Test
    public void activityResultsReachEveryAttachedFragment() throws Exception {
        open(launch());
        ResultFragment first = new ResultFragment();
        ResultFragment second = new ResultFragment();
        // commitNow attaches both view-less fragments immediately.
        activity.getSupportFragmentManager().beginTransaction().add(first, "first").add(second, "second").commitNow();
        // The main screen must forward the result to each attached fragment.
        activity.onActivityResult(7, MainActivity.RESULT_OK, new Intent());
        assertEquals(7, first.requestCode);
        assertEquals(7, second.requestCode);
    }

    @Test
    public void offlineShowsTheWarningUntilTheNetworkIsBack() throws Exception {
        open(launch());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Clearing the active network and sending the connectivity broadcast must show the
        // warning; restoring the network and broadcasting again must hide it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(activity.snackbar.isShownOrQueued());
        assertEquals("No internet connection", text(activity.snackbar.getView().findViewById(android.support.design.R.id.snackbar_text)));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(activity.snackbar.isShownOrQueued());
    }
}
