/*
 * Shows a web page in a fragment: newInstance stores the url in the arguments bundle under "url",
 * and each call to onCreateView reads it back and loads it into a new WebView.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.utils.Collections;

/**
 * Shows the page at the url from its arguments; links followed on the page open in the same web
 * view. Create it through newInstance.
 */
public class WebViewFragment extends BaseFragment {

    public static WebViewFragment newInstance(String url) {
        WebViewFragment result = new WebViewFragment();
        result.setArguments(Collections.bundleWithKeysAndValues("url", url));
        return result;
    }

    /**
     * Reads the value newInstance stored under the same key.
     */
    private String getUrl() {
        return getArguments().getString("url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is built on every onCreateView, so a recreated view starts again from the
        // argument url and not from the page last shown.
        WebView webView = new WebView(getActivity());
        // With a client set, the web view loads followed links itself instead of handing them to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getUrl());
        return webView;
    }
}
