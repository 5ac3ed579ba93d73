/*
 * Shows the support page in a full-screen WebView built in code, loading the address held in the
 * support_url string resource.
 */
package com.rensano.android.customerApp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.rensano.android.customerApp.R;

public class SupportWebView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getString(R.string.support_url));
    }
}
