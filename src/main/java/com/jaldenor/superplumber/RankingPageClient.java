/*
 * WebView client that cancels the ranking activity's progress dialog once a page finishes loading,
 * and skips this when no dialog has been created.
 */
package com.jaldenor.superplumber;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class RankingPageClient extends WebViewClient
{
	final RankingActivity activity;
	RankingPageClient(RankingActivity activity) {
		this.activity = activity;
	}

	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		if(activity.progressDialog != null) activity.progressDialog.cancel();
	}
}
