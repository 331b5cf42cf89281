/*
 * Reads the reader catalogue from the app asset devices.bin and keeps it in three lists: every
 * entry, audio entries and bluetooth entries. readConfigFile opens the asset with the context
 * saved by onInit, so the module must be started before loadDevices runs. DeviceFinder reads these
 * lists to answer device queries and to match scanned names. copyDevice hands out stripped copies
 * of entries.
 */
package com.rennemex.dsscsdk.device;

import android.content.Context;
import android.text.TextUtils;

import com.rennemex.debug.log.Logger;
import com.rennemex.dsscsdk.controller.DeviceModel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

public class DeviceConfigLoader extends SwiperModule {

    private Context context;
    /**
     * Filled only by loadDevices and returned as is by the getters, so callers see, and can
     * change, these live lists.
     */
    private ArrayList<DeviceModel> allDevices = new ArrayList<DeviceModel>();
    private ArrayList<DeviceModel> audioDevices = new ArrayList<DeviceModel>();
    private ArrayList<DeviceModel> bluetoothDevices = new ArrayList<DeviceModel>();

    public DeviceConfigLoader() {
        super(DeviceFinder.class.getSimpleName());
    }

    @Override
    protected void onInit(Context context) {
        this.context = context;
    }

    public DeviceModel copyDevice(DeviceModel device, boolean shouldClearDate) {
        return copyDevice(device, shouldClearDate, false);
    }

    /**
     * Works on a shallow copy, then drops its filters and matched type so the copy carries only
     * plain fields. When shouldClearDate is true, the date becomes the current time as yyyy-MM-dd
     * HH:mm:ss, or empty if formatting throws.
     */
    public DeviceModel copyDevice(DeviceModel device, boolean shouldClearDate, boolean shouldKeepOnKey) {
        DeviceModel d = device.copy();
        d.setBluetoothFilters(null);
        d.swiperType = null;
        if (shouldClearDate) {
            SimpleDateFormat sdf = null;
            String formattedDate = "";
            try {
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                GregorianCalendar gc = new GregorianCalendar();
                formattedDate = sdf.format(gc.getTime());
            } catch (Exception e) {
            }
            d.setDate(formattedDate);
        }
        return d;
    }

    public ArrayList<DeviceModel> getAllDevices() {
        return allDevices;
    }

    /**
     * 7936 or any unrecognised value selects every entry, 7937 the audio list and 7938 the
     * bluetooth list.
     */
    public ArrayList<DeviceModel> getDevicesByType(int operate) {
        if (7936 == operate) {
            return allDevices;
        }
        if (7937 == operate) {
            return audioDevices;
        }
        if (7938 == operate) {
            return bluetoothDevices;
        }
        return allDevices;
    }

    /**
     * Each call appends to the lists without clearing them; SwiperController calls it only while
     * its driver is unset. An empty or unreadable asset is thrown as a checked Exception through
     * sneakyThrow.
     */
    public ArrayList<DeviceModel> loadDevices() {
        final String configFileName = "devices.bin";
        Logger.log("开始读取配置文件:%s", configFileName);
        String configFileContent = readConfigFile();// 从文件获取内容
        if (TextUtils.isEmpty(configFileContent)) {
            throw sneakyThrow(new Exception("初始化本地设备文件失败!"));
        }

        // Each section sits between 'key:' and ':key' and holds comma-separated values, and
        // position i in every section describes device i.
        String version = extractBetween(configFileContent, "version:", ":version");
        Logger.log("version=%s", version);
        String[] deviceNameArray = extractBetween(configFileContent, "deviceName:", ":deviceName").split(",");
        String[] deviceBlueToothFilterArray = extractBetween(configFileContent, "deviceFilter:", ":deviceFilter").split(
                ",");
        String[] deviceTransportTypeArray = extractBetween(configFileContent, "deviceType:", ":deviceType").split(",");
        String[] deviceInputArray = extractBetween(configFileContent, "deviceInput:", ":deviceInput").split(",");
        String[] deviceImgArray = extractBetween(configFileContent, "devicePic:", ":devicePic").split(",");
        DeviceModel deviceModel;
        // The name list sets the count, so every other section needs at least as many values or
        // indexing throws. A type that is neither bluetooth nor audio leaves operate at -1 and the
        // entry only in allDevices.
        for (int i = 0; i < deviceNameArray.length; i++) {
            deviceModel = new DeviceModel();
            deviceModel.setDeviceName(deviceNameArray[i]);
            // Each value is taken whole as a single filter, and commas cannot appear inside a
            // filter since they separate entries.
            deviceModel.setBluetoothFilters(new String[]{deviceBlueToothFilterArray[i]});
            deviceModel.setTransportType(deviceTransportTypeArray[i]);
            // Any text other than true, in any letter case, becomes false.
            deviceModel.setInputable(Boolean.parseBoolean(deviceInputArray[i]));
            deviceModel.setImage(deviceImgArray[i]);
            // "bluetooth" entries get operate 7938 and join bluetoothDevices, "audio" entries get
            // operate 7937 and join audioDevices. Every entry joins allDevices.
            if ("bluetooth".equals(deviceModel.getTransportType())) {
                deviceModel.setOperate(7938);
                bluetoothDevices.add(deviceModel);
            } else if ("audio".equals(deviceModel.getTransportType())) {
                deviceModel.setOperate(7937);
                audioDevices.add(deviceModel);
            }
            deviceModel.setOperate(deviceModel.getOperate());
            allDevices.add(deviceModel);
            Logger.log("读取设备文件内容如下:%s", "" + deviceModel.toString());
        }
        Logger.log("目录下资源读取完成", "");
        return allDevices;
    }

    private String extractBetween(String content, String prefix, String suffix) {
        String result = "";
        if (null != content && null != prefix && null != suffix) {
            // Takes the text after the first occurrence of prefix, up to the first occurrence of
            // suffix. For example, 'deviceName:A,B:deviceName' with those markers gives 'A,B'.
            result = content.substring(content.indexOf(prefix) + prefix.length(), content.indexOf(suffix));
        }
        return result;
    }

    // 从文件获取内容
    private String readConfigFile() {
        InputStream in = null;
        String result = "";
        try {
            in = context.getAssets().open("devices.bin");
            // The buffer is sized from available() and filled by one read. On an IO error the
            // result stays empty, which loadDevices turns into an exception.
            int len = in.available();
            byte[] buffer = new byte[len];
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "UTF-8");
            Logger.log("读取文件内容如下:%s", result);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so any Throwable leaves as is. The RuntimeException return
        // type is never produced; it lets callers write throw sneakyThrow(...) so the compiler
        // sees that path end.
        throw (T) thrown;
    }

}
