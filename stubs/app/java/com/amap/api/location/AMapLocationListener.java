// Stand-in for the AMap location SDK's listener (com.amap.api.location.AMapLocationListener); the SDK is not to be had here.
package com.amap.api.location;

public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
