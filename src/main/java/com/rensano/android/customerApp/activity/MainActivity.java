/*
 * Hosts the customer app's main screen: a drawer-driven activity that swaps fragments into one
 * content container and keeps the cached ApplicationClass.mobileState in step with the server.
 * onCreate builds the toolbar, drawer, menus and passenger header, then shows either booking
 * details or the map fragment. While resumed, a 15 s timer runs RefreshCheckingCurrentBooking; its
 * callbacks may start RefreshMobileState, whose onSuccess updates the booking widget, history
 * badge and history pager. Nearby-driver updates from NearByDriverSignalR go to whichever map
 * fragment fills the container. onPause stops the timer, connection and network receiver, and
 * onResume restarts them.
 */
package com.rensano.android.customerApp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.rensano.android.customerApp.ApplicationClass;
import com.rensano.android.customerApp.R;
import com.rensano.android.customerApp.asynctasks.RefreshCheckingCurrentBooking;
import com.rensano.android.customerApp.asynctasks.RefreshMobileState;
import com.rensano.android.customerApp.broadcast_receivers.NetworkStateReceiver;
import com.rensano.android.customerApp.common.CustomNavigationView;
import com.rensano.android.customerApp.common.HideShowIconInterface;
import com.rensano.android.customerApp.common.NearByDriverSignalR;
import com.rensano.android.customerApp.common.recyclerview.StringUtils;
import com.rensano.android.customerApp.databinding.ActivityMainNoslideBinding;
import com.rensano.android.customerApp.fragments.BookingDetailsFragment;
import com.rensano.android.customerApp.fragments.CardPaymentFragment;
import com.rensano.android.customerApp.fragments.HistoryBookingsFragment;
import com.rensano.android.customerApp.fragments.ProfileFragment;
import com.rensano.android.customerApp.fragments.RequestTaxiFragment;
import com.rensano.android.customerApp.fragments.TripInputFragment;
import com.rensano.android.customerApp.interfaces.onCurrentBookingRefresh;
import com.rensano.android.customerApp.interfaces.onMobileStateRefresh;
import com.rensano.android.customerApp.models.MobileState;
import com.rensano.android.customerApp.models.NearestDriver;
import com.rensano.android.customerApp.models.UpdatePassengerLocation;
import com.rensano.android.customerApp.models.hasCurrentBooking;
import com.rensano.android.customerApp.utils.FragmentUtils;
import com.rensano.android.customerApp.utils.UIUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the callback target for the back stack, the network receiver, the driver connection
 * and both refresh tasks, so most work arrives here as interface calls.
 */
