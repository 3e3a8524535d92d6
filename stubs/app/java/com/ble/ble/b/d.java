// Stand-in for the vendor BLE SDK's firmware-update (OTA) operation (short name com.ble.ble.b.d). The SDK is
// not to be had here; FirmwareUpdateActivity only holds a reference of this type.
package com.ble.ble.b;

public class d {
}
