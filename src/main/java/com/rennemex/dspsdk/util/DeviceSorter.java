/*
 * Adds a newly found device to a results list. Devices known from history get their stored date
 * and image, and every dated result moves to the front, newest first. History and device lists
 * come from SwiperController by device type. They are kept as a cache and fetched again only when
 * the requested type changes. sortWithHistory is synchronized because it works through these
 * shared lists and their working copies.
 */
package com.rennemex.dspsdk.util;

import com.rennemex.dsscsdk.controller.DeviceModel;
import com.rennemex.dsscsdk.controller.SwiperController;

import java.util.ArrayList;

public final class DeviceSorter {

    private ArrayList<DeviceModel> hisDevices;
    private ArrayList<DeviceModel> hisCopy;
    private ArrayList<DeviceModel> devices;
    private ArrayList<DeviceModel> deviceCopy;
    private int deviceType;
    private final int cacheLevel = 0x02;

    public DeviceSorter() {
        // The constructor passes the same type it just stored, so loadDevices fetches nothing
        // here. The first sortWithHistory call does the first fetch.
        this.deviceType = 0x1F00;
        this.hisDevices = new ArrayList<>();
        this.devices = new ArrayList<>();
        this.hisCopy = new ArrayList<>();
        this.deviceCopy = new ArrayList<>();
        loadDevices(deviceType);
    }

    /**
     * 按设备类型加载历史设备及设备缓存
     * @param deviceType 设备类型
     */
    private void loadDevices(int deviceType) {
        // Working copies are cleared on every call, while the cached lists survive until the type
        // changes.
        hisCopy.clear();
        deviceCopy.clear();
        if (deviceType != this.deviceType) { // 上一次搜索的类型和本地一级缓存类型不一致
            this.deviceType = deviceType;
            hisDevices.clear();
            devices.clear();
            hisDevices.addAll(SwiperController.getInstance().findDevices("All_HisDevice", deviceType));
            devices.addAll(SwiperController.getInstance().findDevices("All_Device", deviceType));
        }
    }

    synchronized public ArrayList<DeviceModel> sortWithHistory(ArrayList<DeviceModel> results, DeviceModel device) {
        if (device == null || results == null) {
            // Null inputs return results unchanged, which may itself be null.
            return results;
        }
        boolean isInHisDevices = false;
        // Always requests type 0x1F02, so only the first call fetches and later calls reuse the
        // cache.
        loadDevices(0x1F02);
        hisCopy.addAll(hisDevices);
        deviceCopy.addAll(devices);

        // 在历史设备列表里
        if (hisCopy.size() > 0) {
            for (int idx = 0; idx < hisCopy.size(); idx++) {
                // Matching is by device name. The first history entry with that name supplies the
                // date and image, and the device is appended.
                if (device.getDeviceName().equals(hisCopy.get(idx).getDeviceName())) {
                    device.setDate(hisCopy.get(idx).getDate());
                    device.setImage(hisCopy.get(idx).getImage());
                    results.add(device);
                    isInHisDevices = true;
                    break;
                }
            }
        }

        ArrayList<DeviceModel> historys = new ArrayList<>();
        historys.clear();
        if (!isInHisDevices) {
            // 不在历史设备列表
            results.add(device);
        } else {
            // 在历史设备列表里
            // 提取出历史设备里的设备信息（判断是否有连接日期时间）
            for (int idx = 0; idx < results.size(); idx++) {
                DeviceModel findDevice = results.get(idx);
                // Every result with a non-empty date is moved to historys, including the device
                // just added if its copied date is non-empty. idx-- keeps the loop on the entry
                // that shifted into the removed slot. getDate must not return null here.
                if (findDevice != null && findDevice.getDate().length() > 0) {
                    historys.add(results.get(idx)); // 历史设备列表
                    results.remove(idx);
                    idx--;
                }
            }

            // 历史设备列表排序(距离现在时间最短的靠前)
            for (int idx = historys.size() - 1; idx >= 0; idx--) {
                for (int j = 0; j < idx; j++) {
                    long dateTime1 = DateUtil
                            .parseDate(historys.get(j).getDate(), "yyyy-MM-dd HH:mm:ss").getTime();
                    long dateTime2 = DateUtil
                            .parseDate(historys.get(j + 1).getDate(), "yyyy-MM-dd HH:mm:ss").getTime();
                    if (dateTime1 < dateTime2) {
                        // 前面的日期靠后
                        historys.add(j, historys.get(j + 1));
                        historys.remove(j + 2);
                    }
                }
            }
            // 按时间排序
            results.addAll(0, historys);
        }
        return results;
    }

}
