/*
 * Fragment whose view is a WebView loading the url argument; any cookie string is stored for that
 * url first.
 */
package com.versentbooks.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Shows a web page, with the given cookies set for its address.
public class ArticleFragment extends Fragment {

	public static ArticleFragment newInstance(String url, String cookies) {
		ArticleFragment fragment = new ArticleFragment();
		// Kept in the arguments bundle, so a fragment recreated by the system still has its url
		// and cookies.
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("cookies", cookies);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String url = getArguments().getString("url");
		String cookies = getArguments().getString("cookies");
		if (cookies != null)
			CookieManager.getInstance().setCookie(url, cookies);
		WebView web = new WebView(getActivity());
		// A plain WebViewClient keeps followed links inside this view instead of handing them to a
		// browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(url);
		return web;
	}
}
