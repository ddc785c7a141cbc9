/*
 * Stand-in for the GrowingIO Android SDK (com.growingio.android:vds-android-agent), class
 * com.growingio.android.sdk.autoburry.VdsAgent: the static hooks that GrowingIO's bytecode
 * instrumentation inserts beside the real calls (the real click / setVisibility / show / loadUrl
 * call is always made by the app itself right before or after the hook). Analytics only: every
 * hook records nothing and leaves the app's behaviour untouched.
 */
package com.growingio.android.sdk.autoburry;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.Toast;

public class VdsAgent {

    private VdsAgent() {
    }

    // View.OnClickListener.onClick
    public static void onClick(Object listener, View view) {
    }

    // lambda View.OnClickListener
    public static void lambdaOnClick(View view) {
    }

    // View.setVisibility(int), already done by the caller
    public static void onSetViewVisibility(View view, int visibility) {
    }

    // RadioGroup.OnCheckedChangeListener.onCheckedChanged
    public static void onCheckedChanged(Object listener, RadioGroup group, int checkedId) {
    }

    // View.OnFocusChangeListener.onFocusChange
    public static void onFocusChange(Object listener, View view, boolean hasFocus) {
    }

    // WebChromeClient.onProgressChanged, entry and exit
    public static void onProgressChangedStart(WebView webView, int newProgress) {
    }

    public static void onProgressChangedEnd(WebView webView, int newProgress) {
    }

    // WebView.loadUrl(String), already done by the caller
    public static void loadUrl(View webView, String url) {
    }

    // WebView.setWebChromeClient, already done by the caller
    public static void setWebChromeClient(WebView webView, WebChromeClient client) {
    }

    // Toast.show(), already done by the caller
    public static void showToast(Toast toast) {
    }
}
