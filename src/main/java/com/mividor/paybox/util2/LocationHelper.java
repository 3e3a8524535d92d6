/*
 * Runs one shared AMap location client held entirely in static fields, so only one location
 * session and one listener exist at a time. startLocation creates or reuses the client, callback
 * and options, registers LocationCallback and starts the client. LocationCallback forwards a
 * usable fix to the current listener and then calls stopLocation, which releases the client and
 * nulls every static field so the next start rebuilds them. locateAndRequest builds on this to add
 * app and location parameters to a request and send it once a fix arrives.
 */
package com.mividor.paybox.util2;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.c.a.a.a_2;
import com.c.a.a.c;
import com.c.a.a.g;
import com.mividor.paybox.api.AppConfig;

public class LocationHelper {
	
	public static AMapLocationClient locationClient = null;
	
	public static LocationListener listener = null;
	
	public static AMapLocationListener locationCallback = null;
	
	public static AMapLocationClientOption clientOption = null;
	
	/**
	 * Decides what LocationCallback does with an incomplete fix: below 1000 it stops at the first
	 * one, otherwise the client keeps running for later updates. stopLocation resets it to 500 and
	 * locateAndRequest passes 2000, so that path keeps waiting.
	 */
	public static int timeout = 500;
	
	public static void startLocation(Context context, int timeout, LocationListener listener) {
		// A new call replaces the previous listener, so an earlier caller waiting on a fix is no
		// longer notified.
		LocationHelper.listener = listener;
		LocationHelper.timeout = timeout;
		if (null == locationClient) {
			locationClient = new AMapLocationClient(context);
		}

		if (locationClient.g()) {
			locationClient.b();
		}

		if (null == locationCallback) {
			locationCallback = new LocationCallback();
		} 
		locationClient.a(locationCallback);

		// Options are built only when none exist and stay the same until stopLocation clears them.
		if (null == clientOption) {
			clientOption = new AMapLocationClientOption();
			clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			clientOption.c(true);
			clientOption.b(false); 
			clientOption.d(true);
			clientOption.a(false);
			clientOption.a(2000L);
		}
		locationClient.setLocationOption(clientOption);

		locationClient.a();
	}
	
	public static void stopLocation() {
		LocationHelper.timeout = 500;
		if (locationClient != null) {
			if (locationCallback != null) {
				locationClient.b(locationCallback);
			}
			locationClient.b();
			locationClient.h();
		}
		locationCallback = null;
		listener = null;
		locationClient = null;
		clientOption = null;
	}
	
    /**
     * Uses the static client, so it needs a start that has not yet been followed by stopLocation.
     */
    protected void release() {
        locationClient.b();
        locationClient.h();
    }
	
	public static void locateAndRequest(final Context context, final String url,
	        final g params,final c callback
	        ,final a_2 asyncHttpClient, final String method) {
        startLocation(context, 2000, new LocationListener() {

            @Override
            public void onLocationStart() {
            }

            @Override
            public void onLocationSuccess(AMapLocation retLocation) {
                // The same trimmed text from retLocation.l() is saved as the street and sent as
                // app_city.
                PrefsHelper.getInstance().saveStreet(context, retLocation.l().toString().trim());
                params.a("app_version", AppVersion.getVersionName(context));
                // The channel value is looked up in AppConfig.channelCodes by
                // AppConfig.channelName.
                params.a("channel", AppConfig.channelCodes.get(AppConfig.channelName));
                params.a("os", "0");
                params.a("app_city", retLocation.l().toString().trim());
                // Only the exact lowercase "get" selects a(); any other value, including null or
                // "GET", sends through b().
                if ("get".equals(method)) {
                    asyncHttpClient.a(url.trim(), params, callback);
                } else {
                    asyncHttpClient.b(url.trim(), params, callback);
                }
            }

            @Override
            public void onLocationFinish() {
            }
        });
    }
    
    public interface LocationListener {
        void onLocationStart();
        
        void onLocationSuccess(AMapLocation retLocation);
        
        void onLocationFinish();
    }
	
	public static class LocationCallback implements AMapLocationListener {
		
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				// When c() is not zero it is logged with d() as error code and info; the listener
				// is not called and the client keeps running.
				if (amapLocation.c() == 0) {
					// Success needs g() and h() both non-null and a listener present;
					// onLocationFinish is called before onLocationSuccess, and then everything is
					// torn down.
					if (amapLocation.g() != null && amapLocation.h() != null && listener != null) {
						if (listener != null) {
							listener.onLocationFinish();
						}
						if (listener != null) {
							listener.onLocationSuccess(amapLocation);
						}
						stopLocation();
					} else {
					    if (listener != null) {
                            listener.onLocationFinish();
                        }
						if(timeout < 1000){
							stopLocation();
						}
					}
				} else {
					Log.e("AmapError", "location Error, ErrCode:" + amapLocation.c() + ", errInfo:" + amapLocation.d());
				}
			}
		}
	}
	
}
