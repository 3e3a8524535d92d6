// Stand-in for the AMap location SDK's client options (com.amap.api.location.AMapLocationClientOption); the SDK is not to be had here.
// The stand-in client only keeps these values.
package com.amap.api.location;

public class AMapLocationClientOption {

	/** Location modes. */
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	private AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
	private boolean flagA;
	private boolean flagB;
	private boolean flagC;
	private boolean flagD;
	private long interval = 2000L;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		this.mode = mode;
		return this;
	}

	public AMapLocationClientOption a(boolean value) {
		flagA = value;
		return this;
	}

	public AMapLocationClientOption b(boolean value) {
		flagB = value;
		return this;
	}

	public AMapLocationClientOption c(boolean value) {
		flagC = value;
		return this;
	}

	public AMapLocationClientOption d(boolean value) {
		flagD = value;
		return this;
	}

	/** Interval between fixes, in ms. */
	public AMapLocationClientOption a(long interval) {
		this.interval = interval;
		return this;
	}
}
