/*
 * Keeps every link inside the WebView and records each page's address when it starts loading. When
 * a page finishes, it runs script that passes the page's markup to the JavaScript interface the
 * host registered as Methods.
 */
package com.daltabex.qfxq.util;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps page loads in the WebView and hands each loaded page's HTML to the "Methods" JavaScript
 * interface (getHTML).
 */
public class XiaoqiangWebViewClient extends WebViewClient {
	/** The address of the page being shown; the sign-in screens take a PIN from their callback page only. */
	public volatile String pageUrl = "";

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		pageUrl = url;
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL in the same view and returning true stops the system browser from taking
		// the link.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// innerHTML leaves out the outer html tags, so '<head>' is put in front of the markup
		// before it is handed over.
		view.loadUrl("javascript:window.Methods.getHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
		super.onPageFinished(view, url);
	}
}
