// Hand-written: what the data binding compiler (not served) generates, for the app's one layout.
package android.databinding;

import android.view.View;

import com.rensano.android.customerApp.R;
import com.rensano.android.customerApp.databinding.ActivityMainNoslideBinding;

/**
 * Lookup that the data binding runtime uses to turn an inflated layout id into its binding object.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Only activity_main_noslide has a binding; any other id, including 0, gives null.
        return layoutId == R.layout.activity_main_noslide ? new ActivityMainNoslideBinding(bindingComponent, view) : null;
    }

    /**
     * Multi-root layouts, tag lookups and BR ids have no entries here, so these give null or 0.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        return 0;
    }

    String convertBrIdToString(int id) {
        return null;
    }
}
