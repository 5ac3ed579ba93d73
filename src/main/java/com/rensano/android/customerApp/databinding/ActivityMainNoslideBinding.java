// Hand-written: what the data binding compiler (not served) generates for activity_main_noslide.
package com.rensano.android.customerApp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Binding for the one layout the mapper knows; it declares no variables or bound expressions, so
 * every override does nothing or reports false.
 */
public class ActivityMainNoslideBinding extends ViewDataBinding {
    public ActivityMainNoslideBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 tells ViewDataBinding there are no observable local fields to track; setRootTag
        // links the root view to this binding.
        super(bindingComponent, root, 0);
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}
