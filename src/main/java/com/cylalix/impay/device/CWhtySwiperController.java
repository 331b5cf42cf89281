/*
 * Drives an external Bluetooth card reader and slip printer through AndroidDeviceApi: every device
 * exchange is a raw command byte array sent with transCommand, and each reply is judged by its two
 * trailing status bytes, with 90 00 meaning success. The constructor initialises the driver,
 * connectBluetoothDevice connects and reads capability bits, setAmount stores the amount, and
 * startCSwiper runs one of two card-reading flows chosen by deviceType. Each flow gathers KSN and
 * CSN, sends a read-card command, requests a MAC and, in one flow, a PIN, and reports through
 * CWhtySwiperStateChangedListener. The print methods build TLV hex strings or monochrome images
 * and send them in flagged segments. The amount, the connection flag and the capability flags are
 * instance state shared across these calls.
 */
package com.cylalix.impay.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jf.template.model.SalesSlipModel;
import com.cylalix.adiplugins.ADIPlugin;
import com.cylalix.bluetooth.manage.util.BlueToothConfig;
import com.cylalix.bluetooth.manage.util.BlueToothUtil;
import com.cylalix.bluetoothsdk.util.Utils;
import com.cylalix.device.inter.AndroidDeviceApi;
import com.cylalix.util.image.ImageParser;
import com.cylalix.util.image.ImageUtilFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 连接外置蓝牙读卡器
 */
public class CWhtySwiperController {

	private static String logTag = "CWhtySwiperControllerImpl";

	private Context context;
	/**
	 * Driver handle created once in the constructor; every device exchange in this class goes
	 * through its transCommand, and stopCSwiper and disconnectDevice use its cancel and
	 * disConnect.
	 */
	private AndroidDeviceApi<Boolean, Context, Object> deviceApi;
	/**
	 * Result of the last initDevice call; it stays false when init threw.
	 */
	private boolean driverInited = false;
	/**
	 * Set by the last connect attempt and cleared only by a successful disconnectDevice;
	 * connectBluetoothDevice returns it, but isConnected checks BlueToothUtil.ACL_BT_CONN_STATE
	 * instead of this flag.
	 */
	private boolean btConnected = false;
	/**
	 * Amount as a digit string of at most 12 characters, kept by setAmount; each read flow
	 * left-pads it to 12 characters, packs it into 6 bytes and then resets it to "0", so every
	 * transaction needs its own setAmount call.
	 */
	private String amount = "0";// 金额编码
	private CWhtySwiperStateChangedListener listener;
	/**
	 * Recomputed on every successful connect from bit index 6 of the capability string; when true,
	 * readCard sets byte 3 of the read-card command to 0x07.
	 */
	private boolean nonContactEnabled = false;// 是否支持非接
	private boolean printEnabled = false;// 是否支持打印
	
	/**
	 * Static and never assigned here, so it stays 1 and both read flows draw three independent
	 * random strings for data, MAC and PIN; any other value would make all three share one random
	 * string.
	 */
	private static int cardReadMode=1;
	private int deviceType;//0x01:readCard流程;0x02:Smbt读卡器流程
	
	/**
	 * 构造函数，调用SDK(蓝牙)初始化工作
	 * 
	 * @param context
	 * @param listener
	 * @param deviceType
	 */
	public CWhtySwiperController(Context context,
			CWhtySwiperStateChangedListener listener,int deviceType) {
		super();
		this.context = context;
		this.listener = listener;
		this.deviceType=deviceType;
		// The API object must exist before initDevice calls its init; an init failure is only
		// printed, so construction succeeds even when the driver did not start.
		this.deviceApi = new AndroidDeviceApi<Boolean, Context, Object>();
		initDevice("BlueToothDevice");
	}

