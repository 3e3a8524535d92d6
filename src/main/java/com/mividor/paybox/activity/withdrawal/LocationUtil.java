/*
 * Writes device facts into a PaymentDetail: the last network-provider location, the Android
 * release string and the device model. The setters used do not match the data by name. The OS
 * release goes through setCardType, the model through setExpireDate, latitude through setReserved,
 * longitude through setCode and altitude through setCardNo. The location fields are written only
 * when fine or coarse location permission is granted. Each value is also logged at error level.
 */
package com.mividor.paybox.activity.withdrawal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.mividor.paybox.bean.PaymentDetail;

public class LocationUtil {
	
   private static String getOsVersion(){
        Log.e("location","SDK_INT : "+Build.VERSION.SDK_INT+"RELEASE :  "+ Build.VERSION.RELEASE);
        return Build.VERSION.RELEASE;
    }

	/**
	 * Location is filled first, then the OS release and the model. The OS and model values are set
	 * whether or not permission was granted.
	 */
	public static void collectDeviceInfo(Context ctx, PaymentDetail dtl) {
        fillLocation(ctx, dtl);
        dtl.setCardType(getOsVersion());
        dtl.setExpireDate(getDeviceModel());
    }
    
    private static String getDeviceModel(){
        Log.e("location",Build.MODEL);
        return Build.MODEL;
    }

    private static void fillLocation(Context ctx, PaymentDetail dtl) {
        String latitudeData = "";
        String longitudeData = "";
        String atitudeData = "";
        // The context must provide LOCATION_SERVICE. Only the network provider is asked, not GPS.
        LocationManager locationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
        if(ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // getLastKnownLocation returns a cached fix and may return null. In that case all
            // three strings stay empty and empty strings are stored.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                // Double.toString gives decimal text, for example 31.2304 becomes "31.2304".
                latitudeData = Double.toString(location.getLatitude());
                longitudeData = Double.toString(location.getLongitude());
                atitudeData = Double.toString(location.getAltitude());
            }
            Log.e("location: ", "latitude: " + latitudeData + "\nlongitude: "+ longitudeData + "\natitude: "+ atitudeData + "\n");
            dtl.setReserved(latitudeData);
            dtl.setCode(longitudeData);
            dtl.setCardNo(atitudeData);
        }
    }
}
