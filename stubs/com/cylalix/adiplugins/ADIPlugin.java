/* Stand-in for the TianYu reader SDK's Bluetooth plug-in (not served): links a device API to the
 * reader at a Bluetooth address. */
package com.cylalix.adiplugins;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.cylalix.device.inter.AndroidDeviceApi;

public class ADIPlugin {

    /** False for an address that is not a Bluetooth address. */
    public static boolean connectBTDevice(AndroidDeviceApi<Boolean, Context, Object> api, String address, Context context) {
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        api.link(address);
        return true;
    }
}
