/* Stand-in for the TianYu reader SDK's device API, i.e. the card reader itself (not served). It
 * answers the APDU-style commands CWhtySwiperController sends through transCommand: the reply is
 * written into the buffer, ends in a status word (90 00 success, 80 27 card timeout, 80 05 cancelled,
 * 6F 00 reader failure, 6D 00 unknown command) and its length is returned; -1 when no reader is
 * linked. The card, PIN and KSN come from devicestub.CardSetting. */
package com.cylalix.device.inter;

import com.cylalix.bluetooth.manage.util.BlueToothUtil;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

import devicestub.CardSetting;

public class AndroidDeviceApi<R, C, P> {

    private final SecureRandom random = new SecureRandom();
    private volatile boolean linked;
    private volatile boolean cancelled;
    /** Card number of the card last read, for the PIN block. */
    private String lastPan = "";

    public boolean init(C context, Object[] params) {
        return true;
    }

    /** Called by ADIPlugin once the Bluetooth link to the reader is up. */
    public void link(String address) {
        linked = true;
        cancelled = false;
        BlueToothUtil.ACL_BT_CONN_STATE = true;
    }

    public boolean disConnect() {
        linked = false;
        BlueToothUtil.ACL_BT_CONN_STATE = false;
        return true;
    }

    /** Stops the card read or PIN entry under way. */
    public void cancel() {
        cancelled = true;
    }

    public int transCommand(byte[] command, int length, byte[] reply, int timeoutMillis) {
        if (!linked) {
            return -1;
        }
        int cla = command[0] & 0xFF;
        int ins = command[1] & 0xFF;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (cla == 0xFE && ins == 0x01) {
            info(command[3] & 0xFF, out);
        } else if (cla == 0xF0 && ins == 0x6C) {
            identify(out);
        } else if (cla == 0xF0 && ins == 0xB0) {
            write(out, CardSetting.bytesOf(CardSetting.serialNo()));
            ok(out);
        } else if (cla == 0xF0 && ins == 0x98) {
            readCard(command, out);
        } else if (cla == 0xF0 && ins == 0x99) {
            if (cancelled) {
                cancelled = false;
                return -3;
            }
            String pinBlock = CardSetting.pinBlock(CardSetting.pin(), lastPan);
            write(out, CardSetting.fromHex(pinBlock));
            ok(out);
        } else if (cla == 0xF0 && ins == 0x9A) {
            // MAC over the random block and the data after the header (Lc of 1 or 3 bytes)
            int start = (command[4] & 0xFF) == 0 ? 7 : 5;
            byte[] data = new byte[length - start];
            System.arraycopy(command, start, data, 0, data.length);
            write(out, CardSetting.mac(data));
            ok(out);
        } else if ((cla == 0xF0 && (ins == 0xD4 || ins == 0x32 || ins == 0x33)) || (cla == 0xFD && ins == 0x03)) {
            // confirm, print slip / image / feed
            ok(out);
        } else {
            out.write(0x6D);
            out.write(0x00);
        }
        byte[] bytes = out.toByteArray();
        System.arraycopy(bytes, 0, reply, 0, bytes.length);
        return bytes.length;
    }

    /** FE 01 01 xx: 06 KSN (2-byte header), 09 device KSN, 0A capability bits, as TLV. */
    private void info(int item, ByteArrayOutputStream out) {
        byte[] ksn = CardSetting.bytesOf(CardSetting.ksn());
        if (item == 0x06 || item == 0x09) {
            tlv(out, item, ksn);
        } else if (item == 0x0A) {
            // byte 1: Bluetooth, magnetic stripe, IC card; byte 2: printer, buzzer, LCD, keypad
            tlv(out, item, new byte[]{(byte) 0x85, (byte) 0x1D});
        } else {
            out.write(0x6A);
            out.write(0x82);
            return;
        }
        ok(out);
    }

    /** F0 6C: KSN (01), a random factor (02) and the check value over both (03). */
    private void identify(ByteArrayOutputStream out) {
        byte[] ksn = CardSetting.bytesOf(CardSetting.ksn());
        byte[] factor = new byte[8];
        random.nextBytes(factor);
        byte[] both = new byte[ksn.length + factor.length];
        System.arraycopy(ksn, 0, both, 0, ksn.length);
        System.arraycopy(factor, 0, both, ksn.length, factor.length);
        tlv(out, 0x01, ksn);
        tlv(out, 0x02, factor);
        tlv(out, 0x03, CardSetting.mac(both));
        ok(out);
    }

    /**
     * F0 98: the card kind (00 magnetic stripe, 01 IC card), then the card's items as TLV: stripe
     * PAN, track 2, expiry, service code; IC card sequence number, PAN, field 55, track 2, expiry.
     */
    private void readCard(byte[] command, ByteArrayOutputStream out) {
        if (cancelled) {
            cancelled = false;
            out.write(0x80);
            out.write(0x05);
            return;
        }
        if (CardSetting.failTimeout() || !CardSetting.hasCard()) {
            out.write(0x80);
            out.write(0x27);
            return;
        }
        if (CardSetting.failError()) {
            out.write(0x6F);
            out.write(0x00);
            return;
        }
        lastPan = CardSetting.pan();
        byte[] pan = CardSetting.fromHex(CardSetting.padF(lastPan));
        byte[] track2 = CardSetting.fromHex(CardSetting.track2Hex());
        byte[] expiry = CardSetting.fromHex(CardSetting.padF(CardSetting.expiry()));
        if (CardSetting.isIcCard()) {
            String icData = CardSetting.icData();
            String appExpiry = CardSetting.tlvValue(icData, "5F24");
            out.write(0x01);
            tlv(out, 0x01, CardSetting.fromHex(CardSetting.tlvValue(icData, "5F34")));
            tlv(out, 0x02, pan);
            tlv(out, 0x03, CardSetting.fromHex(icData));
            tlv(out, 0x04, track2);
            tlv(out, 0x05, appExpiry.length() > 0 ? CardSetting.fromHex(appExpiry) : expiry);
        } else {
            out.write(0x00);
            tlv(out, 0x01, pan);
            tlv(out, 0x02, track2);
            tlv(out, 0x03, expiry);
            tlv(out, 0x04, CardSetting.fromHex(CardSetting.padF(CardSetting.serviceCode())));
        }
        ok(out);
    }

    private static void tlv(ByteArrayOutputStream out, int tag, byte[] value) {
        if (value == null) value = new byte[0];
        out.write(tag);
        if (value.length > 0xFF) {
            out.write(0x82);
            out.write(value.length >> 8);
            out.write(value.length);
        } else if (value.length > 0x7F) {
            out.write(0x81);
            out.write(value.length);
        } else {
            out.write(value.length);
        }
        write(out, value);
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes) {
        if (bytes != null) out.write(bytes, 0, bytes.length);
    }

    private static void ok(ByteArrayOutputStream out) {
        out.write(0x90);
        out.write(0x00);
    }
}
