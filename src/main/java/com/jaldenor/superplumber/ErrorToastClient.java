/*
 * WebView client that reports page load failures to the user: each error callback shows a short
 * toast on the given activity, made of "Oh no!" and the WebView's error description.
 */
package com.jaldenor.superplumber;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class ErrorToastClient extends WebViewClient
{
	final WebViewActivity owner;
	private final Activity activity;

	ErrorToastClient(WebViewActivity webViewActivity, Activity activity) {
		this.owner = webViewActivity;
		this.activity = activity;
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
	}
}
