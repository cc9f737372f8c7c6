// Stand-in for the cn.sdk.loader SDK loader (not on any registry): it loads nothing.
package cn.sdk.loader;

import android.app.Activity;

public class SdkLoader {
	public SdkLoader(Activity activity) {
	}

	public void load() {
	}
}
