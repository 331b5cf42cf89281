/* Stand-in for the DongLian reader SDK's BlueManager, i.e. the card reader itself (not served). It
 * answers CDcSwiperController's commands with the tag maps the controller reads ("0000" status,
 * then the command's tags; single-byte flags as one char), computed from the card of
 * devicestub.CardSetting. The connect result is posted to the main looper; the other calls answer
 * at once on the caller's thread. */
package com.zaldalia.p27.lib.model;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.inter.BlueStateListener;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import devicestub.CardSetting;

public class BlueManager {

    private final BlueStateListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private volatile boolean connected;
    private volatile boolean cancelled;
    /** Firmware upload in progress: expected byte count and what came so far. */
    private int firmwareSize;
    private StringBuilder firmware = new StringBuilder();

    private BlueManager(BlueStateListener listener) {
        this.listener = listener;
    }

    public static BlueManager creatBlueManager(Context context, BlueStateListener listener) {
        return new BlueManager(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    public void startConnect(final String address, int timeout) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = address != null && BluetoothAdapter.checkBluetoothAddress(address);
                listener.conDeviceState(connected ? 1 : 0, new DcBleDevice("", address));
            }
        });
    }

    public void disconnectDevice() {
        connected = false;
    }

    public Map<String, String> getDeviceInfo() {
        Map<String, String> map = status();
        if (connected) {
            map.put("01", CardSetting.serialNo());
            // personalised
            map.put("02", "\u0000");
            map.put("07", CardSetting.ksn());
            // application version 1.0
            map.put("0B", "\u0001\u0000");
        }
        return map;
    }

    public Map<String, String> get59() {
        Map<String, String> map = status();
        if (connected) {
            String factor = randomHex(8);
            map.put("03", CardSetting.serialNo());
            map.put("0E", factor);
            map.put("07", CardSetting.toHex(CardSetting.mac((CardSetting.serialNo() + factor).getBytes())));
        }
        return map;
    }

    /** Waits for the card: "01" is 0x01 magnetic stripe or 0x02 chip card. */
    public Map<String, String> startCSwiper(String amount, char mode, int timeout) {
        cancelled = false;
        Map<String, String> map = status();
        if (!connected) return map;
        if (CardSetting.failTimeout() || !CardSetting.hasCard()) {
            map.put("0000", "0002");
        } else if (CardSetting.failError()) {
            map.put("0000", "0001");
        } else {
            map.put("01", CardSetting.isIcCard() ? "\u0002" : "\u0001");
        }
        return map;
    }

    /** Magnetic stripe read. */
    public Map<String, String> readUPCard(byte[] appRandom) {
        Map<String, String> map = status();
        if (!connected) return map;
        String track2 = CardSetting.track2();
        map.put("01", "00");
        map.put("04", randomHex(4) + CardSetting.toHex(appRandom));
        map.put("05", CardSetting.padF(CardSetting.pan()));
        map.put("06", CardSetting.expiry());
        map.put("07", "00");
        map.put("08", CardSetting.toHex(new byte[]{(byte) track2.length()}));
        map.put("09", "00");
        map.put("0A", CardSetting.track2Hex());
        return map;
    }

    /** PIN keyed in on the reader: "01" is "01" when entered, "02" the PIN block. */
    public Map<String, String> getPinBlock(int timeout, char mode, int tradeType, String amount) {
        Map<String, String> map = status();
        if (!connected) return map;
        map.put("01", cancelled ? "00" : "01");
        map.put("02", CardSetting.pinBlock());
        return map;
    }

    public Map<String, String> dealPBOCStandTrans(int tradeType, String amountDescribe, String amount, byte[] appRandom) {
        return pbocTrans(appRandom);
    }

    public Map<String, String> dealPBOCStandTrans_RFCard(int tradeType, String amountDescribe, String amount, byte[] appRandom) {
        return pbocTrans(appRandom);
    }

    /**
     * Second EMV step with the issuer's answer: DF75 0x01 when the answer code (8A) is "00",
     * 0x04 when it is another code, 0x02 when there is none.
     */
    public Map<String, String> dealPBOCStandTrans_Two(String option, String tlv) {
        Map<String, String> map = status();
        if (!connected) return map;
        String answer = CardSetting.tlvValue(tlv, "8A");
        map.put("DF75", answer.length() == 0 ? "\u0002" : ("3030".equals(answer) ? "\u0001" : "\u0004"));
        return map;
    }

    public Map<String, String> calcMac(int keyIndex, byte[] data, boolean last) {
        Map<String, String> map = status();
        if (!connected) return map;
        byte[] mac = CardSetting.mac(data);
        StringBuilder chars = new StringBuilder();
        for (byte b : mac) chars.append((char) (b & 0xFF));
        map.put("01", chars.toString());
        return map;
    }

    public void cancleTrans() {
        cancelled = true;
    }

    public void cancleTrans_onlySend() {
        cancelled = true;
    }

    public Map<String, String> get1F01() {
        Map<String, String> map = status();
        if (!connected) return map;
        map.put("01", CardSetting.serialNo());
        map.put("02", CardSetting.toHex(CardSetting.serialNo().getBytes()));
        map.put("03", randomHex(8));
        map.put("04", "0100");
        return map;
    }

    public Map<String, String> get1F02(int size, int dataLength, String signData, String version, String fileSHA1) {
        firmwareSize = size;
        firmware = new StringBuilder();
        return status();
    }

    /** Takes one chunk of the firmware; the last one is answered with its digest (02) and a key (03). */
    public Map<String, String> sendBinData(String hexChunk) {
        Map<String, String> map = status();
        if (!connected) return map;
        firmware.append(hexChunk);
        if (firmware.length() / 2 >= firmwareSize) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(CardSetting.fromHex(firmware.toString()));
                map.put("02", CardSetting.toHex(digest));
            } catch (Exception e) {
                map.put("0000", "0001");
            }
            map.put("03", randomHex(8));
        }
        return map;
    }

    private Map<String, String> pbocTrans(byte[] appRandom) {
        Map<String, String> map = status();
        if (!connected) return map;
        String pan = CardSetting.pan();
        map.put("57", CardSetting.track2Hex());
        map.put("5A", CardSetting.padF(pan));
        // online authorisation requested
        map.put("DF75", "03");
        map.put("encData", CardSetting.icData());
        map.put("random", randomHex(4) + CardSetting.toHex(appRandom));
        map.put("cardOwnerName", CardSetting.holderName());
        map.put("expiredDate", CardSetting.expiry());
        map.put("twoMTEncData", CardSetting.track2Hex());
        map.put("cardSN", pan);
        return map;
    }

    /** "0000" on a live link, "0001" (send failed) otherwise. */
    private Map<String, String> status() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("0000", connected ? "0000" : "0001");
        return map;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return CardSetting.toHex(b);
    }
}
