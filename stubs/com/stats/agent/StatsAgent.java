// Stand-in for the com.stats.agent analytics SDK (not on any registry): it records nothing.
package com.stats.agent;

import android.content.Context;

public class StatsAgent {
	public static void setDebugMode(boolean debug) {
	}

	public static void setAutoTracking(boolean auto) {
	}

	public static void init(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
