// Stand-in for the AMap location SDK's client (com.amap.api.location.AMapLocationClient); the SDK is not to be had here,
// so it gives no fix unless a test sets one with setTestLocation.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

	private static volatile AMapLocation testLocation;

	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option;
	private boolean started;

	public AMapLocationClient(Context context) {
	}

	/**
	 * For tests: the fix (or error result) every later start gives its listeners once, on the main
	 * thread; null (the default) gives none.
	 */
	public static void setTestLocation(AMapLocation location) {
		testLocation = location;
	}

	/** Adds a listener. */
	public void a(AMapLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Removes a listener. */
	public void b(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	/** Starts locating. */
	public void a() {
		started = true;
		final AMapLocation location = testLocation;
		if (location == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(listeners)) {
					listener.onLocationChanged(location);
				}
			}
		});
	}

	/** Stops locating. */
	public void b() {
		started = false;
	}

	/** Whether locating is started. */
	public boolean g() {
		return started;
	}

	/** Releases the client. */
	public void h() {
		started = false;
		listeners.clear();
		handler.removeCallbacksAndMessages(null);
	}
}
