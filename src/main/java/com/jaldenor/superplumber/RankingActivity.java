/*
 * Shows the online ranking in a full-screen WebView. onCreate builds and configures the view,
 * shows a cancelable loading dialog and starts a RankingLoadThread given this activity.
 * loadRanking does blocking HTTP work: when a submission is pending, it sends the summed score
 * first. It then always posts the ranking page URL to the WebView on the UI thread. Any exception
 * during onCreate sends the user to MainActivity and finishes this screen.
 */
package com.jaldenor.superplumber;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

public class RankingActivity extends Activity {

	private WebView webView;
	ProgressDialog progressDialog;
	private void showLoading(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.show();
	}
	/**
	 * Opens network connections, so it must not run on the UI thread; only the final loadUrl is
	 * posted back through runOnUiThread.
	 */
	public void loadRanking() {
        PlumberApp app = (PlumberApp) getApplicationContext();
        String urlFormat;
        String appKey = null;
        try {
            // appKey comes from the manifest meta-data entry "appKey" and stays null if the
            // package lookup fails.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            appKey = ai.metaData.getString("appKey");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            if (app.submitPending)
            {
                SharedPreferences prefs = getSharedPreferences("score", MODE_PRIVATE);
                // Sums every value in the "score" file, read as int; an empty file submits a total
                // of 0.
                Set<String> triadSet = prefs.getAll().keySet();
                int total = 0;

                for (Iterator<String> iterator = triadSet.iterator(); iterator.hasNext();) {
                    String key = iterator.next();
                    total += prefs.getInt(key, 0);
                }

                urlFormat = "http://rank.plumber-scores.example/service/setusernews.php?id=%s&name=%s&top=%d&difficulty=%d&game=%s";

                // Only the player name is URL-encoded; the other values go in as they are, and a
                // null appKey is formatted as "null". Difficulty is fixed at 0.
                String url = String.format(urlFormat, app.phoneId, URLEncoder.encode(app.playerName, "utf-8"), total,
                        0, appKey);
                URL httpUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
                conn.connect();
                // Only HTTP 200 clears and saves the pending flag; any other code or an
                // IOException leaves it set, so the next load tries again.
                int responseCode = conn.getResponseCode();
                conn.disconnect();
                Log.v("qq", "response:" + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    app.submitPending = false;
                    app.saveSubmitPending();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }finally{
            // The finally block loads the ranking page whether the submission succeeded, failed or
            // was skipped.
            urlFormat = "http://rank.plumber-scores.example/app/index.php?id=%s&difficulty=%d&sort=desc&game=%s&packages=%s";
            String url = String.format(urlFormat, app.phoneId, 0, appKey, getPackageName());
            runOnUiThread(() -> webView.loadUrl(url));
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
		// The window feature must be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		webView = new WebView(this);
		setContentView(webView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.setWebViewClient(new RankingPageClient(this));
		this.showLoading();
		RankingLoadThread thread=new RankingLoadThread(this);
		thread.start();
		}catch(Exception e){
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}
}
