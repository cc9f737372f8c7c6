/*
 * Tests the walkthrough page and the player-name and ranking flow against a local RankServer,
 * reached through Java's HTTP proxy properties. rankingAt points the proxy at the server's port,
 * and the @After method stops the server and clears both properties for the next test. nameDialog
 * drives the name dialog: mode 0 saves the name, and mode 1 starts RankingActivity, which uploads
 * the total on a thread and then loads the page in its WebView. waitForUpload polls the WebView's
 * last URL, since the page loads only after the upload ends.
 */
package com.jaldenor.superplumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import rank.RankServer;

public class WebRankingTest extends PlumberTest {

	private RankServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The game's setting for the ranking server: Java's proxy, pointed at this machine. */
	private void rankingAt(int port) {
		// HttpURLConnection reads these system properties, so the game's requests to its ranking
		// host reach the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** The name dialog from the main menu: the name typed and one of its buttons. */
	static void nameDialog(MainActivity main, int mode, String name, int button) {
		app().showNameDialog(main, mode);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup layout = (ViewGroup) ((EditText) app().inputField).getParent();
		app().inputField.setText(name);
		// Buttons are found by tag among the input field's siblings: tag 0 confirms and tag 1
		// cancels, as the mode-0 test shows.
		layout.findViewWithTag(button).performClick();
		assertFalse(dialog.isShowing());
	}

	static WebView webOf(RankingActivity ranking) {
		// The WebView is the first child of the content view.
		return (WebView) ((ViewGroup) ranking.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void waitForUpload(RankingActivity ranking) {
		// Polls up to 50 times at 100 ms, about five seconds. It returns early once a URL has
		// loaded, and otherwise falls through without failing.
		for (int i = 0; i < 50 && shadowOf(webOf(ranking)).getLastLoadedUrl() == null; i++) {
			Scene12Test.waitMillis(100);
		}
	}

	@Test
	public void aWalkthroughPageWithItsUrlAndTitleAndBackGoesBackThenCloses() {
		GameActivity game = Scene12Test.openGame(0, 2);
		game.findViewById(R.id.tips_item2).performClick();
		WebViewActivity web = follow(game, WebViewActivity.class);
		// The second tips button opens the walkthrough for the game at page 0, level 2, built from
		// url_katuri with "2" and "1_2".
		String url = game.getString(R.string.url_katuri, "2", "1_2");
		assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
		assertEquals(game.getString(R.string.res), web.getTitle().toString());

		// Two history entries give the WebView a page to go back to. The first back goes back a
		// page, and the second, with no history left, finishes the activity.
		shadowOf(web.webView).pushEntryToHistory(url);
		shadowOf(web.webView).pushEntryToHistory(url + "&page=2");
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse("back a page", web.isFinishing());
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue("then closes", web.isFinishing());
	}

	@Test
	public void theNameDialogSavesInModeZeroAndOpensTheRankingWhichUploadsInModeOne() throws Exception {
		server = RankServer.start(0);
		rankingAt(server.port());
		// Scores 3000 under "1" and 2000 under "2-1" are summed for the upload to 5000, which the
		// page later shows as "Bo 5000".
		app().getSharedPreferences("score", 0).edit().putInt("1", 3000).putInt("2-1", 2000).commit();
		MainActivity main = startMainMenu();

		nameDialog(main, 0, "Ana", 1);
		// Cancel keeps the default name; only the first seven characters of the player name are
		// compared.
		assertEquals("cancel keeps the name", app().getString(R.string.default_player_name), app().playerName.substring(0, 7));
		nameDialog(main, 0, "Ana", 0);
		assertEquals("Ana", app().getSharedPreferences("plumber.scr", 0).getString("name", ""));
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		assertTrue(app().submitPending);
		nameDialog(main, 1, "Bo", 0);
		// Peeking leaves the intent for follow to take; changename marks an opening from the name
		// dialog.
		Intent open = shadowOf(main).peekNextStartedActivity();
		assertTrue(open.getBooleanExtra("changename", false));
		RankingActivity ranking = follow(main, RankingActivity.class);
		assertTrue(ranking.progressDialog.isShowing());
		waitForUpload(ranking);
		// The flag clears in memory and in the "submit" key of plumber.scr only after the server
		// answers 200.
		assertFalse("the flag clears on 200", app().submitPending);
		assertFalse(app().getSharedPreferences("plumber.scr", 0).getBoolean("submit", true));
		String page = shadowOf(webOf(ranking)).getLastLoadedUrl();
		assertTrue(page.startsWith("http://rank.plumber-scores.example/app/index.php?id=" + app().phoneId));

		// Fetches the page through the same proxy to read what the server holds.
		HttpURLConnection get = (HttpURLConnection) new URL(page)
				.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port())));
		try (InputStream in = get.getInputStream()) {
			assertTrue("the upload carried the name and the sum of the scores", new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Bo 5000"));
		}
		// Calling onPageFinished by hand is what dismisses the progress dialog.
		shadowOf(webOf(ranking)).getWebViewClient().onPageFinished(webOf(ranking), page);
		assertFalse("loaded", ranking.progressDialog.isShowing());
	}

	@Test
	public void aRefusedUploadKeepsTheFlagAndStillShowsThePage() throws Exception {
		server = RankServer.start(0);
		rankingAt(server.port());
		MainActivity main = startMainMenu();
		// An empty name makes the server answer 400, so the flag stays set.
		nameDialog(main, 1, "", 0);
		RankingActivity ranking = follow(main, RankingActivity.class);
		waitForUpload(ranking);
		assertTrue("refused: no name", app().submitPending);

		// With the server stopped the upload cannot connect; the flag still stays set and the page
		// is still loaded.
		server.stop();
		server = null;
		ranking = follow(startNameRanking(main), RankingActivity.class);
		waitForUpload(ranking);
		assertTrue("no server", app().submitPending);
		assertTrue(shadowOf(webOf(ranking)).getLastLoadedUrl().contains("app/index.php"));
	}

	@Test
	public void theRankingPageLoadsOnTheScreensOwnThread() throws Exception {
		server = RankServer.start(0);
		rankingAt(server.port());
		MainActivity main = startMainMenu();
		nameDialog(main, 1, "Di", 0);
		// The activity is only created. The test then joins every RankingLoadThread so the upload
		// has finished before the checks.
		RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, shadowOf(main).getNextStartedActivity()).create().get();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof RankingLoadThread) {
				thread.join();
			}
		}
		assertFalse("uploaded", app().submitPending);
		// The page load is posted to the main looper, so it has not happened until idle runs it.
		assertNull("the upload's thread does not drive the page", shadowOf(webOf(ranking)).getLastLoadedUrl());
		idle(100);
		assertTrue(shadowOf(webOf(ranking)).getLastLoadedUrl().contains("app/index.php"));
	}

	private static MainActivity startNameRanking(MainActivity main) {
		// Reopens the ranking through mode 1 with the name Cy and returns the same main activity
		// for follow.
		nameDialog(main, 1, "Cy", 0);
		return main;
	}
}
