/*
 * Pages through the passenger's bookings, one plain text page each, taken from
 * ApplicationClass.mobileState. Each adapter captures the Bookings list when constructed, so a
 * later change to the shared state shows only after a new adapter is set. onResume consumes the
 * global refreshHistoryBookingFragment flag. reinstantiateViewPager swaps in a fresh adapter only
 * while the local refreshViewPager flag is set, then clears it.
 */
package com.rensano.android.customerApp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensano.android.customerApp.ApplicationClass;
import com.rensano.android.customerApp.models.Booking;

import java.util.List;

public class HistoryBookingsFragment extends Fragment {

    /**
     * Public so a host can request a rebuild before calling reinstantiateViewPager; while false,
     * that call does nothing.
     */
    public boolean refreshViewPager;
    private ViewPager viewPager;

    public static HistoryBookingsFragment newInstance() {
        return new HistoryBookingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = new ViewPager(getContext());
        viewPager.setAdapter(new BookingsAdapter());
        return viewPager;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ApplicationClass.refreshHistoryBookingFragment) {
            // Cleared first so the same request is not handled again on the next resume.
            ApplicationClass.refreshHistoryBookingFragment = false;
            refreshViewPager = true;
            reinstantiateViewPager();
        }
    }

    public void reinstantiateViewPager() {
        if (refreshViewPager) {
            viewPager.setAdapter(new BookingsAdapter());
            refreshViewPager = false;
        }
    }

    private static class BookingsAdapter extends PagerAdapter {
        /**
         * Captured once, so assigning a new list to mobileState.Bookings later never reaches this
         * adapter.
         */
        private final List<Booking> bookings = ApplicationClass.mobileState.Bookings;

        @Override
        public int getCount() {
            return bookings.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Booking booking = bookings.get(position);
            TextView page = new TextView(container.getContext());
            page.setText(booking.Pickup + " → " + booking.Destination + "\n" + booking.Status);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys: instantiateItem returns the TextView it adds, so identity
            // comparison is enough.
            return view == object;
        }
    }
}
