/*
 * Forwards WebView load progress to the host activity's window progress bar, scaling the 0–100
 * percentage by 100 to the 0–10000 range that Activity.setProgress expects.
 */
package com.jaldenor.superplumber;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient
{
	final WebViewActivity owner;
	private final Activity hostActivity;

	ProgressChromeClient(WebViewActivity webViewActivity, Activity activity) {
		this.owner = webViewActivity;
		this.hostActivity = activity;
	}

	public void onProgressChanged(WebView view, int progress)
	{
		hostActivity.setProgress(progress * 100);
	}
}
