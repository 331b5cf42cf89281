/* Stand-in for the TianYu reader SDK's Bluetooth settings (not served): the phone's adapter. */
package com.cylalix.bluetooth.manage.util;

import android.bluetooth.BluetoothAdapter;

public class BlueToothConfig {

    public static BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
}
