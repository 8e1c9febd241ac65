/*
 * Shows the page at Constants.FIND_URL in a WebView built in code, so no layout is inflated.
 */
package com.solralix.xjt.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solralix.xjt.http.Constants;

/**
 * The find page, from the web server.
 */
public class FindFragment extends Fragment {

	public FindFragment(Bundle bundle) {
	}

	public FindFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		// With a WebViewClient set, links clicked in the page open inside this view instead of
		// being handed to another app.
		webView.setWebViewClient(new WebViewClient());
		// FIND_URL is null until Constants.setBaseWebUrl has run.
		webView.loadUrl(Constants.FIND_URL);
		return webView;
	}
}
