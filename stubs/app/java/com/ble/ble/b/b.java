// Stand-in for the vendor BLE SDK's firmware-update (OTA) listener (short name com.ble.ble.b.b). The SDK is
// not to be had here; FirmwareUpdateActivity implements these callbacks, which nothing in this build fires.
package com.ble.ble.b;

public interface b {

    void a(String mac);

    void a(String mac, int state, long time);

    void a(String mac, int total, int count, long time);

    void a(byte[] data);

    void b(String mac, int total, int count, long time);
}