	private boolean initDevice(String type) {
		try {
			Log.d(logTag, "initDevice type=" + type);
			// The constructor passes "BlueToothDevice", so this branch is the one taken on
			// construction.
			if ("BlueToothDevice".equals(type)) {
				driverInited = this.deviceApi.init(this.context, new Object[] {
						"BlueToothDevice", null, null, 0, 0 });
				Log.d(logTag, "driverInitFlag" + driverInited);
			} else {
				driverInited = this.deviceApi.init(this.context, new Object[] {
						"BlueToothDevice", "1" });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return driverInited;
	}

	/**
	 * Reports the static BlueToothUtil.ACL_BT_CONN_STATE flag, not this object's btConnected
	 * field; readCard, readSmbtCard, disconnectDevice and the segmenting printSalesSlip all gate
	 * on it.
	 */
	private boolean isConnected() {
		return BlueToothUtil.ACL_BT_CONN_STATE;
	}

	/**
	 * 开始刷卡
	 */
	public void startCSwiper(int arg0, byte[] traceNoBytes, byte[] appendDatas,
			int pinKeyTime) {
		Log.d(logTag, "call startCSwiper...");
		// The wait callback fires before the parameters are checked, so an invalid trace number
		// still produces onWaitingForCardSwipe followed by onError(-1).
		listener.onWaitingForCardSwipe();
		String traceNoStr = GPMethods.bytesToHexString(traceNoBytes);
		String appendDataStr = GPMethods.bytesToHexString(appendDatas);
		Log.d(logTag, "+++traceNoStr=" + traceNoStr + ", appendDataStr=" + appendDataStr);
		// Both read flows and getPin take traceNo.substring(0, 6); three bytes give six hex
		// characters, so shorter input is rejected here before any device command.
		if (traceNoBytes.length < 3) {
			listener.onError(-1, "invaild params. traceNo.length="
					+ traceNoBytes.length);
			return;
		}
		// deviceType 0x01 selects readCard and 0x02 readSmbtCard; any other value leaves the
		// listener with only the wait callback.
		if(deviceType==0x01){
			readCard(traceNoStr, appendDataStr, pinKeyTime);
		}if(deviceType==0x02){
			readSmbtCard(traceNoStr, appendDataStr, pinKeyTime);
		}
		
	}

	/**
	 * 停止刷卡
	 */
	public void stopCSwiper() {
		Log.d(logTag, "stopCSwiper called");
		// Only asks the driver to cancel; how a pending transCommand then returns is up to the
		// driver, and readCard treats a reply under two bytes, getPin a -3 return, as a cancel.
		this.deviceApi.cancel();
	}

	/**
	 * 获得设备标识
	 * 
	 * @return 终端标识信息
	 */
	public String getTUSN() {
		String result = null;
		// Uses the ksn entry of getDeviceKSNInfo, not getDeviceIdentifyInfo; that map holds ksn
		// only when the assembled string has at least 16 characters, so null comes back on no
		// reply or a short KSN.
		HashMap<String, String> map = this.getDeviceKSNInfo();
		if (map != null) {
			result = map.get("ksn");
		}
		return result;
	}

	/**
	 * 获取设备标识信息(ksn、随机因子、密文)
	 * 
	 * @return 设备标识信息，失败时返回null
	 */
	public HashMap<String, String> getDeviceIdentifyInfo() {
		// F0 6C with an empty body; the reply is copied into a 300-byte buffer and only the
		// returned length of it is used.
		byte[] command = { (byte) 0xF0, (byte) 0x6C, 0x00, 0x00, 0x00 };
		byte[] deviceKSNBack = new byte[300];
		HashMap<String, String> hashMap = new HashMap<String, String>();
		int nDeviceKSNBackLen = this.deviceApi.transCommand(command,
				command.length, deviceKSNBack, 3000);
		// No reply, or a reply not ending in 90 00, yields null rather than an empty map.
		if (nDeviceKSNBackLen > 0) {
			byte[] deviceKSNBackRes = new byte[nDeviceKSNBackLen];
			System.arraycopy(deviceKSNBack, 0, deviceKSNBackRes, 0,
					nDeviceKSNBackLen);
			if (deviceKSNBackRes[deviceKSNBackRes.length - 2] == (byte) 0x90
					&& deviceKSNBackRes[deviceKSNBackRes.length - 1] == (byte) 0x00) {
				// 成功读取反馈
				String recvHexString = Utils.bytesToHexString(deviceKSNBackRes,
						deviceKSNBackRes.length - 2);
				// The status word was already cut off by passing length minus 2 to
				// bytesToHexString; items are then read by position, so the first three items
				// become ksn, factor and cipher in the order the device sends them.
				TlvParser tlvParser = new TlvParser(new String[] { "01", "02", "03" });
				TlvItem[] itemLists = tlvParser.parse(GPMethods.str2bytes(recvHexString));
				String ksn = GPMethods.bytesToHexString(itemLists[0].getValue());
				Logger.log("d", logTag, "device ksn is " + ksn);
				String random = GPMethods.bytesToHexString(itemLists[1].getValue());
				String cipher = GPMethods.bytesToHexString(itemLists[2].getValue());
				hashMap.put("ksn", ksn);
				hashMap.put("factor", random);
				hashMap.put("cipher", cipher);
				return hashMap;
			}
		}
		return null;
	}

	/**
	 * 获得设备标识密文
	 * 
	 * @return 返回密文值
	 */
	public String getTUSNClipherText() {
		String result = null;

		// Sends a fresh F0 6C exchange on each call and returns null when it fails; the ciphertext
		// is not cached.
		HashMap<String, String> map = this.getDeviceIdentifyInfo();
		if (map != null) {
			result = map.get("cipher");
		}
		return result;
	}

	/**
	 * 判断外接设备是否连接
	 * 
	 * @return 外接设备 true已连接 false未连接
	 */
	public boolean isDevicePresent() {
		Log.d(logTag, "call isDevicePresent...");
		return this.isConnected();
	}

	/**
	 * 连接蓝牙设备
	 * 
	 * @param type
	 *            未使用
	 * @param macAddress
	 *            蓝牙mac地址
	 * @return 连接结果 true已连接 false未连接
	 */
	public boolean connectBluetoothDevice(int type, String macAddress) {
		// Null or blank addresses return false before any listener callback.
		if (macAddress == null || macAddress.trim().length() <= 0) {
			return false;
		}
		try {
			// onBluetoothBounding fires before the address is checked; exceptions below, such as
			// getRemoteDevice rejecting a malformed address, are caught and reported as
			// onDetectNoBlueTooth.
			listener.onBluetoothBounding();
			if (BlueToothConfig.mBluetoothAdapter.getRemoteDevice(macAddress) != null) {
				if (this.deviceApi == null) {
					Log.e(logTag, "SDK未初始化");
					return false;
				}
				// Connection is delegated to ADIPlugin with the driver handle; its result becomes
				// btConnected and the method's return value.
				this.btConnected = ADIPlugin.connectBTDevice(deviceApi, macAddress, this.context);
				if (this.btConnected) {
					listener.onBluetoothBounded();
					// Capability query runs right after connecting; getDeviceInfo returns null on
					// any failure, and then both capability checks below are skipped.
					HashMap<String, String> deviceInfo = getDeviceInfo();
					// nonContactEnabled is reset on each successful connect; printEnabled is only ever set
					// to true. nonContact changes P2 in readCard, while isPrint is only logged.
					nonContactEnabled=false;
					if(deviceInfo!=null&&deviceInfo.get("nonContact")!=null&&"1".equals(deviceInfo.get("nonContact"))){
						nonContactEnabled=true;
					}
					if(deviceInfo!=null&&deviceInfo.get("isPrint")!=null&&"1".equals(deviceInfo.get("isPrint"))){
						printEnabled=true;
					}
					Log.d(logTag, "isNonContact=" + nonContactEnabled+"  isPrint="+printEnabled);
				} else {
					listener.onDetectNoBlueTooth();
				}
				Log.d("connectBluetoothDevice", "connectFlag=" + this.btConnected);
			} else {
				listener.onDetectNoBlueTooth();
				return false;
			}
		} catch (Exception e) {
			listener.onDetectNoBlueTooth();
			e.printStackTrace();
		}
		// When an exception is caught before ADIPlugin returns, btConnected keeps its earlier
		// value and that value is returned.
		return this.btConnected;
	}

	/**
	 * 断开蓝牙设备
	 */
	public void disconnectBT() {
		// A missing device is only logged here; disconnectDevice repeats the same check and
		// returns false without calling the driver.
		if (!this.isConnected()) {
			Log.d(logTag, "未检测到设备");
		}
		try {
			this.disconnectDevice();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取IC卡读卡器ksn
	 * 
	 * @return 返回获得的ksn值
	 */
	public String getCSwiperKsn() {
		// Queries the device on every call and passes the result, possibly "", to
		// onGetKsnCompleted before returning it.
		String ksn = this.getKsn();
		listener.onGetKsnCompleted(ksn);
		return ksn;
	}

	/**
	 * 获取IC卡读卡器CSN
	 * 
	 * @return 返回csn的结果
	 */
	public String getCSwiperCsn() {
		String result = "";
		try {
			byte[] csnBackdata = new byte[300];
			// F0 B0 with no body; a reply longer than two bytes has its last two bytes cut and the
			// rest returned as hex, without testing them for 90 00, while two bytes or fewer leave
			// the result "".
			byte[] getCsnData = { (byte) 0xF0, (byte) 0xB0, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
			int nDeviceCSNBackLen = this.deviceApi.transCommand(getCsnData,
					getCsnData.length, csnBackdata, 3000);
			if (nDeviceCSNBackLen > 2) {
				byte[] tempCsn = new byte[nDeviceCSNBackLen- 2];
				System.arraycopy(csnBackdata, 0, tempCsn, 0, tempCsn.length);
				result = GPMethods.bytesToHexString(tempCsn);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * 确认交易
	 * 
	 * @return true为成功 false为失败
	 */
	public boolean confirmTransaction() {
		boolean result = false;
		byte[] transactionBack = null;
		try {
			// F0 D4 with no body; both read flows send it after MAC failures, unsupported cards
			// and caught exceptions, and readSmbtCard also after a decoded card.
			byte[] transactionData = { (byte) 0xF0, (byte) 0xD4, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
			byte[] transactionBackData = new byte[300];
			int nTransactionBackLen = this.deviceApi.transCommand(
					transactionData, transactionData.length,
					transactionBackData, 3000);
			// Replies shorter than two bytes leave transactionBack null, so the status test below
			// is skipped and false is returned.
			if (nTransactionBackLen >= 2) {
				transactionBack = new byte[nTransactionBackLen];
				System.arraycopy(transactionBackData, 0, transactionBack, 0,
						transactionBack.length);
			}
			if (transactionBack != null
					&& transactionBack[transactionBack.length - 2] == (byte) 0x90
					&& transactionBack[transactionBack.length - 1] == (byte) 0x00) {
				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 设置交易金额，长度超过12时忽略
	 * 
	 * @param amount
	 *            金额
	 * @param amountDescribe
	 * @param currencyCode
	 * @param transactionType
	 */
	public void setAmount(String amount, String amountDescribe,
			String currencyCode, int transactionType) {
		Log.d(logTag, "设置金额 amount=" + amount + ", amountDescribe="
				+ amountDescribe + ", currencyCode=" + currencyCode
				+ ", transactionType=" + transactionType);
		// Longer values are logged and ignored, keeping the previous amount; the string is later
		// packed as hex digit pairs, so it must hold only characters GPMethods.str2bytes accepts.
		if (amount.length() > 12) {
			Log.e(logTag, "amount error length=" + amount.length());
		} else {
			this.amount = amount;
		}
	}

	/**
	 * IC卡联机处理结果
	 * 
	 * @param tlv
	 */
	public void sendOnlineProcessResult(String tlv) {
		// Only logs the TLV; nothing is sent to the card or device.
		Log.d(logTag, "写入IC卡 tlv=" + tlv);
	}

	public void restartCSwiper() {
	}
	


	//------------------------------------------------------------------------------------------
	// private
	//------------------------------------------------------------------------------------------



	private boolean disconnectDevice() {
		// The driver disconnect is attempted only while the ACL flag says connected, and
		// btConnected is cleared only when disConnect reports success.
		if (!this.isConnected()) {
			Log.d(logTag, "未检测到设备");
			return false;
		}
		boolean result = false;
		try {
			result = this.deviceApi.disConnect();
			if (result) {
				Log.d(logTag, "断开成功");
				this.btConnected = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends FE 01 01 0A 00 and spells out the first TLV value as a bit string; returns null on no
	 * reply, a non-9000 status, an empty first item or any exception.
	 */
	private HashMap getDeviceInfo(){
		HashMap hashMap = new HashMap();
		try {
			byte[] command = GPMethods.str2bytes("FE01010A00");
			byte[] deviceKSNBack = new byte[300];
			int nDeviceKSNBackLen = deviceApi.transCommand(command, command.length, deviceKSNBack, 3000);
			if (nDeviceKSNBackLen > 0) {
				byte[] deviceKSNBackRes = new byte[nDeviceKSNBackLen];
				System.arraycopy(deviceKSNBack, 0, deviceKSNBackRes, 0, nDeviceKSNBackLen);
				if (deviceKSNBackRes[deviceKSNBackRes.length - 2] == (byte) 0x90
						&& deviceKSNBackRes[deviceKSNBackRes.length - 1] == (byte) 0x00) {
					// 成功读取反馈
					byte[] data = new byte[deviceKSNBackRes.length - 2];
					System.arraycopy(deviceKSNBackRes, 0, data, 0, data.length);						
					// The parser is built with one-byte tags 01 to 0A, but only the first item it
					// returns is used.
					TlvParser tlvParser = new TlvParser(new byte[]{0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08,0x09,0x0A});
					TlvItem[] items=tlvParser.parse(data);
					if(items!=null&&items.length!=0&&items[0].getValue()!=null&&items[0].getValue().length>0){
						// Round-trips the first value through hex to get a byte array with the
						// same contents, which bytes2BinaryStr then writes out bit by bit, most
						// significant bit first.
						byte[] binaryStr = GPMethods.str2bytes(Utils.bytesToHexString(items[0].getValue(),items[0].getValue().length));
						String binary=bytes2BinaryStr(binaryStr);
						Log.d(logTag, "deviceInfo result = " + binary);
						// 按位读取设备能力
						String isICCard = String.valueOf(binary.charAt(7));
						String isNonContact = String.valueOf(binary.charAt(6));
						String isMagneticCard = String.valueOf(binary.charAt(5));
						String isAudio = String.valueOf(binary.charAt(1));
						String isBlueTooth = String.valueOf(binary.charAt(0));
						String isUSB = String.valueOf(binary.charAt(2));
						String isKeyboard = String.valueOf(binary.charAt(15));
						String isLcd = String.valueOf(binary.charAt(13));
						String isBuzzer = String.valueOf(binary.charAt(12));
						String isPrint = String.valueOf(binary.charAt(11));
						hashMap.put("ICCard", isICCard);
						hashMap.put("nonContact", isNonContact);
						hashMap.put("magneticCard", isMagneticCard);
						hashMap.put("audioDevice", isAudio);
						hashMap.put("btDevice", isBlueTooth);
						hashMap.put("usbDevice", isUSB);
						hashMap.put("isKeyboard", isKeyboard);
						hashMap.put("isLcd", isLcd);
						hashMap.put("isBuzzer", isBuzzer);
						hashMap.put("isPrint", isPrint);
						return hashMap;
					}
				}						
			}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
	}
	
	private String bytes2BinaryStr(byte[] bArr) {
		String[] nibbles = new String[] { "0000", "0001", "0010", "0011",
				"0100", "0101", "0110", "0111", "1000", "1001", "1010", "1011",
				"1100", "1101", "1110", "1111" };
		String result = ""; // 存储结果的变量
		// Example: 0xA5 gives "1010" from the high nibble and "0101" from the low one, so
		// "10100101"; masking before the shift keeps a negative byte such as 0xA5 (-91) within 0
		// to 15 as an index.
		for (int i = 0; i < bArr.length; i++) {
			byte item = bArr[i]; // 每个字节占两个16进制位　（一个字节八个二进制位）
			result += nibbles[(item & 0xF0) >> 4]; // 二进制与1111 0000进行与运算，得到高四位值，然后右移四位。
			result += nibbles[item & 0x0F]; // 二进制与0000 1111 进行与运算，得到低四位值。
		}
		return result;
	}
	
	/**
	 * Example: "1200" pads to "000000001200" and packs as 00 00 00 00 12 00; the read flows copy
	 * exactly 6 bytes, so a 12-character amount fills the field.
	 */
	private byte[] getAmountBytes(String amount) {
		byte[] amountBytes = null;
		if (amount != null) {
			amountBytes = GPMethods.str2bytes(paddingLeft(amount));
		}
		return amountBytes;
	}

	// 左补"0"至12的整数倍长度
	private static String paddingLeft(String str) {
		// A length already a multiple of 12 gives padLen 12 and is left unchanged; "123" gains 9
		// zeros, and a 13-character string gains 11 to reach 24.
		int padLen = 12 - str.length() % 12;
		if (padLen != 12) {
			String padding = "";
			for (int i = 0; i < padLen; i++) {
				padding = padding + "0";
			}
			str = padding + str;
		}
		return str;
	}

	// 右补空格至8的整数倍长度
	private String paddingRight(String str) {
		// Used to widen the version text to 8 characters: "V3.0" has 4, so padLen is 4 and four
		// spaces are appended.
		int padLen = 8 - str.length() % 8;
		if (padLen != 8) {
			String padding = "";
			for (int i = 0; i < padLen; i++) {
				padding = padding + " ";
			}
			str = str + padding;
		}
		return str;
	}

	// 左补"0"至3的整数倍长度
	private String paddingLeft2(String str) {
		// Same scheme with a step of 3: "7" becomes "007" and "1234" becomes "001234".
		int padLen = 3 - str.length() % 3;
		if (padLen != 3) {
			String padding = "";
			for (int i = 0; i < padLen; i++) {
				padding = padding + "0";
			}
			str = padding + str;
		}
		return str;
	}
	
	/**
	 * Reader flow for deviceType 0x01: fetches KSN and CSN, sends one F0 98 read-card command
	 * holding amount, time, PIN timeout and random data, then branches on the reply's status word
	 * and first byte into magnetic, IC or contactless handling.
	 */
	private void readCard(String traceNo, String ext, int pinKeyTime) {
		if (!this.isConnected()) {
			Log.d(logTag, "未连接设备");
			listener.onError(-2, "no device connected.");
			return;
		}
		// KSN and CSN are fetched before the read command and reused in every MAC input and in the
		// ksn + csn value passed to onDecodeCompleted.
		String ksn = this.getKsn();
		String csn = this.getCSwiperCsn();
		byte[] checkCardDataBack = new byte[512];
		try {
			// 27 bytes: five header bytes with length 0x16 (22), then 22 data bytes filled below
			// as amount at 5 to 10, date and time at 11 to 16, PIN timeout at 18 and random data
			// from 19; byte 17 stays 0.
			byte[] checkCardData = {(byte) 0xF0, (byte) 0x98, (byte) 0x00, (byte) 0x00, (byte) 0x16, (byte) 0x00,
					(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
			if (nonContactEnabled) {				
				checkCardData[3] = 0x07;
			}
			// Zero selects the default 0x3C (60); other values are cut to one byte, so 300 becomes
			// 0x2C.
			if(pinKeyTime==0){
				checkCardData[18]=0x3c;
			}else{
				checkCardData[18]=(byte)pinKeyTime;
			}
			byte[] amountBytes = this.getAmountBytes(amount);
			System.arraycopy(amountBytes, 0, checkCardData, 5, 6);// 金额编码
			// Cleared right after use so a later read does not reuse this amount without another
			// setAmount call.
			amount = "0";
			// 交易日期和时间 YYMMDDHHMISS
			Date date=new Date();
			// Twelve decimal digits yyMMddHHmmss pack into six bytes at offsets 11 to 16; the
			// device's default time zone applies.
			SimpleDateFormat format=new SimpleDateFormat("yyMMddHHmmss");
			String dateStr=format.format(date);
			byte[] dateBytes = GPMethods.str2bytes(dateStr);
			Log.e(logTag, GPMethods.bytesToHexString(dateBytes));
			System.arraycopy(dateBytes, 0, checkCardData, 11, 6);
			// 生成随机数
			String random = "";
			String randomMac = "";
			String randomPin = "";
			// random goes into the read command and is appended to the MAC data and to ic55;
			// randomMac goes into the MAC request and the returned mac; randomPin goes into the
			// PIN request.
			if (cardReadMode == 1) {
				random = GPMethods.getRandomStr(4);
				randomMac = GPMethods.getRandomStr(4);
				randomPin = GPMethods.getRandomStr(4);
			} else {
				random = GPMethods.getRandomStr(4);
				randomMac = random;
				randomPin = random;
			}
			// Each block is the random string, FF and the first six characters of traceNo;
			// randomData fills the read command from offset 19 and randomMacData leads the MAC
			// command body.
			byte[] randomData = GPMethods.str2bytes(random + "FF" + traceNo.substring(0, 6));
			byte[] randomMacData = GPMethods.str2bytes(randomMac + "FF" + traceNo.substring(0, 6));
			System.arraycopy(randomData, 0, checkCardData, 19, randomData.length);
			int nCheckCardBackDataLen = this.deviceApi.transCommand(checkCardData, checkCardData.length, checkCardDataBack,
							3000);				
			// Fewer than two reply bytes cannot carry a status word, and this is reported as a
			// cancel.
			if (nCheckCardBackDataLen < 2) {
				Log.w(logTag, "stop readcard back ret=" + nCheckCardBackDataLen);
				listener.onTradeCancel();
				return;
			} else if (checkCardDataBack[nCheckCardBackDataLen - 2] == (byte) 0x80
					&& checkCardDataBack[nCheckCardBackDataLen - 1] == (byte) 0x27) {
				// 读卡超时
				Log.w(logTag, "read card timeout 8027.");
				listener.onTimeout();
				return;
			} else if (checkCardDataBack[nCheckCardBackDataLen - 2] == (byte) 0x80
					&& checkCardDataBack[nCheckCardBackDataLen - 1] == (byte) 0x05) {
				// 操作取消
				Log.w(logTag, "read card cancel.");
				listener.onTradeCancel();
				return;
			} else if (checkCardDataBack[nCheckCardBackDataLen - 2] == (byte) 0x80
					&& checkCardDataBack[nCheckCardBackDataLen - 1] == (byte) 0x04) {
				// 设备响应失败
				Log.w(logTag, "read card timeout 8004.");
				listener.onTimeout();
				return;
			} else if (checkCardDataBack[nCheckCardBackDataLen - 2] == (byte) 0x90
					&& checkCardDataBack[nCheckCardBackDataLen - 1] == (byte) 0x00) {
				// A bare 90 00 without card data is reported as unsupported, and F0 D4 is sent.
				if (nCheckCardBackDataLen == 2) {
					Log.d(logTag, "9000");
					listener.onError(-3, "card not support.");
					this.confirmTransaction();
					return;
				}
				byte[] checkCardInfoBack = null;
				// Drops the leading card-kind byte and the two trailing status bytes; a 40-byte
				// reply yields 37 bytes copied from index 1.
				checkCardInfoBack = new byte[nCheckCardBackDataLen - 3];
				System.arraycopy(checkCardDataBack, 1, checkCardInfoBack, 0,
						nCheckCardBackDataLen - 3);
				// First byte 0x00 marks a magnetic card, 0x01 an IC card and 0x02 a contactless
				// card.
				if (checkCardDataBack[0] == (byte) 0x00) {
					// 磁条卡
					String accountNo = "";
					String encTrack2Ex = "";
					String encTrack3Ex = "";
					String expiryDate = "";
					String cardType = null;
					if (checkCardDataBack[0] == (byte) 0x00)
						cardType = "0";
					String serviceId = "100101";// 磁条卡
					// Four items give card number, track 2, expiry and service code; five add
					// track 3 before expiry. Fewer than four are only logged, and the flow
					// continues with empty strings.
					TlvParser parser = new TlvParser(new byte[] { 0x01, 0x02,
							0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A });
					TlvItem[] itemLists = parser.parse(checkCardInfoBack);
					if (itemLists == null || itemLists.length < 4) {
						Log.d(logTag, "readCard返回信息不全！");
					} else {
						if (itemLists.length == 4) {
							if(itemLists[0].getValue()!=null&&itemLists[0].getValue().length>0){
								String cardNumber=Utils.bytesToHexString(itemLists[0].getValue(),itemLists[0].getValue().length);
								// A lowercase f after the first character removes only the final
								// character, trimming the pad nibble of an odd-length number; a
								// 19-digit number held as 20 hex characters ending in f loses that
								// f.
								if(cardNumber.indexOf("f")>0){
									cardNumber=cardNumber.substring(0,cardNumber.length()-1);
								}
								accountNo = cardNumber;
							}
							if(itemLists[1].getValue()!=null&&itemLists[1].getValue().length>0){
								encTrack2Ex =Utils.bytesToHexString(itemLists[1].getValue(), itemLists[1].getValue().length);
							}
							if(itemLists[2].getValue()!=null&&itemLists[2].getValue().length>0){
								expiryDate=Utils.bytesToHexString(itemLists[2].getValue(),itemLists[2].getValue().length);
							}
							if(itemLists[3].getValue()!=null&&itemLists[3].getValue().length>0){
								String serviceCodeInfo=Utils.bytesToHexString(itemLists[3].getValue(), itemLists[3].getValue().length);
								Log.d(logTag, "readCard serviceCode:" + serviceCodeInfo);
							}
						}else if(itemLists.length == 5){
							if(itemLists[0].getValue()!=null&&itemLists[0].getValue().length>0){
								String cardNumber=Utils.bytesToHexString(itemLists[0].getValue(),itemLists[0].getValue().length);
								if(cardNumber.indexOf("f")>0){
									cardNumber=cardNumber.substring(0,cardNumber.length()-1);
								}
								accountNo = cardNumber;
							}
							if(itemLists[1].getValue()!=null&&itemLists[1].getValue().length>0){
								encTrack2Ex =Utils.bytesToHexString(itemLists[1].getValue(), itemLists[1].getValue().length);
							}
							if(itemLists[2].getValue()!=null&&itemLists[2].getValue().length>0){
								encTrack3Ex =Utils.bytesToHexString(itemLists[2].getValue(), itemLists[2].getValue().length);
							}
							if(itemLists[3].getValue()!=null&&itemLists[3].getValue().length>0){
								expiryDate=Utils.bytesToHexString(itemLists[3].getValue(),itemLists[3].getValue().length);
							}
							if(itemLists[4].getValue()!=null&&itemLists[4].getValue().length>0){
								String serviceCodeInfo=Utils.bytesToHexString(itemLists[4].getValue(), itemLists[4].getValue().length);
								Log.d(logTag, "readCard serviceCode:" + serviceCodeInfo);
							}
						}
					}
					// MAC input for magnetic cards: encrypted tracks 2 and 3, the read random,
					// KSN, CSN and the caller's appended data, all as hex.
					String data = encTrack2Ex + encTrack3Ex + random + ksn + csn
							+ ext;
					// For magnetic cards the PIN is requested before the MAC; the IC and
					// contactless branches request the MAC first.
					String pin = getPin(traceNo, randomPin, pinKeyTime);
					// randomMac follows the 8 MAC digits. A failed getMac ends the read with an
					// error.
					String macValue = getMac(randomMacData, data);
					if (macValue == null) {
						listener.onError(-3, "mac failed.");
						this.confirmTransaction();
						return;
					}
					String mac = macValue + randomMac;
					// Only an empty PIN string counts as cancel; track lengths are reported in
					// bytes by halving the hex lengths, so a 48-character encTrack2Ex gives 24.
					if (pin != null && pin.length() == 0) {
						listener.onTradeCancel();
					} else {
						listener.onDecodeCompleted("保留，暂时不用", ksn + csn,
								encTrack2Ex + encTrack3Ex, 0,
								encTrack2Ex.length() / 2,
								encTrack3Ex.length() / 2, random, accountNo,
								expiryDate, "", cardType, mac, "", false, pin,
								serviceId);
					}
				} else if (checkCardDataBack[0] == 0x01) {
					// onDetectIcc fires before the chip data is decoded, so it also precedes a
					// possible onDecodeError.
					listener.onDetectIcc();
					// IC卡
					String cardSeqNum = "";
					String accountNo = "";
					String ic55 = "";
					String encTrack2Ex = null;
					String expiryDate = "0000";
					String cardType = "1";
					String serviceId = "100102";// IC卡
					// The decoder takes tags 01 to 0C; exactly five items are read as card
					// sequence number, card number, field 55 data, track 2 and expiry, while more
					// than five leave every field at its default.
					TlvDecoder tlvDecoder = new TlvDecoder(new byte[] { 0x01,
							0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09,
							0x0A, 0x0B, 0x0C });
					TlvItem[] itemLists = tlvDecoder.decode(checkCardInfoBack);
					// The IC path, like the contactless path below, ends with onDecodeError(103)
					// when fewer than 5 items come back.
					if (itemLists == null || itemLists.length < 5) {
						Log.d(logTag, "readCard ic返回信息不全！");
						listener.onDecodeError(103);
						return;
					} else {
						if (itemLists.length == 5) {
							if(itemLists[0].getValue()!=null&&itemLists[0].getValue().length>0){
								String cardSeqNumTemp=Utils.bytesToHexString(itemLists[0].getValue(),itemLists[0].getValue().length);
								cardSeqNum=cardSeqNumTemp;
								Log.d(logTag, "readCard ic cardSeqNum:" + cardSeqNum);
							}
							if(itemLists[1].getValue()!=null&&itemLists[1].getValue().length>0){
								String cardNumber=Utils.bytesToHexString(itemLists[1].getValue(),itemLists[1].getValue().length);
								if(cardNumber.indexOf("f")>0){
									cardNumber=cardNumber.substring(0,cardNumber.length()-1);
								}
								accountNo = cardNumber;
							}
							if(itemLists[2].getValue()!=null&&itemLists[2].getValue().length>0){
								String icDataTemp=Utils.bytesToHexString(itemLists[2].getValue(),itemLists[2].getValue().length);
								// ic55 is the chip data hex with the read random appended.
								ic55=icDataTemp+random;
							}
							if(itemLists[3].getValue()!=null&&itemLists[3].getValue().length>0){
								encTrack2Ex =Utils.bytesToHexString(itemLists[3].getValue(), itemLists[3].getValue().length);
							}
							if(itemLists[4].getValue()!=null&&itemLists[4].getValue().length>0){
								String expiryDateTemp=Utils.bytesToHexString(itemLists[4].getValue(), itemLists[4].getValue().length);
								// Only the first four hex digits, the first two bytes, of the
								// expiry item are kept.
								expiryDate=expiryDateTemp.substring(0, 4);
							}
						}
					}
					// The IC MAC input leaves out track 3: track 2, random, KSN, CSN and appended
					// data.
					String macValue = getMac(randomMacData, encTrack2Ex + random
							+ ksn + csn + ext);
					if (macValue == null) {
						listener.onError(-3, "mac failed.");
						this.confirmTransaction();
						return;
					}
					String mac = macValue + randomMac;
					String pin = getPin(traceNo, randomPin, pinKeyTime);
					if (pin != null && pin.length() == 0) {
						listener.onTradeCancel();
					} else {
						listener.onDecodeCompleted("保留，暂时不用", ksn + csn,
								encTrack2Ex, 0, encTrack2Ex.length() / 2, 0,
								random, accountNo, expiryDate, "", cardType,
								mac, ic55, true, pin, serviceId);
					}
				} else if (checkCardDataBack[0] == 0x02) {
					// Contactless reads use tags 01 to 0A but otherwise the same five-item layout
					// and field handling as the IC branch, with cardType 2 and no onDetectIcc
					// call.
					TlvDecoder tlvDecoder = new TlvDecoder(new byte[] { 0x01,
							0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09,
							0x0A });
					String cardSeqNum = "";
					String accountNo = "";
					String ic55 = "";
					String encTrack2Ex = null;
					String expiryDate = "0000";
					String cardType = "2";
					String serviceId = "100103";// 非接卡
					TlvItem[] itemLists = tlvDecoder.decode(checkCardInfoBack);
					if (itemLists == null || itemLists.length < 5) {
						Log.d(logTag, "readCard返回信息不全！");
						listener.onDecodeError(103);
						return;
					} else {
						if (itemLists.length == 5) {
							if(itemLists[0].getValue()!=null&&itemLists[0].getValue().length>0){
								String cardSeqNumTemp=Utils.bytesToHexString(itemLists[0].getValue(),itemLists[0].getValue().length);
								cardSeqNum=cardSeqNumTemp;
								Log.d(logTag, "readCard ic cardSeqNum:" + cardSeqNum);
							}
							if(itemLists[1].getValue()!=null&&itemLists[1].getValue().length>0){
								String cardNumber=Utils.bytesToHexString(itemLists[1].getValue(),itemLists[1].getValue().length);
								if(cardNumber.indexOf("f")>0){
									cardNumber=cardNumber.substring(0,cardNumber.length()-1);
								}
								accountNo = cardNumber;
							}
							if(itemLists[2].getValue()!=null&&itemLists[2].getValue().length>0){
								String icDataTemp=Utils.bytesToHexString(itemLists[2].getValue(),itemLists[2].getValue().length);
								ic55=icDataTemp+random;
							}
							if(itemLists[3].getValue()!=null&&itemLists[3].getValue().length>0){
								encTrack2Ex =Utils.bytesToHexString(itemLists[3].getValue(), itemLists[3].getValue().length);
							}
							if(itemLists[4].getValue()!=null&&itemLists[4].getValue().length>0){
								String expiryDateTemp=Utils.bytesToHexString(itemLists[4].getValue(), itemLists[4].getValue().length);
								expiryDate=expiryDateTemp.substring(0, 4);
							}
						}
					}
					String macValue = getMac(randomMacData, encTrack2Ex + random
							+ ksn + csn + ext);
					if (macValue == null) {
						listener.onError(-3, "mac failed.");
						this.confirmTransaction();
						return;
					}
					String mac = macValue + randomMac;
					String pin = getPin(traceNo, randomPin, pinKeyTime);
					if (pin != null && pin.length() == 0) {
						listener.onTradeCancel();
					} else {
						listener.onDecodeCompleted("保留，暂时不用", ksn + csn,
								encTrack2Ex, 0, encTrack2Ex.length() / 2, 0,
								random, accountNo, expiryDate, "", cardType,
								mac, ic55, true, pin, serviceId);
					}
				}
			} else {
				// Any other status word goes to onError(-3) as the whole reply in hex, without
				// sending F0 D4.
				byte[] checkCardData1 = new byte[nCheckCardBackDataLen];
				System.arraycopy(checkCardDataBack, 0, checkCardData1, 0,
						checkCardData1.length);
				Log.w(logTag, "read card unknow back="
						+ GPMethods.bytesToHexString(checkCardData1));
				listener.onError(-3,
						GPMethods.bytesToHexString(checkCardData1));
				return;
			}
		} catch (Exception e) {
			// Exceptions are only printed; the device still gets F0 D4, but the listener receives
			// no callback from this path.
			e.printStackTrace();
			this.confirmTransaction();
		}
	}
	
	/**
	 * Reader flow for deviceType 0x02. Unlike readCard it uses getSmbtKsn, never sets byte 3 for
	 * contactless, requests no PIN, decodes any first byte other than 0x00 and 0x02 as IC, handles
	 * 0x02 with the magnetic track layout, and sends F0 D4 after a decoded card.
	 */
	private void readSmbtCard(String traceNo, String ext, int pinKeyTime) {
		if (!this.isConnected()) {
			Log.d(logTag, "未连接设备");
			listener.onError(-2, "no device connected.");
			return;
		}
		// The KSN here always carries the F010 prefix, unlike getKsn.
		String ksn = getSmbtKsn();
		String csn = getCSwiperCsn();
		byte[] checkCardDataBack = new byte[512];
		try {
			byte[] checkCardData = { (byte) 0xF0, (byte) 0x98, (byte) 0x00,
					(byte) 0x00, (byte) 0x16, (byte) 0x00, (byte) 0x00,
					(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
			// Same PIN-timeout byte rule as readCard; it is still sent in the read command
			// although this flow makes no PIN request.
			if (pinKeyTime == 0) {
				checkCardData[18] = 0x3c;
			} else {
				checkCardData[18] = (byte) pinKeyTime;
			}

			// The amount is consumed and reset exactly as in readCard.
			byte[] amountBytes = this.getAmountBytes(amount);
			System.arraycopy(amountBytes, 0, checkCardData, 5, 6);// 金额编码
			amount = "0";
			// 交易日期和时间 YYMMDDHHMISS

			Date date = new Date();// 取时间
			SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
			String dateStr=format.format(date);
			byte[] dateBytes = GPMethods.str2bytes(dateStr);
			Log.e(logTag, GPMethods.bytesToHexString(dateBytes));
			System.arraycopy(dateBytes, 0, checkCardData, 11, 6);

			// 生成随机数
			String random = "";
			String randomMac = "";
			String randomPin = "";
			if (cardReadMode == 1) {
				random = GPMethods.getRandomStr(4);
				randomMac = GPMethods.getRandomStr(4);
				randomPin = GPMethods.getRandomStr(4);
			} else {
				random = GPMethods.getRandomStr(4);
				randomMac = random;
				randomPin = random;
			}
			byte[] randomData = GPMethods.str2bytes(random + "FF" + traceNo.substring(0, 6));
			byte[] randomMacData = GPMethods.str2bytes(randomMac + "FF"
					+ traceNo.substring(0, 6));
			System.arraycopy(randomData, 0, checkCardData, 19,
					randomData.length);
			int nCheckCardBackDataLen = this.deviceApi.transCommand(
					checkCardData, checkCardData.length, checkCardDataBack,
					3000);
			if (nCheckCardBackDataLen < 2) {

				Log.w(logTag, "stop readcard back ret=" + nCheckCardBackDataLen);
				listener.onTradeCancel();
				return;
			} else if(checkCardDataBack[nCheckCardBackDataLen-2] == (byte)0x80 && checkCardDataBack[nCheckCardBackDataLen-1] == (byte)0x27) {
				//读卡超时
				Log.w(logTag, "read card timeout 8027.");
				listener.onTimeout();
				return;
			}  else if(checkCardDataBack[nCheckCardBackDataLen-2] == (byte)0x80 && checkCardDataBack[nCheckCardBackDataLen-1] == (byte)0x05) {
				//操作取消
				Log.w(logTag, "read card cancel.");
				listener.onTradeCancel();
				return;
			} else if(checkCardDataBack[nCheckCardBackDataLen-2] == (byte)0x80 && checkCardDataBack[nCheckCardBackDataLen-1] == (byte)0x04) {
				//设备响应失败
				Log.w(logTag, "read card timeout 8004.");
				listener.onTimeout();
				return;
			} else if(checkCardDataBack[nCheckCardBackDataLen-2] == (byte)0x90 && checkCardDataBack[nCheckCardBackDataLen-1] == (byte)0x00) {				
				if (nCheckCardBackDataLen == 2) {
					Log.d(logTag, "9000");
					listener.onError(-3, "card not support.");
					this.confirmTransaction();
					return;
				}
				byte[] checkCardInfoBack = null;
				checkCardInfoBack = new byte[nCheckCardBackDataLen - 3];
				System.arraycopy(checkCardDataBack, 1, checkCardInfoBack, 0,
						nCheckCardBackDataLen - 3);
				// Any first byte other than 0x00 and 0x02, including 0x01, is decoded as an IC
				// card.
				if(checkCardDataBack[0] != (byte)0x00 && checkCardDataBack[0] != (byte)0x02) {
					// IC卡
					String cardSeqNum = "";
					String accountNo = "";
					String ic55 = "";
					String encTrack2Ex = null;
					String expiryDate="0000";
					String cardType = "1";
					String serviceId = "100102";//IC卡
					listener.onDetectIcc();
					TlvDecoder tlvDecoder = new TlvDecoder(new byte[] { 0x01,
							0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09,
							0x0A, 0x0B, 0x0C });
					TlvItem[] itemLists = tlvDecoder.decode(checkCardInfoBack);
					if (itemLists == null || itemLists.length < 5) {
						Log.d(logTag, "readCard ic返回信息不全！");
						listener.onDecodeError(103);
						return;
					} else {
						if (itemLists.length == 5) {
							if (itemLists[0].getValue() != null
									&& itemLists[0].getValue().length > 0) {
								String cardSeqNumTemp = Utils.bytesToHexString(
										itemLists[0].getValue(),
										itemLists[0].getValue().length);
								cardSeqNum = cardSeqNumTemp;
								Log.d(logTag, "readCard ic cardSeqNum:"
										+ cardSeqNum);
							}
							if (itemLists[1].getValue() != null
									&& itemLists[1].getValue().length > 0) {
								String cardNumber = Utils.bytesToHexString(
										itemLists[1].getValue(),
										itemLists[1].getValue().length);
								if (cardNumber.indexOf("f") > 0) {
									cardNumber = cardNumber.substring(0,
											cardNumber.length() - 1);
								}
								accountNo = cardNumber;
							}
							if (itemLists[2].getValue() != null
									&& itemLists[2].getValue().length > 0) {
								String icDataTemp = Utils.bytesToHexString(
										itemLists[2].getValue(),
										itemLists[2].getValue().length);
								ic55 = icDataTemp + random;
							}
							if (itemLists[3].getValue() != null
									&& itemLists[3].getValue().length > 0) {
								encTrack2Ex = Utils.bytesToHexString(
										itemLists[3].getValue(),
										itemLists[3].getValue().length);
							}
							if (itemLists[4].getValue() != null
									&& itemLists[4].getValue().length > 0) {
								String expiryDateTemp = Utils
										.bytesToHexString(
												itemLists[4].getValue(),
												itemLists[4].getValue().length);
								expiryDate = expiryDateTemp.substring(0, 4);
							}
						}
					}

					String macValue = getMac(randomMacData, encTrack2Ex + random
							+ ksn + csn + ext);
					if (macValue == null) {
						listener.onError(-3, "mac failed.");
						this.confirmTransaction();
						return;
					}
					String mac = macValue + randomMac;
					// pin is passed as null because this flow does not prompt for a PIN.
					listener.onDecodeCompleted("保留，暂时不用", ksn + csn, encTrack2Ex,
							0, encTrack2Ex.length() / 2, 0, random, accountNo,
							expiryDate, "", cardType, mac, ic55, true, null,
							serviceId);
				} else {
					String accountNo = "";
					String encTrack2Ex = "";
					String encTrack3Ex = "";
					String expiryDate = "";
					// 0x00 maps to cardType 0 and 0x02 to 2; the null arm is not reached inside
					// this branch, and serviceId stays 100101 for both.
					String cardType = (checkCardDataBack[0] == (byte) 0x00 ? "0":(checkCardDataBack[0] == (byte) 0x02 ? "2":null));
					String serviceId = "100101";//磁条卡
					TlvParser parser = new TlvParser(new byte[] { 0x01, 0x02,
							0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A });
					TlvItem[] itemLists = parser.parse(checkCardInfoBack);
					if (itemLists == null || itemLists.length < 4) {
						Log.d(logTag, "readCard返回信息不全！");
					} else {
						if (itemLists.length == 4) {
							if(itemLists[0].getValue()!=null&&itemLists[0].getValue().length>0){
								String cardNumber=Utils.bytesToHexString(itemLists[0].getValue(),itemLists[0].getValue().length);
								if(cardNumber.indexOf("f")>0){
									cardNumber=cardNumber.substring(0,cardNumber.length()-1);
								}
								accountNo = cardNumber;
							}
							if(itemLists[1].getValue()!=null&&itemLists[1].getValue().length>0){
								encTrack2Ex =Utils.bytesToHexString(itemLists[1].getValue(), itemLists[1].getValue().length);
							}
							if(itemLists[2].getValue()!=null&&itemLists[2].getValue().length>0){
								expiryDate=Utils.bytesToHexString(itemLists[2].getValue(),itemLists[2].getValue().length);
							}
							if(itemLists[3].getValue()!=null&&itemLists[3].getValue().length>0){
								String serviceCodeInfo=Utils.bytesToHexString(itemLists[3].getValue(), itemLists[3].getValue().length);
								Log.d(logTag, "readCard serviceCode:" + serviceCodeInfo);
							}
						}else if(itemLists.length == 5){
							if(itemLists[0].getValue()!=null&&itemLists[0].getValue().length>0){
								String cardNumber=Utils.bytesToHexString(itemLists[0].getValue(),itemLists[0].getValue().length);
								if(cardNumber.indexOf("f")>0){
									cardNumber=cardNumber.substring(0,cardNumber.length()-1);
								}
								accountNo = cardNumber;
							}
							if(itemLists[1].getValue()!=null&&itemLists[1].getValue().length>0){
								encTrack2Ex =Utils.bytesToHexString(itemLists[1].getValue(), itemLists[1].getValue().length);
							}
							if(itemLists[2].getValue()!=null&&itemLists[2].getValue().length>0){
								encTrack3Ex =Utils.bytesToHexString(itemLists[2].getValue(), itemLists[2].getValue().length);
							}
							if(itemLists[3].getValue()!=null&&itemLists[3].getValue().length>0){
								expiryDate=Utils.bytesToHexString(itemLists[3].getValue(),itemLists[3].getValue().length);
							}
							if(itemLists[4].getValue()!=null&&itemLists[4].getValue().length>0){
								String serviceCodeInfo=Utils.bytesToHexString(itemLists[4].getValue(), itemLists[4].getValue().length);
								Log.d(logTag, "readCard serviceCode:" + serviceCodeInfo);
							}
						}
					}					
					// Same MAC input as readCard's magnetic branch: tracks 2 and 3, random, KSN,
					// CSN and appended data.
					String macValue = getMac(randomMacData, encTrack2Ex
							+ encTrack3Ex + random + ksn + csn + ext);
					if (macValue == null) {
						listener.onError(-3, "mac failed.");
						this.confirmTransaction();
						return;
					}
					String mac = macValue + randomMac;
					listener.onDecodeCompleted("保留，暂时不用", ksn + csn, encTrack2Ex
							+ encTrack3Ex, 0, encTrack2Ex.length() / 2,
							encTrack3Ex.length() / 2, random, accountNo,
							expiryDate, "", cardType, mac, "", false, null,
							serviceId);
				}
					
					// Reached after either decoded branch calls onDecodeCompleted; the early
					// returns above skip it.
					confirmTransaction();
				
			} else {
				byte[] checkCardData1 = new byte[nCheckCardBackDataLen];
				System.arraycopy(checkCardDataBack, 0, checkCardData1, 0,
						checkCardData1.length);
				Log.w(logTag, "read card unknow back="
						+ GPMethods.bytesToHexString(checkCardData1));
				listener.onError(-3,
						GPMethods.bytesToHexString(checkCardData1));
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
			this.confirmTransaction();
		}
		
	}
	
	/**
	 * Sends FE 01 01 06 00; a reply longer than two bytes loses its first two and last two bytes
	 * and the rest, in hex, always gets F010 in front. Example: a 12-byte reply leaves 8 bytes, 16
	 * hex characters, and a 20-character result.
	 */
	private String getSmbtKsn() {
		String ksn = "";
		try {
			byte[] appGetKsnKsn = new byte[] { (byte) 0xFE, (byte) 0x01,
					(byte) 0x01, (byte) 0x06, (byte) 0x00 };
			byte[] appGetKsnBackKsn = new byte[300];
			int nAppGetKsnBackLenKsn = deviceApi.transCommand(appGetKsnKsn,
					appGetKsnKsn.length, appGetKsnBackKsn, 3000);
			if (nAppGetKsnBackLenKsn > 2) {
				// A three-byte reply gives length -1, which throws and is caught, leaving ksn as
				// "".
				byte[] ksnBackRes = new byte[nAppGetKsnBackLenKsn - 4];
				System.arraycopy(appGetKsnBackKsn, 2, ksnBackRes, 0,
						ksnBackRes.length);
				ksn = GPMethods.bytesToHexString(ksnBackRes);
				ksn = "F010" + ksn;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ksn;
	}
	
	/**
	 * Same exchange as getSmbtKsn, but F010 is added only when the hex is exactly 16 characters, 8
	 * bytes; other lengths are returned without it.
	 */
	private String getKsn() {
		String ksn = "";
		try {
			byte[] appGetKsnKsn = new byte[] { (byte) 0xFE, (byte) 0x01,
					(byte) 0x01, (byte) 0x06, (byte) 0x00 };
			byte[] appGetKsnBackKsn = new byte[300];
			int nAppGetKsnBackLenKsn = this.deviceApi.transCommand(appGetKsnKsn,
					appGetKsnKsn.length, appGetKsnBackKsn, 3000);
			if (nAppGetKsnBackLenKsn > 2) {
				byte[] ksnBackRes = new byte[nAppGetKsnBackLenKsn - 4];
				System.arraycopy(appGetKsnBackKsn, 2, ksnBackRes, 0, ksnBackRes.length);
				ksn = GPMethods.bytesToHexString(ksnBackRes);
				if (ksn.length() == 16) {
					ksn = "F010" + ksn;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ksn;
	}
	
	/**
	 * 获取MAC
	 * 
	 * @param macRandom
	 *            随机数
	 * @param dataStr
	 *            参与计算MAC的数据
	 * @return MAC值，失败时返回null
	 */
	private String getMac(byte[] macRandom, String dataStr) {
		String macString = null;
		byte[] strData = GPMethods.str2bytes(dataStr);
		byte[] data = null;
		byte[] apduBack = new byte[300];
		// lc counts 8 bytes of random prefix plus the data; the command is sized header plus lc,
		// and macRandom and the data are copied in after the header.
		int lc = strData.length + 8;
		Log.d("strData.length", String.valueOf(lc));
		// The short form keeps lc in one byte; from 256 on it uses 00 and a two-byte big-endian
		// length, so lc 300 gives 00 01 2C.
		if (lc < 256) {
			data = new byte[] { (byte) 0xF0, (byte) 0x9A, 0x00, 0x00, (byte) lc};
		} else {
			data = new byte[] { (byte) 0xF0, (byte) 0x9A, 0x00, 0x00, (byte) 0x00, (byte) (lc / 256), (byte) (lc % 256) };
		}
		byte[] command = new byte[data.length + lc];
		System.arraycopy(data, 0, command, 0, data.length);
		System.arraycopy(macRandom, 0, command, data.length, macRandom.length);
		System.arraycopy(strData, 0, command, data.length + macRandom.length, strData.length);
		int nApduBackLen = this.deviceApi.transCommand(command, command.length, apduBack, 3000);
		// Needs more than the status word and a 90 00 ending; anything else returns null, which
		// the read flows report as "mac failed.".
		if (nApduBackLen > 2 && apduBack[nApduBackLen - 2] == (byte) 0x90 && apduBack[nApduBackLen - 1] == 0x0) {
			// 成功读取反馈
			byte[] apduBackRes = new byte[nApduBackLen - 2];
			System.arraycopy(apduBack, 0, apduBackRes, 0, apduBackRes.length);
			String macResponse = GPMethods.bytesToHexString(apduBackRes);
			Log.d(logTag, "macResponse=" + macResponse);
			// Only the first 4 bytes of the reply, 8 hex characters, are kept as the MAC.
			macString = macResponse.substring(0, 8);
		}
		return macString;
	}
	
	/**
	 * 获取PIN
	 * 
	 * @param pan
	 *            取前6位参与组包
	 * @param pinRandomStr
	 *            随机数
	 * @param pinKeyTime
	 *            输密超时，为0时使用0x3C
	 * @return pinblock；取消或超时返回空串
	 */
	private String getPin(String pan, String pinRandomStr, int pinKeyTime) {
		String pinblock = null;
		try {
			// 14-byte command: five header bytes with length 9, the timeout at offset 5, then the
			// random string, FF and the first six PAN characters from offset 6.
			byte[] getPinData = { (byte) 0xF0, (byte) 0x99, (byte) 0x00, (byte) 0x00, (byte) 0x09, (byte) 0x00,
					(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0x00 };
			if (pinKeyTime == 0) {
				getPinData[5] = 0x3C;
			} else {
				getPinData[5] = (byte) pinKeyTime;
			}
			byte[] getPinBackData = new byte[300];
			// Both read flows pass traceNo as pan, so these are the same six characters placed in
			// the read command.
			String panSubstring=pan.substring(0, 6);
			String pinString = pinRandomStr + "FF" +panSubstring;
			byte[] pinStringData = GPMethods.str2bytes(pinString);
			System.arraycopy(pinStringData, 0, getPinData, 6, pinStringData.length);
			int getPinBackLen = this.deviceApi.transCommand(getPinData, getPinData.length, getPinBackData, 3000);
			// -3 returns "" at once, and readCard reports the cancel to the listener.
			if (getPinBackLen == -3) {
				Log.d(logTag, "stop getpin back");
				return "";
			}
			// Any reply over two bytes is taken as the encrypted block: its last two bytes are
			// dropped, pinString is appended and the whole is uppercased. Exactly two bytes fall
			// through to the status checks below.
			if (getPinBackLen > 2) {
				byte[] pinBackDataRes = new byte[getPinBackLen - 2];
				System.arraycopy(getPinBackData, 0, pinBackDataRes, 0, pinBackDataRes.length);
				pinblock = GPMethods.bytesToHexString(pinBackDataRes)+ pinString;
				try {
					pinblock=pinblock.toUpperCase();
				} catch (Exception ex) {
					Log.e(logTag, "获取Pin接口执行的时候出现异常", ex);
					return pinblock;
				}
				Log.d(logTag, "get pinblock success");
			} else if (getPinBackLen < 2) {
				// Replies of zero or one byte, and negative returns other than -3, give "", which
				// readCard treats as a cancel.
				pinblock = "";
				Log.w(logTag, "get pinblock failed.");
			} else if (getPinBackData[getPinBackLen - 2] == (byte) 0x80
					&& getPinBackData[getPinBackLen - 1] == (byte) 0x05) {
				// 取消输密
				pinblock = "";
				Log.w(logTag, "get pinblock cancel.");
			} else if (getPinBackData[getPinBackLen - 2] == (byte) 0x80
					&& getPinBackData[getPinBackLen - 1] == (byte) 0x04) {
				// 输密超时
				pinblock = "";
				Log.w(logTag, "get pinblock timeout.");
			} else if (getPinBackData[getPinBackLen - 2] == (byte) 0x90
					&& getPinBackData[getPinBackLen - 1] == (byte) 0x00) {
				// 输密为空
				pinblock = "FFFFFFFFFFFFFFFFFFFFFFFFFF" + pan.substring(0, 6);
				Log.w(logTag, "empty pin.");
			} else {
				pinblock = "";
				Log.w(logTag, "get pinblock failed.");
			}
		} catch (Exception e) {
			Log.e(logTag, "获取Pin接口执行的时候出现异常", e);
		}
		// Returns null only when an exception was caught. readCard treats only "" as a cancel,
		// so null still reaches onDecodeCompleted.
		return pinblock;
	}
	
	/**
	 * Sends a hex slip payload with F0 32, in one command when it fits 254 bytes and otherwise in
	 * 254-byte segments flagged in P1; any empty or non-9000 reply aborts with false.
	 */
	private boolean printSalesSlip(String salesSlipInfo, byte[] sign){
		try {
			if (!isConnected()) {
				Log.e(logTag, "no connection detected，unable to print sales slip");
				return false;
			}
			if (salesSlipInfo == null) {
				Log.e(logTag, "Operation fail:salesSlipInfo cann't be null");
				return false;
			}
			// An odd number of hex characters cannot be packed into whole bytes.
			if (salesSlipInfo.length() % 2 != 0) {
				Log.e(logTag, "Operation fail:salesSlipInfo length error");
				return false;
			}
			byte[] slipContent=GPMethods.str2bytes(salesSlipInfo);
			byte[] command={(byte)0xF0, (byte)0x32, (byte)0x00, (byte)0x00, (byte)0x00};
			// Ceiling of length / 254: 254 bytes give 1 segment, 255 give 2.
			int count=(slipContent.length+253)/254;
			Log.i(logTag, "prepare to print sales slip");			
			if(count==1){
				Log.d(logTag, "sectionAmount == 1");
				// P1 0x03 marks a single complete segment, and Lc carries its length in one byte.
				command[2]=0x03;
				byte[] sectionData=new byte[slipContent.length];
				command[4]=(byte)sectionData.length;
				System.arraycopy(slipContent, 0, sectionData, 0, sectionData.length);
				byte[] beforeSendDatas = new byte[command.length + sectionData.length];
				System.arraycopy(command, 0, beforeSendDatas, 0, command.length);
				System.arraycopy(sectionData, 0, beforeSendDatas, command.length, sectionData.length);
				byte[] receivedDatas = new byte[300];
				int receivedLen = deviceApi.transCommand(beforeSendDatas, beforeSendDatas.length, receivedDatas, 3000);
				if(receivedLen<=0){
					Log.d(logTag, "command interaction timeout!");
					return false;
				}
				byte[] actualReceivedDatas = new byte[receivedLen];
				System.arraycopy(receivedDatas, 0, actualReceivedDatas, 0, receivedLen);
				if (actualReceivedDatas[actualReceivedDatas.length - 2] == (byte) 0x90&&actualReceivedDatas[actualReceivedDatas.length - 1]==(byte)0x00) {
					Log.d(logTag, "print section success");
				}else{
					Log.d(logTag, "print section fail");
					return false;
				}				
			} else {
				int curIndex=0;
				while(count>=1){
					byte[] sectionData = null;
					// P1 is 0x01 for the first segment, 0x00 for middle ones and 0x02 for the
					// last; 600 bytes are sent as 254 with 01, 254 with 00 and 92 with 02.
					if(count>1){
						sectionData=new byte[254];
						command[2]=0x01;
						if(curIndex>0)command[2]=0x00;
					}else{
						// The final segment takes whatever remains after curIndex full segments.
						if(curIndex!=0){
							Log.d(logTag, "else");
							sectionData=new byte[slipContent.length-curIndex*254];
							command[2]=0x02;
						}
					}
					// A length of 254 is written as the byte 0xFE.
					command[4]=(byte)sectionData.length;
					Log.d(logTag,String.valueOf(slipContent.length));
					Log.d(logTag,String.valueOf(curIndex*254));
					Log.d(logTag,String.valueOf(sectionData.length));
					System.arraycopy(slipContent, curIndex*254, sectionData, 0, sectionData.length);
					byte[] beforeSendDatas = new byte[command.length + sectionData.length];
					System.arraycopy(command, 0, beforeSendDatas, 0, command.length);
					System.arraycopy(sectionData, 0, beforeSendDatas, command.length, sectionData.length);
					byte[] receivedDatas = new byte[300];
					int receivedLen = deviceApi.transCommand(beforeSendDatas, beforeSendDatas.length, receivedDatas, 3000);
					if(receivedLen>0){
						byte[] actualReceivedDatas = new byte[receivedLen];
						System.arraycopy(receivedDatas, 0, actualReceivedDatas, 0, receivedLen);
						if (actualReceivedDatas[actualReceivedDatas.length - 2] == (byte) 0x90&&actualReceivedDatas[actualReceivedDatas.length - 1]==(byte)0x00) {
							Log.d(logTag, "print section success");
							// Only a 90 00 reply advances to the next segment; a segment is never
							// resent.
							curIndex++;
							count--;
							Log.d(logTag, "sectionAmount = " + String.valueOf(count));
						} else {
							Log.d(logTag, "print section fail");
							return false;
						}
					}else{
						Log.d(logTag, "command interaction timeout!");
						return false;
					}
				}
			}		
			Log.i(logTag, "print operation success");
			return true;
		} catch (Exception ex) {
			Log.e(logTag, "error occurs trying to print sales slip");
			ex.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Assembles slip fields as tag, one-byte length and hex value, prints the signature if one is
	 * given, and hands the result to the segmenting printSalesSlip. Fields failing their null or
	 * length test are left out, while a null voucherNo aborts.
	 */
	private boolean printSalesSlip(String merchantName,
			String merchantNo,
			String terminalNo, 
			String operatorNo, 
			String cardNumber, 
			String creditCompanyCode,
			String bankCode,
			String merchantCode,
			String tradeType,
			String expiryDate,
			String batchNo,
			String voucherNo,
			String authorizeNo,
			String tradeTime,
			String tradeDate,
			String referenceNo,
			String tradeAmount,
			String icData55,
			String barCode,
			String qrCode,
			String currencyType,
			String additionalData,
			byte slipType,
			byte[] sign) {
		try {
			
			String command1 = "";
			// voucherNo is required because it also leads the final payload, although tag 11 is
			// added only for a 6-character value.
			if (voucherNo == null) {
				Logger.log("d", logTag, "流水号不能为空");
				return false;
			}
			// Free text is encoded as GBK and then hex, and the length byte is the GBK byte count;
			// four Chinese characters give 8 bytes, length 08.
			if (merchantName != null) {
				String merchantNameHex = GPMethods.bytesToHexString(merchantName.getBytes("GBK"));
				command1 = "9F4E" + GPMethods.bytesToHexString(new byte[] { (byte) (merchantNameHex.length() / 2) })
						+ merchantNameHex;
				Logger.log("d", logTag, "商户名：" + merchantNameHex);
			}
			// merchantNo and terminalNo arrive already in hex; 30 characters give length 0F (15
			// bytes) and 16 give 08.
			if (merchantNo != null&&merchantNo.length()==30) {
				command1 += "42" + GPMethods.bytesToHexString(new byte[] { (byte) (merchantNo.length() / 2) })
						+ merchantNo;
				Logger.log("d", logTag, "商户编号:" + merchantNo);
			}
			if (terminalNo != null&&terminalNo.length()==16) {
				command1 += "41" + GPMethods.bytesToHexString(new byte[] { (byte) (terminalNo.length() / 2) })
						+ terminalNo;
				Logger.log("d", logTag, "终端编号:" + terminalNo);
			}
			if (operatorNo != null) {
				String operatorNoHex = GPMethods.bytesToHexString(operatorNo.getBytes("GBK"));
				// Operator text is capped at 32 hex characters, 16 bytes.
				if (operatorNoHex.length() > 32) {
					operatorNoHex = operatorNoHex.substring(0, 32);
				}
				command1 += "40" + GPMethods.bytesToHexString(new byte[] { (byte) (operatorNoHex.length() / 2) })
						+ operatorNoHex;
				Logger.log("d", logTag, "操作员号:" + operatorNo);
			}
			if (cardNumber != null && cardNumber.length() >= 16) {
				// An odd-length card number is padded with F to whole bytes; 19 digits become 20
				// characters, length 0A.
				if (cardNumber.length() % 2 != 0) {
					cardNumber += "F";
				}
				command1 += "02" + GPMethods.bytesToHexString(new byte[] { (byte) (cardNumber.length() / 2) })
						+ cardNumber;
				Logger.log("d", logTag, "卡号长度:" + cardNumber.length());
			}
			if (creditCompanyCode != null) {
				command1 += "63" + GPMethods.bytesToHexString(new byte[] { (byte) (creditCompanyCode.length() / 2) })
						+ creditCompanyCode;
				Logger.log("d", logTag, "信用卡公司代码:" + creditCompanyCode);
			}
			if (bankCode != null) {
				String bankCodeHex = GPMethods.bytesToHexString(bankCode.getBytes("GBK"));
				command1 += "44" + GPMethods.bytesToHexString(new byte[] { (byte) (bankCodeHex.length() / 2) })
						+ bankCodeHex;
				Logger.log("d", logTag, "发卡行代码:" + bankCode);
			}
			if (merchantCode != null) {
				String merchantCodeHex = GPMethods.bytesToHexString(merchantCode.getBytes("GBK"));
				command1 += "9F01" + GPMethods.bytesToHexString(new byte[] { (byte) (merchantCodeHex.length() / 2) })
						+ merchantCodeHex;
				Logger.log("d", logTag, "商户代码:" + merchantCode);
			}
			if (tradeType != null) {
				command1 += "01"
						+ GPMethods.bytesToHexString(new byte[] { (byte) (tradeType.getBytes("GBK").length) })
						+ GPMethods.bytesToHexString(tradeType.getBytes("GBK"));
				Logger.log("d", logTag, "交易类型:" + tradeType);
			}
			if (expiryDate != null && expiryDate.length() >= 4) {
				// Expiry uses a fixed length of 2 and only its first four characters.
				command1 += "1402" + expiryDate.substring(0, 4);
			}
			if (batchNo != null && batchNo.length() >= 6) {
				command1 += "60" + GPMethods.bytesToHexString(new byte[] { (byte) (batchNo.length() / 2) })
						+ batchNo;
				Logger.log("d", logTag, "批次号:" + batchNo);
			}
			if (voucherNo != null && voucherNo.length() == 6) {
				command1 += "11"
						+ GPMethods.bytesToHexString(new byte[] { (byte) (voucherNo.length() / 2) })
						+ voucherNo;
				Logger.log("d", logTag, "凭证号:" + voucherNo);
			}
			if (authorizeNo != null && authorizeNo.length() >= 12) {
				command1 += "38" + GPMethods.bytesToHexString(new byte[] { (byte) (authorizeNo.length() / 2) })
						+ authorizeNo;
				Logger.log("d", logTag, "授权码:" + authorizeNo);
			}
			if (tradeTime != null && tradeTime.length() == 6) {
				command1 += "12" + GPMethods.bytesToHexString(new byte[] { (byte) (tradeTime.length() / 2) })
						+ tradeTime;
				Logger.log("d", logTag, "交易时间:" + tradeTime);
			}
			if (tradeDate != null) {
				command1 += "13" + GPMethods.bytesToHexString(new byte[] { (byte) (tradeDate.length() / 2) })
						+ tradeDate;
				Logger.log("d", logTag, "交易日期:" + tradeDate);
			}
			if (referenceNo != null && referenceNo.length() >= 12) {
				command1 += "37" + GPMethods.bytesToHexString(new byte[] { (byte) (referenceNo.length() / 2) })
						+ referenceNo;
				Logger.log("d", logTag, "参考号:" + referenceNo);
			}
			if (tradeAmount != null && tradeAmount.length() == 12) {
				command1 += "04" + GPMethods.bytesToHexString(new byte[] { (byte) (tradeAmount.length() / 2) })
						+ tradeAmount;
				Logger.log("d", logTag, "交易金额:" + tradeAmount);
			}
			// Field 55 is parsed with a fixed tag list, and only 84, 95, 9F36 and 9F26 are copied
			// out, 84 under tag 9F06; a later occurrence of a tag overwrites an earlier one.
			if (icData55 != null && icData55.length() > 0) {
				TlvItem[] items = new TlvParser(new String[] { "9F26", "9F27", "9F10", "9F37", "9F36", "95", "9A",
						"9C", "9F02", "5F2A", "82", "9F1A", "9F03", "9F33", "9F34", "9F35", "9F1E", "84", "9F09",
						"9F41", "5F34", "9F12", "9B", "50" })
						.parse(GPMethods.str2bytes(icData55.toUpperCase(Locale.getDefault())));
				String aid = null;
				String arqc = null;
				String tvr = null;
				String atc = null;
				for (int i = 0; i < items.length; i++) {
					TlvItem item = items[i];
					if (item.getTag().equalsIgnoreCase("84")) {
						aid = GPMethods.bytesToHexString(item.getValue());
					} else if (item.getTag().equalsIgnoreCase("95")) {
						tvr = GPMethods.bytesToHexString(item.getValue());
					} else if (item.getTag().equalsIgnoreCase("9F36")) {
						atc = GPMethods.bytesToHexString(item.getValue());
					} else if (item.getTag().equalsIgnoreCase("9F26")) {
						arqc = GPMethods.bytesToHexString(item.getValue());
					}
				}
				if (aid != null) {
					command1 += "9F06" + GPMethods.bytesToHexString(new byte[] { (byte) (aid.length() / 2) })
							+ aid.toUpperCase(Locale.getDefault());
					Logger.log("d", logTag, "AID:" + aid);
				}
				if (arqc != null) {
					command1 += "9F26" + GPMethods.bytesToHexString(new byte[] { (byte) (arqc.length() / 2) })
							+ arqc.toUpperCase(Locale.getDefault());
					Logger.log("d", logTag, "ARQC:" + arqc);
				}
				if (tvr != null) {
					command1 += "95" + GPMethods.bytesToHexString(new byte[] { (byte) (tvr.length() / 2) })
							+ tvr.toUpperCase(Locale.getDefault());
					Logger.log("d", logTag, "TVR:" + tvr);
				}
				if (atc != null) {
					command1 += "9F36" + GPMethods.bytesToHexString(new byte[] { (byte) (atc.length() / 2) })
							+ atc.toUpperCase(Locale.getDefault());
					Logger.log("d", logTag, "ATC:" + atc);
				}
			}
			// Here the length byte is the character count and the value is getBytes() in the
			// platform charset.
			if (barCode != null && barCode.length() <= 14) {
				command1 += "FF01" + GPMethods.bytesToHexString(new byte[] { (byte) barCode.length() })
						+ GPMethods.bytesToHexString(barCode.getBytes());
				Logger.log("d", logTag, "条码:" + barCode);
			}
			// qrCode and currencyType are capped by their GBK byte counts, 128 and 32; longer
			// values are left out.
			if (qrCode != null && qrCode.getBytes("GBK").length <= 128) {
				command1 += "FF02" + GPMethods.bytesToHexString(new byte[] { (byte) qrCode.getBytes("GBK").length })
						+ GPMethods.bytesToHexString(qrCode.getBytes("GBK"));
				Logger.log("d", logTag, "二维码:" + qrCode);
			}
			if (currencyType != null && currencyType.getBytes("GBK").length <= 32) {
				command1 += "FF03"
						+ GPMethods.bytesToHexString(new byte[] { (byte) currencyType.getBytes("GBK").length })
						+ GPMethods.bytesToHexString(currencyType.getBytes("GBK"));
				Logger.log("d", logTag, "币种:" + currencyType);
			}
			if (additionalData != null) {
				String additionalHex = GPMethods.bytesToHexString(additionalData.getBytes("GBK"));
				int dataLen = additionalHex.length() / 2;
				// 附加信息按254字节分段
				int sectionCount = (dataLen + 254 - 1) / 254;
				for (int i = 1; i <= sectionCount; i++) {
					int sectionLen;
					// For non-final sections the condition short-circuits to 254 without computing
					// the remainder; the last gets dataLen % 254, or 254 when that is zero. For
					// 600 bytes: 254, 254, 92.
					if (i != sectionCount || (sectionLen = dataLen % 254) == 0) {
						sectionLen = 254;
					}
					// start counts hex characters, hence the factor 2.
					int start = (i - 1) * 254 * 2;
					String section = additionalHex.substring(start, sectionLen * 2 + start);
					if (i == 1) {
						// The first section goes under FF04 and later ones under FFF1, FFF2 and so
						// on; a section of 128 bytes or more gets 81 before its length. For 600
						// bytes: FF04 81 FE, FFF1 81 FE, FFF2 5C.
						command1 += "FF04" + (section.length() >= 256 ? "81" : "")
								+ GPMethods.bytesToHexString(new byte[] { (byte) (section.length() / 2) }) + section;
					} else {
						command1 += "FFF" + (i - 1) + (section.length() >= 256 ? "81" : "")
								+ GPMethods.bytesToHexString(new byte[] { (byte) (section.length() / 2) }) + section;
					}
				}
				Logger.log("d", logTag, "附加信息:" + additionalHex);
			}

			// The signature is printed first, and its failure stops the slip from being sent.
			if (sign != null && !printSignature(sign)) {
				return false;
			}
			// Payload is voucherNo, slipType, a two-byte big-endian count of TLV bytes and then
			// the TLVs; 600 hex characters count 300 bytes, written 01 2C.
			return printSalesSlip(
					voucherNo
					+ GPMethods.bytesToHexString(new byte[] { slipType, (byte) (command1.length() / 2 / 256),
							(byte) (command1.length() / 2 % 256) }) + command1, sign);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Only logs the content; nothing is sent to the device.
	 */
	public void printData(String content) {
		Log.d(logTag, "打印信息 data=" + content);
	}
	
	
	/**
	 * 读取设备KSN信息
	 * 
	 * @return 设备信息，读取失败时返回null
	 * 
	 */
	private HashMap<String, String> getDeviceKSNInfo() {
		// null from getDeviceKSN means no reply and gives null here; "00" means a reply without 90
		// 00 and is handled as an older device.
		HashMap<String, String> hs = new HashMap<String, String>();
		String ksnStr = this.getDeviceKSN();
		
		if (ksnStr == null) {
			return null;
		}
		String isOldDevice = "00";// 默认不是老设备
		if (ksnStr.equals("00")) {// 返回00表示老设备
			// The fixed hex prefix is joined to getKsn's result; ksn is stored only when the total
			// reaches 16 characters, and deviceType is characters 12 to 15 of it.
			ksnStr = "3030303032343033" + this.getKsn();
			isOldDevice = "01";// 表示是老版本
		}
		
		if (ksnStr.length() >= 16) {
			hs.put("ksn", ksnStr);
			hs.put("deviceType", ksnStr.substring(12, 16));
		}
		// The version text is padded to 8 characters before the ASCII-to-hex conversion.
		String subVersion = this.paddingRight("V3.0");
		hs.put("subVersion", GPMethods.asciiToHex(subVersion));
		hs.put("isOldDevice", isOldDevice);
		// deviceModel and company are fixed hex strings, not read from the device.
		hs.put("deviceModel",
				"54594865737469613731312056332E30");
		hs.put("company",
				"577568616E205469616E797520496E666F726D6174696F6E20496E64757374727920436F2E2C204C7464");
		return hs;
	}
	
	private String getDeviceKSN() {
		// Bytes FE 01 01 09 00 written as signed values; the -112 tested below is 0x90.
		byte[] command = new byte[] { -2, 1, 1, 9, 0 };
		byte[] receivedDatas = new byte[300];
		int receivedLen = this.deviceApi.transCommand(command, command.length, receivedDatas, 3000);
		if (receivedLen > 0) {
			byte[] response = new byte[receivedLen];
			System.arraycopy(receivedDatas, 0, response, 0, receivedLen);
			if (response[response.length - 2] == -112
					&& response[response.length - 1] == 0) {
				// 9000
				String responseHex = Utils.bytesToHexString(response, response.length - 2);
				// Only the first TLV item, parsed with tag 09, is used, and its value is returned
				// uppercased.
				TlvItem ksnItem = new TlvParser(new String[] { "09" })
						.parse(GPMethods.str2bytes(responseHex))[0];
				String deviceKsn = GPMethods.bytesToHexString(ksnItem.getValue());
				Logger.log("d", logTag, "success device Ksn is " + deviceKsn);
				return deviceKsn.toUpperCase();
			}
			return "00";
		}
		return null;
	}
	
	/**
	 * Sends the fixed F0 32 00 01 00 command and returns true only for a reply ending in 90 00; no
	 * reply or an exception gives false.
	 */
	public boolean reprintSalesSlip() {
		try {
			if (!isDevicePresent()) {
				Log.e(logTag,"no connection detected，unable to reprint sales slip");
				return false;
			}
			byte[] command = GPMethods.str2bytes("F032000100");
			byte[] receivedDatas = new byte[300];
			Log.i(logTag, "prepare to reprint sales slip");
			int receivedLen = deviceApi.transCommand(command, command.length,
					receivedDatas, 3000);
			if (receivedLen > 0) {
				byte[] trueReceviedDatas = new byte[receivedLen];
				System.arraycopy(receivedDatas, 0, trueReceviedDatas, 0,
						receivedLen);
				if (trueReceviedDatas[trueReceviedDatas.length - 2 ] != (byte) 0x90
						|| trueReceviedDatas[trueReceviedDatas.length - 1 ] != (byte) 0x00) {
					return false;
				} else {
					Log.d(logTag, "operation success");
					return true;
				}
			} else {
				Log.d(logTag, "command interaction timeout!");
			}
		} catch (Exception ex) {
			Log.e(logTag, "error occurs trying to reprint sales slip");
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 发送签名数据
	 * @param signData 签名图片字节流
	 * @return 返回是否发送成功
	 */
	public boolean printSignature(byte[] signData) {
		try {
			byte[] pngbm = null;
			ImageParser parser = ImageUtilFactory.getImageParser();
			// Decodes the image bytes and converts them to a monochrome BMP, whose bytes are what
			// gets sent.
			pngbm = parser.imageToMonochromeBMP(BitmapFactory.decodeByteArray(signData, 0, signData.length));
			// Header FD 03 14 00 with length F6 (246) for full chunks: a 4-byte offset, 240 image
			// bytes and 2 trailing check bytes.
			byte[] basecmd = GPMethods.str2bytes("FD031400F6");
			int maxSendLen = 240;
			// Ceiling of BMP length / 240; 500 bytes give 3 chunks of 240, 240 and 20 at offsets
			// 0, 240 and 480.
			int sectionAmount = (pngbm.length + maxSendLen - 1) / maxSendLen;
			Log.e(logTag, "maxLen = " + String.valueOf(signData.length));
			int curIndex = 0;
			int offset = 0;
			while (sectionAmount >= 1) {
				// The offset is written big-endian in four bytes, so 480 becomes 00 00 01 E0.
				byte[] curFirstDatas = {
						(byte) (offset >> 24),
						(byte) (offset >> 16),
						(byte) (offset >> 8),
						(byte) offset
					};
				byte[] curCon = null;
				if (sectionAmount > 1) {
					curCon = new byte[246];
				} else {
					// The last chunk is the remainder plus 6 bytes of framing, and the header's
					// length byte is rewritten to match; 20 remaining bytes give 26 (0x1A).
					curCon = new byte[pngbm.length - curIndex * maxSendLen + 6];
					basecmd[4] = (byte) (pngbm.length - curIndex * maxSendLen
							+ 6);
				}
				// onceCon holds offset and image bytes without the check bytes, and
				// GPMethods.getLrc is run over its hex to produce the check value.
				byte[] onceCon = new byte[curCon.length - 2];
				System.arraycopy(curFirstDatas, 0, onceCon, 0,
						curFirstDatas.length);
				System.arraycopy(pngbm, curIndex * maxSendLen, onceCon,
						curFirstDatas.length, onceCon.length - 4);
				Log.d(logTag, "---"+GPMethods.bytesToHexString(onceCon));
				byte[] lrc = GPMethods.str2bytes(GPMethods.getLrc(GPMethods.bytesToHexString(onceCon)));

				System.arraycopy(curFirstDatas, 0, curCon, 0,
						curFirstDatas.length);
				System.arraycopy(pngbm, curIndex * maxSendLen, curCon,
						curFirstDatas.length, curCon.length - 6);
				// The check value goes into the two positions reserved at the end of the payload.
				System.arraycopy(lrc, 0, curCon, curCon.length - 2, lrc.length);

				byte[] beforeSendDatas = new byte[basecmd.length + curCon.length];
				System.arraycopy(basecmd, 0, beforeSendDatas, 0, basecmd.length);
				System.arraycopy(curCon, 0, beforeSendDatas, basecmd.length,
						curCon.length);
				byte[] receivedDatas = new byte[300];
				int receivedLen = deviceApi.transCommand(beforeSendDatas,
						beforeSendDatas.length, receivedDatas, 3000);
				if (receivedLen > 0) {
					byte[] actualReceivedDatas = new byte[receivedLen];
					System.arraycopy(receivedDatas, 0, actualReceivedDatas, 0,
							receivedLen);
					if (actualReceivedDatas[actualReceivedDatas.length - 2] == (byte) 0x90
							&& actualReceivedDatas[actualReceivedDatas.length - 1] == (byte) 0x00) {
						Log.d(logTag, "printSignature success");
						// Offset and index advance only on 90 00; any other reply, or none,
						// returns false and stops.
						curIndex++;
						offset += maxSendLen;
						sectionAmount--;
					} else {
						Log.d(logTag, "printSignature fail");
						return false;
					}
				} else {
					Log.d(logTag, "command interaction timeout!");
					return false;
				}
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * 打印自定义凭条
	 * 
	 * @param printType
	 *            打印类型，3为图片
	 * @param content
	 *            图片字节数组或文字
	 * @return 打印结果
	 */
	public boolean printCustomSalesSlip(byte printType, Object content) {
		try {
			if (!isDevicePresent()) {
				Log.e(logTag,"no connection detected，unable to print custom sales slip");
				return false;
			}
			if (content == null) {
				Log.e(logTag, "Operation fail:input cann't be null");
				return false;
			}
			byte[] inputBytes=null;
			// Type 3 treats content as image bytes, converted to a monochrome BMP on a white
			// background and prefixed with 01; other types need a String, sent as GBK bytes.
			if(printType==3){
				// 图片
				byte[] data = (byte[]) content;
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// 转为单色BMP
				ImageParser parser = ImageUtilFactory.getImageParser();
				parser.setBMPBackColor(parser.BG_WHITE);
				byte[] srcArr = parser.imageToMonochromeBMP(bitmap);
				inputBytes=GPMethods.str2bytes("01" + GPMethods.bytesToHexString(srcArr));
				Log.d("1--------",GPMethods.bytesToHexString(srcArr));
			}else{
				if(content instanceof String){
					inputBytes=((String)content).getBytes("GBK");
				}else{
					Log.e(logTag, "Operation fail:input data type error");
					return false;
				}
			}
			// Prefixes the data with its length minus one as two big-endian bytes; 300 bytes get
			// 01 2B and grow to 302.
			inputBytes=GPMethods.str2bytes(GPMethods.bytesToHexString(new byte[] { (byte)(((inputBytes.length - 1)>>8)&0xFF), (byte)((inputBytes.length - 1)&0xFF) })+GPMethods.bytesToHexString(inputBytes));
			System.out.println("srcLen:" + inputBytes.length);
			byte[] command={(byte)0xFD, (byte)0x03, (byte)0x14, (byte)0x00, (byte)0x00};
			// printType goes into byte 3, while byte 2 is overwritten below with the segment flag.
			command[3]=printType;
			// Types other than 2 and 3 must fit one 254-byte segment, length prefix included.
			if(inputBytes.length>254&&printType!=3&&printType!=2){
				Log.d(logTag, "data length error");
				return false;
			}
			// Same segmentation as the F0 32 path: 0x03 for a single segment, otherwise 0x01, 0x00
			// and 0x02 for first, middle and last.
			int count=(inputBytes.length + 253) / 254;
			Log.i(logTag, "prepare to print custom sales slip");
			if(count==1){
				Log.d(logTag, "sectionAmount == 1");
				command[2]=0x03;
				byte[] sectionData=new byte[inputBytes.length];
				command[4]=(byte)sectionData.length;
				System.arraycopy(inputBytes, 0, sectionData, 0, sectionData.length);
				byte[] beforeSendDatas = new byte[command.length + sectionData.length];
				System.arraycopy(command, 0, beforeSendDatas, 0, command.length);
				System.arraycopy(sectionData, 0, beforeSendDatas, command.length, sectionData.length);
				byte[] receivedDatas = new byte[300];
				int receivedLen = deviceApi.transCommand(beforeSendDatas, beforeSendDatas.length, receivedDatas, 3000);
				if(receivedLen<=0){
					Log.d(logTag, "command interaction timeout!");
					return false;
				}
				byte[] actualReceivedDatas = new byte[receivedLen];
				System.arraycopy(receivedDatas, 0, actualReceivedDatas, 0, receivedLen);
				if (actualReceivedDatas[actualReceivedDatas.length - 2] == (byte) 0x90&&actualReceivedDatas[actualReceivedDatas.length - 1]==(byte)0x00) {
					Log.d(logTag, "print section success");
				}else{
					Log.d(logTag, "print section fail");
					return false;
				}				
			}else{
				int curIndex=0;
				while(count>=1){
					byte[] sectionData = null;
					if(count>1){
						sectionData=new byte[254];
						command[2]=0x01;
						if(curIndex>0)command[2]=0x00;
					}else{
						if(curIndex!=0){
							Log.d(logTag, "else");
							sectionData=new byte[inputBytes.length-curIndex*254];
							command[2]=0x02;
						}
					}
					command[4]=(byte)sectionData.length;
					Log.d(logTag,String.valueOf(inputBytes.length));
					Log.d(logTag,String.valueOf(curIndex*254));
					Log.d(logTag,String.valueOf(sectionData.length));
					System.arraycopy(inputBytes, curIndex*254, sectionData, 0, sectionData.length);
					byte[] beforeSendDatas = new byte[command.length + sectionData.length];
					System.arraycopy(command, 0, beforeSendDatas, 0, command.length);
					System.arraycopy(sectionData, 0, beforeSendDatas, command.length, sectionData.length);
					byte[] receivedDatas = new byte[300];
					int receivedLen = deviceApi.transCommand(beforeSendDatas, beforeSendDatas.length, receivedDatas, 3000);
					if(receivedLen>0){
						byte[] actualReceivedDatas = new byte[receivedLen];
						System.arraycopy(receivedDatas, 0, actualReceivedDatas, 0, receivedLen);
						if (actualReceivedDatas[actualReceivedDatas.length - 2] == (byte) 0x90&&actualReceivedDatas[actualReceivedDatas.length - 1]==(byte)0x00) {
							Log.d(logTag, "print section success");
							curIndex++;
							count--;
							Log.d(logTag, "sectionAmount = " + String.valueOf(count));
						} else {
							Log.d(logTag, "print section fail");
							return false;
						}
					}else{
						Log.d(logTag, "command interaction timeout!");
						return false;
					}
				}
				
			}
			// A fixed command follows the segments; its reply is not checked, so the result
			// depends only on the segments.
			command = GPMethods.str2bytes(new String("F03303020600043232324C"));
			byte[] buf2 = new byte[300];
			deviceApi.transCommand(command, command.length, buf2, 3000);
			Log.i(logTag, "print operation success");
			return true;
		} catch (Exception ex) {
			Log.e(logTag, "error occurs trying to print custom sales slip");
			ex.printStackTrace();
		}
		return false;
	}
	
	public boolean printSalesSlip(SalesSlipModel salesSlipModel,byte slipType){
		
		try {
			String command="";
			if(salesSlipModel.getTerminalId()!=null){
				// Terminal, merchant number, expiry, card association, serial and authorization
				// values are hex of platform-charset bytes; names, banks and transaction type use
				// GBK; card, batch and select numbers are copied as given.
				String terminalId=GPMethods.bytesToHexString(salesSlipModel.getTerminalId().getBytes());
				command+="41"+GPMethods.bytesToHexString(new byte[] { (byte) (terminalId.length() / 2) })+ terminalId;
				Logger.log("d", logTag, "终端机号：" + terminalId);
			}
			if(salesSlipModel.getMerchantNo()!=null){
				String merchantNo=GPMethods.bytesToHexString(salesSlipModel.getMerchantNo().getBytes());
				command+="42"+GPMethods.bytesToHexString(new byte[] { (byte) (merchantNo.length() / 2) })+ merchantNo;
				Logger.log("d", logTag, "特约商户编号：" + merchantNo);
			}
			if(salesSlipModel.getMerchantName()!=null){
				String merchantName=GPMethods.bytesToHexString(salesSlipModel.getMerchantName().getBytes("GBK"));
				command+="9F4E"+GPMethods.bytesToHexString(new byte[] { (byte) (merchantName.length() / 2) })+ merchantName;
				Logger.log("d", logTag, "特约商户名称：" + merchantName);
			}
			if(salesSlipModel.getIssuingBank()!=null){
				String issuingBank=GPMethods.bytesToHexString(salesSlipModel.getIssuingBank().getBytes("GBK"));
				command+="44"+GPMethods.bytesToHexString(new byte[] { (byte) (issuingBank.length() / 2) })+ issuingBank;
				Logger.log("d", logTag, "发卡行：" + issuingBank);
			}
			if(salesSlipModel.getAcquiringBank()!=null){
				String acquiringBank=GPMethods.bytesToHexString(salesSlipModel.getAcquiringBank().getBytes("GBK"));
				command+="9F01"+GPMethods.bytesToHexString(new byte[] { (byte) (acquiringBank.length() / 2) })+ acquiringBank;
				Logger.log("d", logTag, "收单行：" + acquiringBank);
			}
			if(salesSlipModel.getCardNo()!=null){
				String cardNo=salesSlipModel.getCardNo();
				command+="02"+GPMethods.bytesToHexString(new byte[] { (byte) (cardNo.length() / 2) })+ cardNo;
				Logger.log("d", logTag, "卡号长度：" + cardNo.length());
			}
			if(salesSlipModel.getTransacttonType()!=null){
				String transacttonType=GPMethods.bytesToHexString(salesSlipModel.getTransacttonType().getBytes("GBK"));
				command+="01"+GPMethods.bytesToHexString(new byte[] { (byte) (transacttonType.length() / 2) })+ transacttonType;
				Logger.log("d", logTag, "交易类型：" + transacttonType);
			}
			if(salesSlipModel.getExpiry()!=null){
				String expiry=GPMethods.bytesToHexString(salesSlipModel.getExpiry().getBytes());
				command+="14"+GPMethods.bytesToHexString(new byte[] { (byte) (expiry.length() / 2) })+ expiry;
			}
			if(salesSlipModel.getBankcardAssociatton()!=null){
				String bankcardAssociatton=GPMethods.bytesToHexString(salesSlipModel.getBankcardAssociatton().getBytes());
				command+="63"+GPMethods.bytesToHexString(new byte[] { (byte) (bankcardAssociatton.length() / 2) })+bankcardAssociatton;
				Logger.log("d", logTag, "卡组织：" + bankcardAssociatton);
			}
			if(salesSlipModel.getBatchNo()!=null){
				String batchNo=salesSlipModel.getBatchNo();
				command+="60"+GPMethods.bytesToHexString(new byte[] { (byte) (batchNo.length() / 2) })+batchNo;
				Logger.log("d", logTag, "批次号：" + batchNo);
			}
			if(salesSlipModel.getSelectNo()!=null){
				String selectNo=salesSlipModel.getSelectNo();
				command+="11"+GPMethods.bytesToHexString(new byte[] { (byte) (selectNo.length() / 2) })+selectNo;
				Logger.log("d", logTag, "查询号：" + selectNo);
			}
			if(salesSlipModel.getDateTime()!=null){
				String dateStr=salesSlipModel.getDateTime();
				// The first 8 characters of dateTime go under tag 13 and the rest under tag 12; a
				// value shorter than 8 characters throws and ends in false.
				String date=dateStr.substring(0, 8);
				String time=dateStr.substring(8);
				command+="13"+GPMethods.bytesToHexString(new byte[] { (byte) (date.length() / 2) })+date;
				Logger.log("d", logTag, "日期：" + date);
				command+="12"+GPMethods.bytesToHexString(new byte[] { (byte) (time.length() / 2) })+time;
				Logger.log("d", logTag, "时间：" + time);
			}
			if(salesSlipModel.getSerialNo()!=null){
				String serialNo=GPMethods.bytesToHexString(salesSlipModel.getSerialNo().getBytes());
				command+="37"+GPMethods.bytesToHexString(new byte[] { (byte) (serialNo.length() / 2) })+serialNo;
				Logger.log("d", logTag, "序号：" + serialNo);
			}
			if(salesSlipModel.getAuthorizationNo()!=null){
				String authorizationNo=GPMethods.bytesToHexString(salesSlipModel.getAuthorizationNo().getBytes());
				command+="38"+GPMethods.bytesToHexString(new byte[] { (byte) (authorizationNo.length() / 2) })+authorizationNo;
				Logger.log("d", logTag, "授权号：" + authorizationNo);
			}
			if(salesSlipModel.getAmount()!=null){
				String appuntDisplay=salesSlipModel.getAmount();
				// The amount is left-padded with zeros to 12 characters, and longer values pass
				// unchanged; "1500" becomes 000000001500 with length byte 06.
				while(appuntDisplay.length()<12){
					  appuntDisplay="0"+appuntDisplay;
				   }
				command+="04"+GPMethods.bytesToHexString(new byte[] { (byte) (appuntDisplay.length() / 2) })+appuntDisplay;//交易金额
				Logger.log("d", logTag, "授权号：" + appuntDisplay);
			}
			// The signature is printed before the slip, and a failure returns false before the
			// slip is sent.
			if(salesSlipModel.getUserSign()!=null){
				if(printSignature(salesSlipModel.getUserSign())){
					Log.d(logTag, "printCustomSalesSlip success");
				}else{
					Log.d(logTag, "printCustomSalesSlip failed");
					return false;
				}
			}
			// selectNo leads the payload in the voucher-number position, followed by slipType and
			// the two-byte TLV length.
			return printSalesSlip(salesSlipModel.getSelectNo()
					+ GPMethods.bytesToHexString(new byte[] { slipType,(byte) (command.length() / 2 / 256), (byte) (command.length() / 2 % 256) }) + command, salesSlipModel.getUserSign());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 自定义电签单
	 * 
	 * @param salesSlip
	 *            电签单数据
	 * @param type
	 *            指令码
	 * @param signature
	 *            用户电子签名图片
	 * @return 打印结果 true 操作成功 false 操作失败
	 */
	public boolean printSalesSlip(SalesSlip salesSlip, byte type,
			byte[] signature) {
		if (null == salesSlip) {
			return false;
		}
		
		try {
			
			// A null trade amount throws here and the method returns false; otherwise the amount
			// is zero-padded to 12 characters.
			String amountDisplay = salesSlip.getTradeAmount();
			while(amountDisplay.length()<12){
				amountDisplay="0"+amountDisplay;
			}
			
			// 准备打印电签信息
			String bankCode = salesSlip.getBankCode();
			String merchantCode = salesSlip.getMerchantCode();
			// These fields become hex of their platform-charset bytes, so the builder's checks
			// apply to hex length: a 15-character merchant number gives 30, an 8-character
			// terminal number 16, and authorize and reference numbers need 6 characters to reach
			// 12. Null merchant, terminal, authorize and reference numbers become empty strings
			// and fail those checks.
			String merchantNo = salesSlip.getMerchantNo() != null ? GPMethods.bytesToHexString(salesSlip
					.getMerchantNo().getBytes()) : "";
			String terminalNo = salesSlip.getTerminalNo() != null ? GPMethods.bytesToHexString(salesSlip
					.getTerminalNo().getBytes()) : "";
			String operatorNo = salesSlip.getOperatorNo();
			String creditCompanyCode = salesSlip.getCreditCompanyCode() != null ? GPMethods.bytesToHexString(salesSlip
					.getCreditCompanyCode().getBytes()) : "";
			GPMethods.bytesToHexString((bankCode + merchantCode).getBytes());
			String approveCode = salesSlip.getAuthorizeNo() != null ? GPMethods.bytesToHexString(salesSlip
					.getAuthorizeNo().getBytes()) : "";
			String refnum = salesSlip.getReferenceNo() != null ? GPMethods.bytesToHexString(salesSlip
					.getReferenceNo().getBytes()) : "";

			// Bank code, merchant code, operator number and the text fields are passed raw and
			// encoded by the builder.
			return printSalesSlip(salesSlip.getMerchantName(), merchantNo, terminalNo, operatorNo,
					salesSlip.getCardNo(), creditCompanyCode, bankCode, merchantCode,
					salesSlip.getTransactionType(), salesSlip.getCardValidThru(), salesSlip.getBatchNo(),
					salesSlip.getVoucherNo(), approveCode, salesSlip.getTradeTime(), salesSlip.getTradeDate(),
					refnum, amountDisplay, salesSlip.getIcData55(), salesSlip.getBarCode(),
					salesSlip.getQRCode(), salesSlip.getCurrencyType(), salesSlip.getAdditionalData(),
					type, signature);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
}
