// Stand-in for the AMap location SDK's location fix (com.amap.api.location.AMapLocation); the SDK is not to be had here.
// Only tests make these (see AMapLocationClient.setTestLocation).
package com.amap.api.location;

public class AMapLocation {

	private final int errorCode;
	private final String errorInfo;
	private final String g;
	private final String h;
	private final String l;

	/**
	 * A fix with error code 0 and the values read back through g(), h() and l() (l() is the
	 * place text the app keeps as street / city).
	 */
	public AMapLocation(String g, String h, String l) {
		this(0, "success", g, h, l);
	}

	/** A result with the given error code and text and no place values. */
	public AMapLocation(int errorCode, String errorInfo) {
		this(errorCode, errorInfo, null, null, null);
	}

	private AMapLocation(int errorCode, String errorInfo, String g, String h, String l) {
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
		this.g = g;
		this.h = h;
		this.l = l;
	}

	/** Error code, 0 when the fix is good. */
	public int c() {
		return errorCode;
	}

	/** Error text. */
	public String d() {
		return errorInfo;
	}

	public String g() {
		return g;
	}

	public String h() {
		return h;
	}

	public String l() {
		return l;
	}
}
