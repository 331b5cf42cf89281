/*
 * Finds Bluetooth devices that the support scanner's matchDevice accepts and reports each match to
 * a SwiperCallback. On API 18 and above, scan(true) turns Bluetooth on if needed, starts an LE
 * scan and posts a 30-second stop on the handler; scan(false) or that timeout stops the scan and
 * reports a null device with true. Below API 18 it registers a broadcast receiver and keeps
 * restarting classic discovery until scan(false) cancels discovery and unregisters the receiver.
 */
package com.rennemex.dsscsdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.rennemex.debug.log.Logger;
import com.rennemex.dsscsdk.controller.DeviceModel;
import com.rennemex.dsscsdk.controller.SwiperCallback;

/**
 * 蓝牙扫描组件，支持BLE和传统蓝牙
 */
public final class BluetoothScanner {
	private BluetoothAdapter adapter;
	/**
	 * Set only by the LE path; LE matches are reported only while it is true, and its negation is
	 * passed to onDeviceChanged as the second argument.
	 */
	private boolean scanning = false;// 正在扫描的标记
	private boolean filterEnabled = false;
	/**
	 * Set when enable() had to be called, so the next LE start sleeps 1500 ms before calling
	 * startLeScan.
	 */
	private boolean enableRequested = false;
	/**
	 * Refreshed only by scan(true); scan(false) acts on the value from the last start.
	 */
	private boolean bluetoothReady;
	private final int scanTimeout = 1000 * 30;// 最长扫描时间 
	private Context context;

	/**
	 * Bound to the looper of the constructing thread, which runs the timeout runnable.
	 */
	private Handler handler = new Handler(Looper.myLooper());
	private BluetoothAdapter.LeScanCallback leScanCallback = null;
	private com.rennemex.dsscsdk.support.BluetoothScanner deviceFinder;

	private SwiperCallback scanListener;

	/**
	 * 蓝牙设备扫描构造函数
	 */
	public BluetoothScanner(Context context) {
		this.context = context;
		adapter = BluetoothAdapter.getDefaultAdapter();
		deviceFinder = new com.rennemex.dsscsdk.support.BluetoothScanner();
		if (Build.VERSION.SDK_INT >= 18 && leScanCallback == null) {
			leScanCallback = new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
					// Each LE result goes through matchDevice with the current filter setting;
					// non-matches and results arriving after scanning is cleared are dropped.
					DeviceModel model = deviceFinder.matchDevice(device, filterEnabled);
					if (model != null && scanning) {
						Logger.log("Google官方，可用蓝牙，%s", device.getName() + "=" + device.getAddress());
						scanListener.onDeviceChanged(model, !scanning);
					}
				}
			};
		}
	}

	/** 设置设备匹配时是否过滤 */
	public void setFilterEnabled(boolean filterEnabled) {
		this.filterEnabled = filterEnabled;
	}

	/**
	 * 扫描设备 [BLE和SPP共用]
	 * 
	 * @param start true开始扫描/false停止扫描
	 * @param scanListener 扫描回调接口
	 */
	public void scan(final boolean start, SwiperCallback scanListener) {
		// A null listener keeps the one from an earlier call, so a stop call may pass null.
		if (scanListener != null) {
			this.scanListener = scanListener;
		}
		if (start) {
			bluetoothReady = ensureBluetoothEnabled();// 保证蓝牙是开着的
		}
		if (Build.VERSION.SDK_INT >= 18) {
			// For example, a start with Bluetooth ready and no scan running begins the LE scan,
			// sets scanning, posts the timeout and returns; a second start while scanning falls
			// through to onScanUnavailable.
			if (start && bluetoothReady) {
				if (enableRequested) {
					enableRequested = false;
					SystemClock.sleep(1500);
				}
				adapter.startLeScan(leScanCallback);// 启动BLE手机扫描
				if (!scanning && adapter.isEnabled()) {
					scanning = start;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (start) {
								Toast.makeText(context, "蓝牙扫描结束!", Toast.LENGTH_SHORT).show();
								scanning = false;
								BluetoothScanner.this.scanListener.onDeviceChanged(null, !scanning);
								deviceFinder.clearSeen();
								adapter.stopLeScan(leScanCallback);
							}
						}
					}, scanTimeout);// 未发现设备结束
					return;
				}
			} else if (bluetoothReady) {
				stopScan();
				return;
			}
			// Reached when Bluetooth could not be enabled, when an LE start finds a scan already
			// running or the adapter still off, or on a stop with Bluetooth not ready.
			this.scanListener.onScanUnavailable();
		} else if (start) {
			startClassicDiscovery();// 启动传统Classic手机扫描
		} else {
			deviceFinder.clearSeen();
			adapter.cancelDiscovery();
			unregisterClassicReceiver();
		}
	}

	/** 确保蓝牙开启 */
	public boolean ensureBluetoothEnabled() {
		if (adapter != null && !adapter.isEnabled()) {
			enableRequested = true;
			// enable only begins turning the adapter on; its boolean says whether that request was
			// accepted.
			return adapter.enable();
		} else if (adapter == null) {
			Toast.makeText(context, "很遗憾，您的手机不支持蓝牙！", Toast.LENGTH_SHORT).show();
		} else if (adapter != null && adapter.isEnabled()) {
			return true;
		}
		return false;
	}

	private void stopScan() {
		// Removing all handler callbacks drops the pending 30-second timeout so it can't report a
		// second end later.
		handler.removeCallbacksAndMessages(null);
		scanning = false;
		deviceFinder.clearSeen();
		adapter.stopLeScan(leScanCallback);
		scanListener.onDeviceChanged(null, !scanning);
	}

	// ================================================
	/*************** Classic BT ***************/
	// ================================================
	private void startClassicDiscovery() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(receiver, filter);
		adapter.startDiscovery();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				DeviceModel model = deviceFinder.matchDevice(device, filterEnabled);
				if (model != null) {
					Logger.log("传统方式，可用蓝牙，%s", device.getName() + "=" + device.getAddress());
					scanListener.onDeviceChanged(model, false);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				// scanning stays false on the classic path, so discovery restarts after every
				// finished round until unregisterClassicReceiver removes this receiver.
				if (!scanning) {
					if (adapter != null) {
						adapter.startDiscovery();
					}
				}
			}
		}
	};

	private void unregisterClassicReceiver() {
		try {
			if (context != null && receiver != null) {
				// Unregistering a receiver that was never registered throws
				// IllegalArgumentException, caught below, so a stop without a prior start only
				// prints a stack trace.
				context.unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
