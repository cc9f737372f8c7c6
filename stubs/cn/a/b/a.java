// Stand-in for the shop's payment SDK (cn.a.b, a billing service that is not rebuilt here): every payment answers
// unpaid, unless a test's own call to setPaid has set the answer.
package cn.a.b;

import android.app.Activity;

public class a {
	private static boolean paid;

	public static void setPaid(boolean answer) {
		paid = answer;
	}

	public static void a(Activity activity, int pageCode, int itemId, a_2 callback) {
		callback.a(itemId, paid);
	}
}
