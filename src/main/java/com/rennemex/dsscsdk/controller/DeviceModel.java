/*
 * Holds one card reader entry: its name, transport, image, name filters, address, date and matched
 * SwiperType. DeviceConfigLoader builds one per configured reader and HistoryStore one per stored
 * row. DeviceFinder copies a configured entry and fills in the scanned device's name, address,
 * inputable flag and type. Entries are copied through copy or clone rather than rebuilt field by
 * field.
 */
package com.rennemex.dsscsdk.controller;

import com.rennemex.dsscsdk.types.SwiperTypes.SwiperType;

import java.io.Serializable;
import java.util.Arrays;

public class DeviceModel implements Cloneable, Serializable {

    /**
     * Stays -1 unless DeviceConfigLoader sets 7938 for a bluetooth entry or 7937 for an audio
     * entry.
     */
    private int operate = -1;
    private String deviceName = "";
    private String transportType = "";// 设备传输类型，bluetooth->蓝牙、audio->音频
    private String image;
    /**
     * Loaded entries get one filter each. matchDevice treats a model as a candidate when a
     * non-empty filter occurs in the scanned name. History entries leave this null.
     */
    private String[] bluetoothFilters;
    private boolean inputable = false;
    /**
     * Empty until set. copyDevice can stamp it with the current time, and HistoryStore fills it
     * from the stored row.
     */
    private String date = "";
    private String address = "";
    /**
     * Set only by DeviceFinder.matchDevice on the copy it returns. It stays null on loaded and
     * history entries, and copyDevice clears it again.
     */
    public SwiperType swiperType;

    @Override
    public Object clone() {
        // Delegates to copy, so both give the same shallow copy.
        return this.copy();
    }

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setInputable(boolean inputable) {
        this.inputable = inputable;
    }

    public void setBluetoothFilters(String[] deviceInputFilter) {
        this.bluetoothFilters = deviceInputFilter;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(String deviceTransportType) {
        this.transportType = deviceTransportType;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String deviceImg) {
        this.image = deviceImg;
    }

    public String[] getBluetoothFilters() {
        return bluetoothFilters;
    }

    public boolean isInputable() {
        return inputable;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Shallow copy through Object.clone, so the filters array and swiperType are shared with the
     * source. Replacing the copy's array reference, as copyDevice does, leaves the source alone,
     * but changing the array's contents would change both. The class implements Cloneable, so the
     * catch and the null return are not reached.
     */
    public DeviceModel copy() {
        try {
            return (DeviceModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "DeviceModel [operate=" + operate + ", deviceName=" + deviceName + ", deviceTransportType="
                + transportType + ", deviceImg=, deviceBlueToothFilter="
                + Arrays.toString(bluetoothFilters) + ", inputable=" + inputable + ", date=" + date + ", address="
                + address + ", dexCls=" + swiperType + "]";
    }

}
