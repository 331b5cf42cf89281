package com.zaldalia.p27.lib.inter;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;

/**
 * Bluetooth scan and connection events of BlueManager. Connect state 1 means connected.
 */
public interface BlueStateListener {

    void scanDeviceState(int scanState, DcBleDevice bDevice);

    void conDeviceState(int connectState, DcBleDevice device);

    void deviceNoConnect();
}
