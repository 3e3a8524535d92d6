/*
 * Tests LocationHelper.locateAndRequest using AMapLocationClient's test location and a
 * RecordingClient, and LocationUtil.collectDeviceInfo using Robolectric's LocationManager. The
 * tests expect a successful fix to send one request through the client and store the street, and a
 * failed fix to send nothing. LocationHelper.locationClient is static, so tearDown clears the test
 * location and stops the helper before the next test.
 */
package com.mividor.paybox.util2;

import static com.mividor.paybox.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.c.a.a.a_2;
import com.c.a.a.c;
import com.c.a.a.g;
import com.mividor.paybox.activity.withdrawal.LocationUtil;
import com.mividor.paybox.bean.PaymentDetail;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LocationHelper through the AMap stand-in, and LocationUtil's device data for a payment. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /** The HTTP client the caller hands in; records which call the helper makes. */
    private static class RecordingClient extends a_2 {
        /**
         * Records which overridden method ran, as "get" for a and "post" for b, with its url and
         * params.
         */
        String call;
        String url;
        g params;

        @Override
        public void a(String url, g params, c callback) {
            call = "get";
            this.url = url;
            this.params = params;
        }

        @Override
        public void b(String url, g params, c callback) {
            call = "post";
            this.url = url;
            this.params = params;
        }
    }

    @After
    public void tearDown() {
        AMapLocationClient.setTestLocation(null);
        LocationHelper.stopLocation();
    }

    @Test
    public void locateAndRequestSendsCityOfTheFix() {
        Context context = RuntimeEnvironment.getApplication();
        AMapLocationClient.setTestLocation(new AMapLocation("22.54", "114.05", "深圳市南山区"));
        RecordingClient client = new RecordingClient();
        // The url's surrounding spaces are trimmed before sending, and the last argument "post"
        // picks method b.
        LocationHelper.locateAndRequest(context, " http://host/api ", new g(), null, client, "post");
        // The fix arrives asynchronously, so the test polls until a call is recorded.
        waitFor(() -> client.call != null);

        assertEquals("post", client.call);
        assertEquals("http://host/api", client.url);
        String sent = client.params.toString();
        // The sent params gain app_city taken from the fix's address, along with os=0.
        assertTrue(sent, sent.contains("app_city=深圳市南山区"));
        assertTrue(sent, sent.contains("os=0"));
        assertEquals("深圳市南山区", PrefsHelper.getInstance().getStreet(context));
        // After a fix the helper clears its static client.
        assertNull("the helper stops after a fix", LocationHelper.locationClient);
    }

    @Test
    public void failedFixSendsNothingAndKeepsLocating() {
        AMapLocationClient.setTestLocation(new AMapLocation(12, "no permission"));
        RecordingClient client = new RecordingClient();
        LocationHelper.locateAndRequest(RuntimeEnvironment.getApplication(), "http://host/api", new g(), null,
                client, "get");
        // Idling runs any pending callback, so an empty call really means nothing was sent.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(client.call);
        // After a failed fix the client is still held, not cleared as it is after a successful
        // one.
        assertTrue(LocationHelper.locationClient.g());
    }

    @Test
    public void collectDeviceInfoTakesLastNetworkLocation() {
        Application app = RuntimeEnvironment.getApplication();
        // Without this grant the last known location can't be read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(22.5);
        location.setLongitude(114.25);
        location.setAltitude(10.0);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        final Map<String, String> set = new HashMap<String, String>();
        // The override records which setter got each coordinate: latitude into setReserved,
        // longitude into setCode, altitude into setCardNo.
        PaymentDetail detail = new PaymentDetail() {
            @Override
            public void setReserved(String reserved) {
                set.put("latitude", reserved);
            }

            @Override
            public void setCode(String code) {
                set.put("longitude", code);
            }

            @Override
            public void setCardNo(String cardNo) {
                set.put("altitude", cardNo);
            }
        };
        LocationUtil.collectDeviceInfo(app, detail);

        assertEquals("22.5", set.get("latitude"));
        assertEquals("114.25", set.get("longitude"));
        // Each value arrives as its decimal text, for example 10.0 as "10.0".
        assertEquals("10.0", set.get("altitude"));
    }
}