public class MainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener, HideShowIconInterface, NetworkStateReceiver.ShowTopSnackbarInterface,
    NearByDriverSignalR.NearByCallBacks, onMobileStateRefresh, onCurrentBookingRefresh {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Holds the most recent RefreshMobileState task, set by refreshMobileState; this class never
     * cancels it.
     */
    public static AsyncTask mrefreshMobileStateTask;
    /**
     * Holds the most recent RefreshCheckingCurrentBooking task, replaced on every timer tick.
     */
    public static AsyncTask mcheckCurrentBookingTask;

    private Toolbar mToolbar;
    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private NavigationView mBottomNavigationView;
    /**
     * Shared connection from NearByDriverSignalR.getInstance(), started in onResume and stopped in
     * onPause.
     */
    private NearByDriverSignalR mNearbyDriverSignalr;
    private boolean bound = false;
    private NavigationView mTopMenuNavigationMenu;
    private NavigationView mBottomMenuNavigationMenu;
    /**
     * Filled by findViewsWithText inside a one-shot layout listener, then each entry is cast to
     * TextView to set its typeface.
     */
    private final ArrayList<View> mTopMenuItems = new ArrayList<>();
    private final ArrayList<View> mBottomMenuItems = new ArrayList<>();
    private TextView versionName;
    /**
     * True only after inflateMapFragment; guards the lookups that cast the "requestTaxiFrag"
     * fragment to RequestTaxiFragment.
     */
    private boolean isMapFragmentActive;

    private CustomNavigationView mCustomNavigationView;
    CircleImageView NavprofileImage;

    Picasso picasso;

    /**
     * Copied from the "currentBookingDetails" intent extra; stays false when the intent carries no
     * extras.
     */
    private boolean isCurrentBookingNeeded;
    /**
     * When another component sets this, the next onResume refreshes the booking widget and badge,
     * then clears it.
     */
    public static boolean refreshMapFragment = false;
    /**
     * Null means no polling is running; setRepeatingAsyncTask and unregisterTasks keep this rule,
     * and callers test it before starting a timer.
     */
    private Timer mCurrentBookingCheckTimer;
    private Handler mSignalRHandler;

    /**
     * True between onResume and onPause.
     */
    public static Boolean isActive = false;
    /**
     * Latest created instance, set in onCreate; the static helpers and the async tasks use it as
     * their activity and callback.
     */
    public static MainActivity mainActivityInstance;

    /**
     * Created once and reused, registered in every onResume and unregistered in every onPause.
     */
    NetworkStateReceiver mNetworkReceiver;
    /**
     * Keeps the last snackbar shown so hideSnackBar can dismiss it.
     */
    Snackbar snackbar;

    /**
     * Launches this activity from any context; a failed launch is printed and swallowed.
     */
    public static void open(Context context) {
        try {
            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The setup order matters: the toolbar must exist before the drawer toggle is built, and the
     * top menu must be found before updateNavBadge looks up its badge view. The passenger header
     * reads ApplicationClass.mobileState.Passenger, so that state must already be loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMainNoslideBinding activityMainNoslideBinding = DataBindingUtil.setContentView(this, R.layout.activity_main_noslide);
        setupToolbar();
        setupNavigationView();
        setupDrawerLayout();
        setupDrawerLayoutMenus();
        setUpUserDetailsInDrawerLayout();
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        shouldDisplayHomeUp();
        updateNavBadge();

        // With the extra set, booking details are pushed onto the back stack, and
        // isMapFragmentActive stays false, so the widget show and hide calls do nothing until the
        // map is opened.
        if (checkIfCurrentFragment()) {
            FragmentUtils.replaceFragmentByAddingToBS(this, BookingDetailsFragment.newInstance(ApplicationClass.mobileState.CurrentBooking), "loginFrag", "loginFrag") ;
        } else {
            inflateMapFragment();
        }

        Window window = getWindow();
        // On API 21 and later the status bar is drawn transparent over the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        mainActivityInstance = this;
        mNearbyDriverSignalr = NearByDriverSignalR.getInstance();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.rensano.android.customerApp.broadcast");
        // This location receiver is removed only in onDestroy, so it keeps forwarding while
        // paused, unlike the network receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        ApplicationClass.getSavedAddressesInBackground();


    }

    /**
     * Returns the intent flag that picks booking details over the map; the default is false.
     */
    private boolean checkIfCurrentFragment() {
        Bundle args;
        args = getIntent().getExtras();
        if (args != null) {
            isCurrentBookingNeeded = args.getBoolean("currentBookingDetails", false);
        }
        return isCurrentBookingNeeded;
    }

    /**
     * The history item's badge shows "1" while a current booking is cached and is hidden
     * otherwise.
     */
    private void updateNavBadge(){
        if(ApplicationClass.mobileState.CurrentBooking != null) {
            setUpNavBadge(true, "1");
        }else{
            setUpNavBadge(false, "1");
        }
    }

    private void setupDrawerLayoutMenus() {
        mDrawer = findViewById(R.id.drawer_layout);
        mTopMenuNavigationMenu = findViewById(R.id.navigationView);
        mBottomMenuNavigationMenu = findViewById(R.id.bottom_navigationView);
        versionName = findViewById(R.id.versionName);
        // The badge starts hidden here; updateNavBadge in onCreate then sets it from the cached
        // booking.
        versionName.setText("1.0.8");
        setUpNavBadge(false,"");
    }

    /**
     * Finds counterView inside the action view of nav_history; historyCount is shown only when
     * currentBooking is true. It needs mTopMenuNavigationMenu, so it must run after
     * setupDrawerLayoutMenus.
     */
    public void setUpNavBadge(boolean currentBooking, String historyCount){
        Menu historyMenu = mTopMenuNavigationMenu.getMenu();
        TextView count = historyMenu.findItem(R.id.nav_history).getActionView().findViewById(R.id.counterView);
        if(currentBooking) {
            count.setText(historyCount);
            count.setVisibility(View.VISIBLE);
        }else {
            count.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only while the map fragment is shown; the "requestTaxiFrag" tag is the one
     * inflateMapFragment uses.
     */
    public void hideCurrentBookingWidget() {
        if (isMapFragmentActive) {
            RequestTaxiFragment activeFragment = (RequestTaxiFragment) getSupportFragmentManager().findFragmentByTag("requestTaxiFrag");
            activeFragment.hideCurrentBookingWidget();
        }
    }

    /**
     * Chooses among four cases of history-visible and cancel flags. If history is visible and
     * there is no cancel, the pager is rebuilt now. If history is hidden,
     * refreshHistoryBookingFragment is set for later and any cancel flag is consumed. If history
     * is visible and a cancel is flagged, nothing is rebuilt and both flags are cleared.
     */
    public void reinstateViewPager(){
        if(ApplicationClass.isBookingFragmentActive && !ApplicationClass.isCancel){
            refreshHistoryFragment();
        }else if(!ApplicationClass.isBookingFragmentActive && !ApplicationClass.isCancel){
            ApplicationClass.refreshHistoryBookingFragment = true;
        }else if(!ApplicationClass.isBookingFragmentActive && ApplicationClass.isCancel){
            ApplicationClass.refreshHistoryBookingFragment = true;
            ApplicationClass.isCancel = false;
        }else if(ApplicationClass.isBookingFragmentActive && ApplicationClass.isCancel){
                ApplicationClass.isCancel = false;
                ApplicationClass.refreshHistoryBookingFragment = false;
        }
    }

    /**
     * Relies on a fragment tagged "historyFrag", which inflateHistoryFragment adds; it sets
     * refreshViewPager before asking the pager to rebuild.
     */
    private void refreshHistoryFragment(){
        HistoryBookingsFragment activeFragment = (HistoryBookingsFragment) getSupportFragmentManager().findFragmentByTag("historyFrag");
        activeFragment.refreshViewPager = true;
        activeFragment.reinstantiateViewPager();
    }

    public void showCurrentBookingWidget() {
        if (isMapFragmentActive) {
            RequestTaxiFragment activeFragment = (RequestTaxiFragment) getSupportFragmentManager().findFragmentByTag("requestTaxiFrag");
            activeFragment.setupCurrentBookingWidget();
        }
    }

    /**
     * Chooses show or hide from the cached booking; both branches do nothing unless the map
     * fragment is active.
     */
    public void setupCurrentBookingWidget() {
        if (ApplicationClass.mobileState.CurrentBooking == null) {
            hideCurrentBookingWidget();
        } else {
            showCurrentBookingWidget();
        }
    }

    private void setupToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The title is hidden, so the toolbar shows only its navigation icon.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setupNavigationView() {
        mCustomNavigationView = findViewById(R.id.customNavigationView);
        mCustomNavigationView.setNavigationItemSelectedListener(
                menuItem -> {
                    selectDrawerItem(menuItem);
                    return false;
                }
        );

        mNavigationView = findViewById(R.id.navigationView);
        mBottomNavigationView = findViewById(R.id.bottom_navigationView);

        final Menu mTopNavMenu = mNavigationView.getMenu();
        final Menu mBottomNavMenu = mBottomNavigationView.getMenu();

        // The menu item views exist only after layout, so styling waits for the first global
        // layout and the listener then removes itself, so it runs once.
        mNavigationView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mNavigationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        for (int i = 0; i < 5; i++) {
                            String[] topMenuItems = {"nav_request_taxi", "nav_payment", "nav_profile", "nav_book_by_call", "nav_history"};
                            // Menu ids are resolved by resource name, and each item's title is
                            // used to find its on-screen TextView.
                            MenuItem item = mTopNavMenu.findItem(getResources().getIdentifier(topMenuItems[i], "id", getPackageName()));
                            // Matching views are appended to mTopMenuItems and later cast to TextView.
                            mNavigationView.findViewsWithText(mTopMenuItems,item.getTitle(),View.FIND_VIEWS_WITH_TEXT);
                        }

                        for (View view : mTopMenuItems) {
                            TextView text = (TextView) view;
                            text.setTypeface(ApplicationClass.getInstance().getTypeFace(2));
                        }
                    }
                }
        );

        // Same one-shot styling for the two bottom drawer items, support and logout.
        mBottomNavigationView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mBottomNavigationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        for (int i = 0; i < 2; i++) {
                            String[] bottomMenuItems = {"nav_support", "nav_logout"};
                            MenuItem item = mBottomNavMenu.findItem(getResources().getIdentifier(bottomMenuItems[i], "id", getPackageName()));
                            mBottomNavigationView.findViewsWithText(mBottomMenuItems,item.getTitle(),View.FIND_VIEWS_WITH_TEXT);
                        }


                        for (View view : mBottomMenuItems) {
                            TextView text = (TextView) view;
                            text.setTypeface(ApplicationClass.getInstance().getTypeFace(2));
                        }

                    }
                }
        );
    }

    /**
     * The toggle's own indicator is turned off so the icon_menu drawable shows instead. The arrow
     * tint uses getColor(int) on API 23 and later and the older Resources call below that. A
     * missing resource is printed rather than crashing setup.
     */
    private void setupDrawerLayout() {
        try {

            mDrawerLayout = findViewById(R.id.drawer_layout);
            mDrawerToggle = setupDrawerToggle();
            mDrawerLayout.addDrawerListener(mDrawerToggle);

            mDrawerToggle.setDrawerIndicatorEnabled(false);
            mDrawerToggle.setHomeAsUpIndicator(R.drawable.icon_menu);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mDrawerToggle.getDrawerArrowDrawable().setColor(getColor(R.color.BrandPrimary));
            } else {
                mDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.BrandPrimary));
            }
        } catch (Resources.NotFoundException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Closing an open drawer comes first; otherwise a non-empty getFragmentManager() back stack is
     * popped, and only then does default back handling run.
     */
    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Most items stop polling and clear both fragment flags, so booking refreshes neither touch
     * the map widget nor rebuild history while another screen is up. Logout and support leave the
     * drawer open because they start other activities.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        // Create a new fragment and specify the fragment to show based on nav item clicked
        switch (menuItem.getItemId()) {
            case R.id.nav_book_by_call:
                unregisterTasks();
                isMapFragmentActive = false;
                ApplicationClass.isBookingFragmentActive = false;
                setupControlCenterNumber();
                mDrawerLayout.closeDrawers();
                break;

            case R.id.nav_history:
                // Opening history keeps current booking polling alive, because its results reach
                // the history pager through reinstateViewPager.
                if(mCurrentBookingCheckTimer==null){
                    setRepeatingAsyncTask();
                }
                isMapFragmentActive = false;
                ApplicationClass.isBookingFragmentActive = true;
                inflateHistoryFragment();
                mDrawerLayout.closeDrawers();
                break;

            case R.id.nav_logout:
                unregisterTasks();
                isMapFragmentActive = false;
                ApplicationClass.isBookingFragmentActive = false;
                LogoutActivity.open(this);
                break;

            case R.id.nav_payment:
                unregisterTasks();
                isMapFragmentActive = false;
                ApplicationClass.isBookingFragmentActive = false;
                inflatePaymentFragment();
                mDrawerLayout.closeDrawers();
                break;

            case R.id.nav_profile:
                unregisterTasks();
                isMapFragmentActive = false;
                ApplicationClass.isBookingFragmentActive = false;
                inflateProfilefragment();
                mDrawerLayout.closeDrawers();
                break;

            case R.id.nav_request_taxi:
                inflateMapFragment();
                // Returning to the map always starts polling again after other items stopped it,
                // replacing a timer that still runs (after nav_history) instead of stacking a second.
                unregisterTasks();
                setRepeatingAsyncTask();
                ApplicationClass.isBookingFragmentActive = false;
                mDrawerLayout.closeDrawers();
                break;

            case R.id.nav_support:
                unregisterTasks();
                isMapFragmentActive = false;
                ApplicationClass.isBookingFragmentActive = false;
                inflateSupportFragment();
                break;
        }
    }

    /**
     * Uses the company phone when Company and its Phone are both non-null, otherwise the default
     * number. ACTION_DIAL opens the dialer with the number filled in and does not place the call.
     */
    private void setupControlCenterNumber() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        String defaultphone = "020 7946 0000";
        String phone = defaultphone;
        if(ApplicationClass.mobileState.Company != null) {
             phone = ApplicationClass.mobileState.Company.Phone;
            if(phone == null){
                phone = defaultphone;
            }
        }
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * Support is a separate activity, so the fragment container and flags are left as they are.
     */
    private void inflateSupportFragment() {
        Intent intent = new Intent(this,SupportWebView.class);
        startActivity(intent);
    }

    private void inflateMapFragment() {
        // The flag is set before the transaction so widget calls that arrive next find the map
        // tagged "requestTaxiFrag".
        isMapFragmentActive = true;
        FragmentUtils.showFragment(new RequestTaxiFragment(), "requestTaxiFrag", this, false, false);
    }

    private void inflatePaymentFragment() {
        FragmentUtils.showFragment(CardPaymentFragment.newInstance(), "cardPaymentFrag", this, false, true);
    }

    private void inflateHistoryFragment() {
        System.out.println("History Fragment");
        FragmentUtils.showFragment(HistoryBookingsFragment.newInstance(), "historyFrag", this, false, true);
    }

    private void inflateProfilefragment() {
        FragmentUtils.showFragment(ProfileFragment.newInstance(), "profileFrag", this, false, true);
    }

    /**
     * Binds the toggle to both the drawer and the toolbar; the two strings describe the open and
     * closed states.
     */
    private ActionBarDrawerToggle setupDrawerToggle() {
        return new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close);
    }

    /**
     * Fills the drawer header from the cached passenger. Tapping the avatar closes the drawer and
     * opens the profile, clearing both fragment flags the way the profile menu item does, but it
     * leaves polling running.
     */
    private void setUpUserDetailsInDrawerLayout() {
        TextView mUserName = findViewById(R.id.user_name);
        TextView mUserEmail = findViewById(R.id.user_email);

        NavprofileImage = findViewById(R.id.user_avatar);

        mUserName.setText(ApplicationClass.mobileState.Passenger.getFullName());
        mUserEmail.setText(ApplicationClass.mobileState.Passenger.Email);

        picasso = Picasso.with(this);

        NavprofileImage.setOnClickListener(view -> {
            isMapFragmentActive = false;
            ApplicationClass.isBookingFragmentActive = false;
            mDrawer.closeDrawer(GravityCompat.START);
            inflateProfilefragment();
        });
        loadProfileImage(ApplicationClass.mobileState.Passenger.ImageUrl);
    }

    /**
     * A null name counts as empty. A stored image is loaded with the placeholder shown while
     * loading and on error. Otherwise an image is generated from StringUtils.getGravatarString of
     * the passenger's full name, with the placeholder only on error.
     */
    public void loadProfileImage(String ImageUrl) {
        if(ImageUrl == null){
            ImageUrl = "";
        }
        if (!ImageUrl.isEmpty()) {
            picasso.load("https://imagestore.example/" + ImageUrl)
                    .placeholder(R.drawable.profile_placeholder)
                    .error(R.drawable.profile_placeholder)
                    .into(NavprofileImage);
        } else {
            picasso.load("https://images.example/api/imagegen?text=" + StringUtils.getGravatarString(ApplicationClass.mobileState.Passenger.getFullName()))
                    .error(R.drawable.profile_placeholder).into(NavprofileImage);
        }
    }

    /**
     * Passes the result to each fragment held by the support manager; any failure goes to
     * ApplicationClass.handleException.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    /**
     * Finishes whichever instance onCreate registered last; calling it before any onCreate would
     * dereference null.
     */
    public static void flushActivity(){
        mainActivityInstance.finish();
    }

    @Override
    public void onBackStackChanged() {
        shouldDisplayHomeUp();
    }

    /**
     * A back stack count above zero shows the back arrow, and zero shows the hamburger. For
     * example, after onCreate pushes booking details the count is 1, so the arrow appears.
     */
    private void shouldDisplayHomeUp() {
        try {
            boolean canback = getSupportFragmentManager().getBackStackEntryCount() > 0;
            if (canback) {
                showBackIcon();
            } else {
                showHamburgerIcon();
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    public void showHamburgerIcon(){
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawer.openDrawer(GravityCompat.START);
            }
        });
        // Show hamburger
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.icon_menu);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Starts the connection before registering this activity for its driver callbacks.
     */
    public void setSignalr(){
        mNearbyDriverSignalr.startSignalR();
        mNearbyDriverSignalr.setCallbacks(this);
    }

    /**
     * Restarts what onPause stopped: the driver connection, and polling if the timer is null. The
     * connectivity receiver is registered again each time, and registerReceiver(this) hands it
     * this activity for the snackbar calls.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        UpdateMapFragment();
        lazyLoadSignalR();
        if(mCurrentBookingCheckTimer == null){
            setRepeatingAsyncTask();
        }
        if(mNetworkReceiver == null) {
            mNetworkReceiver = new NetworkStateReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mobilestate");

        registerReceiver(mNetworkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        mNetworkReceiver.registerReceiver(this);
    }

    private void lazyLoadSignalR() {
        setSignalr();
    }


    /**
     * Consumes refreshMapFragment once, updating the widget and badge from the cached state and
     * then clearing the flag.
     */
    private void UpdateMapFragment() {
        if(refreshMapFragment){
            this.setupCurrentBookingWidget();
            this.updateNavBadge();
            refreshMapFragment = false;
        }
    }


    /**
     * Undoes onResume: the network receiver is unregistered, and the timer is cancelled and set to
     * null so the next onResume starts a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(mNetworkReceiver);
        unregisterTasks();
        mNearbyDriverSignalr.stopSignalR();
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the local registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void showBackIcon () {
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onPostCreate (Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle after state restore so its indicator matches the drawer.
        mDrawerToggle.syncState();
    }

    /**
     * Pushes details of the cached current booking onto the back stack of the last created
     * instance.
     */
    public static void openCurrentBookingDetails(){
        FragmentUtils.replaceFragmentByAddingToBS(mainActivityInstance, BookingDetailsFragment.newInstance(ApplicationClass.mobileState.CurrentBooking), "currentBookingDetails", "currentBookingDetails") ;
    }

    @Override
    public void showSnackBar(String message) {
        try {
            this.snackbar = UIUtils.buildSnackbar(R.id.main_realtive_layout, message, this, UIUtils.LightSwitch.WARN);
            snackbar.show();
        } catch (Exception ex) {
            ApplicationClass.handleException(ex);
        }
    }

    @Override
    public void hideSnackBar() {
        try {
            if (snackbar != null) {
                snackbar.dismiss();
            }
        } catch (Exception ex) {
            ApplicationClass.handleException(ex);
        }
    }

    public void requestMobilestate(){

    }

    @Override
    public void onSuccess(MobileState mobileState) {
        ApplicationClass.mobileState = mobileState;

        setupCurrentBookingWidget();
        updateNavBadge();
        reinstateViewPager();
    }

    @Override
    public void OnFailure(String errorMsg, String errorCode, int httpStatus) {
        Toast.makeText(mainActivityInstance, errorMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts a full state refresh with the last created instance as its callback.
     */
    public static void refreshMobileState(){
        mrefreshMobileStateTask = new RefreshMobileState(mainActivityInstance).execute(null, null, null);
    }

    /**
     * Timer runs its tasks on a background thread, so each tick posts to a Handler built on the
     * calling thread, the main thread here, where AsyncTask must be started. The first check runs
     * at once and then every 15000 ms, so a resume at 0 s gives checks at 0, 15 and 30 s until
     * onPause. Errors on a tick are swallowed.
     */
    private void setRepeatingAsyncTask() {
        final Handler handler = new Handler();
        mCurrentBookingCheckTimer = new Timer();

        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            mcheckCurrentBookingTask = new RefreshCheckingCurrentBooking(mainActivityInstance).execute(null, null, null);
                            Log.d("BookingCheckAsyncTask","timer call");
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        mCurrentBookingCheckTimer.schedule(doAsynchronousTask, 0, 15000); //execute every 15000 ms
    }

    /**
     * cancel stops further ticks and purge drops the cancelled task. A check task already started
     * keeps running and can still call back.
     */
    private void unregisterTasks(){
        if(mCurrentBookingCheckTimer != null) {
            mCurrentBookingCheckTimer.cancel();
            mCurrentBookingCheckTimer.purge();
            mCurrentBookingCheckTimer = null;
        }

    }
    @Override
    public void onSuccess(hasCurrentBooking openBookingCount) {
        if(ApplicationClass.mobileState.CurrentBooking == null){
            refreshMobileState();
        }
    }

    @Override
    public void OnFailure() {
        if(ApplicationClass.mobileState.CurrentBooking != null){
            refreshMobileState();
        }
    }

    /**
     * Forwards the passenger location parcel from the local broadcast to the driver connection.
     * Missing extras or other errors are sent to ApplicationClass.sendLogs.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle extras = intent.getExtras();
                UpdatePassengerLocation updatePassengerLocation = extras.getParcelable("com.rensano.android.customerApp.location");
                mNearbyDriverSignalr.sendLocationToSignalR(updatePassengerLocation);
            }catch (Exception e) {
                ApplicationClass.sendLogs(e);
            }
        }
    };


    @Override
    public void updateDriversLocationOnMap(Location location, String Id){
        if(getCurrentFragment().equalsIgnoreCase("RequestTaxiFragment")){
            RequestTaxiFragment activefragment = (RequestTaxiFragment)getSupportFragmentManager().findFragmentByTag("requestTaxiFrag");
            activefragment.updateDriversLocationOnMap(location,Id);
        }else if(getCurrentFragment().equalsIgnoreCase("TripInputFragment")){
            TripInputFragment activefragment = (TripInputFragment)getSupportFragmentManager().findFragmentByTag("tripInputFrag");
            activefragment.updateDriversLocationOnMap(location,Id);
        }
    }

    @Override
    public void showDriversOnMap(ArrayList<NearestDriver> nearestDrivers){
        if(getCurrentFragment().equalsIgnoreCase("RequestTaxiFragment")){
            RequestTaxiFragment activefragment = (RequestTaxiFragment)getSupportFragmentManager().findFragmentByTag("requestTaxiFrag");
            activefragment.showDriversOnMap(nearestDrivers);
        }else if(getCurrentFragment().equalsIgnoreCase("TripInputFragment")){
            TripInputFragment activefragment = (TripInputFragment)getSupportFragmentManager().findFragmentByTag("tripInputFrag");
            activefragment.showDriversOnMap(nearestDrivers);
        }
    }

    /**
     * Returns the simple class name of the fragment in contentContainer; an empty container would
     * throw a NullPointerException here.
     */
    public String getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.contentContainer).getClass().getSimpleName();
    }


}
