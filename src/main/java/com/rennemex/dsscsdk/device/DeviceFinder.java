/*
 * Answers device queries for the controller. listDevices returns configured or stored readers
 * selected by operate. matchDevice turns a scanned device into a configured entry tagged with its
 * SwiperType. Both rely on DeviceConfigLoader and HistoryStore being registered before this module
 * is constructed.
 */
package com.rennemex.dsscsdk.device;

import android.content.Context;

import com.rennemex.debug.log.Logger;
import com.rennemex.dsscsdk.controller.DeviceModel;
import com.rennemex.dsscsdk.types.SwiperTypes.SwiperType;

import java.util.ArrayList;

public class DeviceFinder extends SwiperModule {

    private DeviceConfigLoader configLoader;
    private HistoryStore historyStore;

    public DeviceFinder() {
        super(DeviceFinder.class.getSimpleName());
        // lookup never creates modules, so a module not yet registered leaves its field null;
        // listDevices answers that case with an empty list.
        configLoader = ModuleLocator.lookup(DeviceConfigLoader.class);
        historyStore = ModuleLocator.lookup(HistoryStore.class);
    }

    @Override
    protected void onInit(Context context) {
    }

    /**
     * Returns the input when it is null, and null when nothing matches. A configured entry fits
     * when one of its non-empty filters and some SwiperType constant name both occur in the
     * scanned name. Constants are tried in declaration order and the first found wins. For
     * example, filter 'POS' and name 'POS_MT_01' pick MT. The returned copy takes the scanned
     * name, address and inputable flag.
     */
    public DeviceModel matchDevice(DeviceModel deviceModel) {
        DeviceModel matchModel = deviceModel;
        if (deviceModel == null) {
            return matchModel;
        }
        for (int i = 0; i < configLoader.getAllDevices().size(); i++) {
            DeviceModel model = configLoader.getAllDevices().get(i).copy();
            for (int j = 0; j < model.getBluetoothFilters().length; j++) {
                if (model.getBluetoothFilters()[j].length() > 0
                        && deviceModel.getDeviceName().contains(model.getBluetoothFilters()[j])) {
                    for (SwiperType type : SwiperType.values()) {
                        if (deviceModel.getDeviceName().contains(type.name())) {
                            Logger.log("匹配到%s", type.name() + "_dexCls,进入通信操作");
                            model.swiperType = type;
                            model.setInputable(deviceModel.isInputable());
                            model.setDeviceName(deviceModel.getDeviceName());
                            model.setAddress(deviceModel.getAddress());
                            matchModel = model;
                            return matchModel;
                        }
                    }
                }
            }
        }
        return null;
    }

    public ArrayList<DeviceModel> listDevices(String fromHistDevice, int operate) {
        // Selector texts other than these two give null, not an empty list.
        if ("All_Device".equals(fromHistDevice)) {
            return configLoader == null ? new ArrayList<DeviceModel>() : configLoader.getDevicesByType(operate);
        } else if ("All_HisDevice".equals(fromHistDevice)) {
            return historyStore == null ? new ArrayList<DeviceModel>() : historyStore.getRecords(operate);
        } else {
            return null;
        }
    }

}
