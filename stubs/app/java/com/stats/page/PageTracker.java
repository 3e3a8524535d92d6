// Stand-in for the page statistics tracker (com.stats.page.PageTracker); the statistics SDK is not to be had here, so it does nothing.
package com.stats.page;

import android.content.Context;

public final class PageTracker {

	private PageTracker() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
