package com.daltabex.qfxq.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps page loads in the WebView and hands each loaded page's HTML to the "Methods" JavaScript
 * interface (getHTML).
 */
public class XiaoqiangWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		view.loadUrl("javascript:window.Methods.getHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
		super.onPageFinished(view, url);
	}
}
