/*
 * Matches devices found by a Bluetooth scan against the locally configured device profiles. The
 * constructor loads the profile list once from the DeviceConfigLoader found through ModuleLocator.
 * matchDevice then handles each advertised name only the first time it is seen, and returns a
 * DeviceModel when one of a profile's bluetooth filters is a prefix of that name. clearSeen
 * forgets the recorded names so that a new scan can match them again.
 */
package com.rennemex.dsscsdk.support;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.rennemex.debug.log.Logger;
import com.rennemex.dsscsdk.controller.DeviceModel;
import com.rennemex.dsscsdk.device.DeviceConfigLoader;
import com.rennemex.dsscsdk.device.ModuleLocator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class BluetoothScanner {

    private DeviceConfigLoader settings;
    private Set<String> seenNames;
    private ArrayList<DeviceModel> profiles;

    public BluetoothScanner(){
        seenNames = new LinkedHashSet<>();

        settings = ModuleLocator.lookup(DeviceConfigLoader.class);
        // 先获取所有的 本地 profile
        profiles = settings.getAllDevices();
    }

    private boolean normalizeFlag(boolean flag){
        return flag;
    }

    public DeviceModel matchDevice(BluetoothDevice peripheral, boolean rssiFlag){
        String name = peripheral.getName();
        if (!TextUtils.isEmpty(name)) {
            Logger.debug("蓝牙扫描到，设备如下：%s", "" + name);
            boolean isShipBleName = normalizeFlag(rssiFlag);
            // 过滤重复的设备
            boolean isRepeat = false;
            // The name is recorded even when no profile matches, so a later sighting of an
            // unmatched name also returns null until clearSeen runs.
            for (String n : seenNames) {
                if (n.equals(name)) {
                    isRepeat = true;
                    break;
                }
            }
            seenNames.add(name);

            if (!isRepeat) {

                Logger.debug("蓝牙扫描到，设备如下：%s", "" + name + "=" + isShipBleName);

                // 之前的重复不处理
                for (int i = 0; i < profiles.size(); i++) { // 遍历所有设备型号是否有可能是当前xx蓝牙设备名称的识别

                    DeviceModel matchTmp = profiles.get(i);

                    // normalizeFlag hands rssiFlag back unchanged. When it is true, profiles whose
                    // isInputable() is false are skipped.
                    if (isShipBleName && !matchTmp.isInputable()) {
                        continue;
                    }

                    String[] nameTmpStrs = matchTmp.getBluetoothFilters();

                    // The first match wins, by profile order and then filter order, and empty
                    // filters are skipped. Example: filter "MPOS" matches "MPOS-1234", and the
                    // result of copyDevice gets that name and the peripheral's address.
                    for (int x = 0; x < nameTmpStrs.length; x++) {
                        if (!TextUtils.isEmpty(nameTmpStrs[x]) && name.startsWith(nameTmpStrs[x])) {

                            DeviceModel deviceModel = settings.copyDevice(matchTmp, false, true);

                            deviceModel.setDeviceName(peripheral.getName());
                            deviceModel.setAddress(peripheral.getAddress());

                            return deviceModel;
                        }
                    }

                }
            }
        }
        return null;
    }

    public void clearSeen(){
        seenNames.clear();
    }

}
