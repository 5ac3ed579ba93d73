/*
 * Mobile state load result; failure gives message, exception class name and HTTP status or 0.
 */
package com.rensano.android.customerApp.interfaces;

import com.rensano.android.customerApp.models.MobileState;

public interface onMobileStateRefresh {
    void onSuccess(MobileState mobileState);

    void OnFailure(String errorMsg, String errorCode, int httpStatus);
}
