/* Stand-in for the DongLian reader SDK's Bluetooth device record (not served): name and address of
 * the reader BlueManager connects to. */
package com.zaldalia.p27.lib.bluetooth4;

public class DcBleDevice {

    private final String name;
    private final String address;

    public DcBleDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
