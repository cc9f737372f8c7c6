package com.jaldenor.superplumber;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Shows the page given in the "url" extra in a <code>WebView</code>, titled with the "title" extra.
 *
 */
public class WebViewActivity extends Activity {	
	WebView webView;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Create the activity and create the content on it
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		w.requestFeature(Window.FEATURE_PROGRESS);
		webView = new WebView(this);
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setInitialScale(1);
		setContentView(webView);
		setTitle(getIntent().getStringExtra("title"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new ProgressChromeClient(this,this));		
		webView.setWebViewClient(new ErrorToastClient(this,this));
		webView.loadUrl(getIntent().getStringExtra("url"));				
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Override a back button behavior so that it will be used to
		// go back to the previous URL
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
