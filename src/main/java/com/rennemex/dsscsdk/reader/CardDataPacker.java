/*
 * Packs swiped card fields into one hex string. buildPacket lays the fields out in a byte array
 * behind an eight-byte header. It converts the hex-text fields with hexToBytes and copies the
 * plain-text fields as raw bytes, then renders the array as upper-case hex with bytesToHex or
 * encodeHexUpper. The result starts with either prefix or deviceType, depending on whether IC data
 * is present, and is also kept in lastPacket.
 */
package com.rennemex.dsscsdk.reader;

public class CardDataPacker {
    private String prefix;
    private String deviceType;
    private String lastPacket;


    /**
     * Upper-case digit table shared by both encoders; hexBytes holds the same digits as bytes so
     * bytesToHex can fill a byte array directly.
     */
    private final String hexChars = "0123456789ABCDEF";
    private final byte[] hexBytes = hexChars.getBytes();

    /**
     * Returns two upper-case hex digits per byte, high nibble first, or null for a null array;
     * masking with 240 before the shift keeps negative bytes in range, so 0xA5 gives "A5".
     */
    private String encodeHexUpper(byte[] bytes) {
        if (bytes == null) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder(bytes.length * 2);

            for (int i = 0; i < bytes.length; ++i) {
                sb.append(hexChars.charAt((bytes[i] & 240) >> 4));
                sb.append(hexChars.charAt(bytes[i] & 15));
            }

            return sb.toString();
        }
    }



    public CardDataPacker(String prefix, String deviceType) {
        this.prefix = prefix;
        this.deviceType = deviceType;
    }

    /**
     * Header: bytes 0-1 hold dataLength minus 2, big-endian; bytes 2-4 hold the three ints cast to
     * byte; bytes 5-7 hold the byte counts of cardno, ksn and firmWareVer. After the header come
     * track, card number, ksn, firmware text, four encStr bytes and mainfirmUpg. When icData is
     * non-empty, a two-byte IC length and the IC bytes follow. Hex fields count as length/2 bytes,
     * so an odd last digit is dropped.
     */
    public String buildPacket(String cardSerialId, String ksn, String trackInfo, int version, int hardWareMod, int hand_brush_id, String cardno, String firmWareVer, String encStr, String randomStr, String mainfirmUpg, String icData) {
        int dataLength;
        byte[] data;
        if (icData != null && !icData.equals("")) {
            // Worked example: 4-digit track, cardno and ksn, firmware "V1", empty mainfirmUpg and
            // 6-digit icData give 2+8+2+2+2+4+2+0+3 = 25 bytes, so the header holds 0x00 0x17.
            dataLength = trackInfo.length() / 2 + 8 + cardno.length() / 2 + ksn.length() / 2 + firmWareVer.length() + 4 + 2 + mainfirmUpg.length() / 2 + icData.length() / 2;
            data = new byte[dataLength];
            data[0] = (byte)((dataLength - 2) / 256);
            data[1] = (byte)((dataLength - 2) % 256);
            data[2] = (byte)version;
            data[3] = (byte)hardWareMod;
            data[4] = (byte)hand_brush_id;
            data[5] = (byte)(cardno.length() / 2);
            data[6] = (byte)(ksn.length() / 2);
            data[7] = (byte)firmWareVer.length();

            // A failing copy, such as encStr shorter than four bytes, is only printed; the
            // remaining bytes stay zero and the packet is still built. A null field throws
            // earlier, when the lengths are computed.
            try {
                System.arraycopy(this.hexToBytes(trackInfo.getBytes()), 0, data, 8, trackInfo.length() / 2);
                System.arraycopy(this.hexToBytes(cardno.getBytes()), 0, data, 8 + trackInfo.length() / 2, cardno.length() / 2);
                System.arraycopy(this.hexToBytes(ksn.getBytes()), 0, data, 8 + trackInfo.length() / 2 + cardno.length() / 2, ksn.length() / 2);
                System.arraycopy(firmWareVer.getBytes(), 0, data, 8 + trackInfo.length() / 2 + cardno.length() / 2 + ksn.length() / 2, firmWareVer.length());
                System.arraycopy(encStr.getBytes(), 0, data, 8 + trackInfo.length() / 2 + cardno.length() / 2 + ksn.length() / 2 + firmWareVer.length(), 4);
                System.arraycopy(this.hexToBytes(mainfirmUpg.getBytes()), 0, data, 8 + trackInfo.length() / 2 + cardno.length() / 2 + ksn.length() / 2 + firmWareVer.length() + 4, mainfirmUpg.length() / 2);
                // Two-byte big-endian count of IC bytes, placed straight after mainfirmUpg and
                // before the IC data.
                data[8 + trackInfo.length() / 2 + cardno.length() / 2 + ksn.length() / 2 + firmWareVer.length() + 4 + mainfirmUpg.length() / 2] = (byte)(icData.length() / 2 / 256);
                data[8 + trackInfo.length() / 2 + cardno.length() / 2 + ksn.length() / 2 + firmWareVer.length() + 4 + mainfirmUpg.length() / 2 + 1] = (byte)(icData.length() / 2 % 256);
                System.arraycopy(this.hexToBytes(icData.getBytes()), 0, data, 8 + trackInfo.length() / 2 + cardno.length() / 2 + ksn.length() / 2 + firmWareVer.length() + 4 + 2 + mainfirmUpg.length() / 2, icData.length() / 2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With IC data the packet starts with deviceType rather than prefix; both encoders
            // emit the same upper-case digits.
            if (!this.deviceType.equals("MY00") && !this.deviceType.equals("MI00") && !this.deviceType.equals("IC00")) {
                this.lastPacket = this.deviceType + this.bytesToHex(data);
            } else {
                this.lastPacket = this.deviceType + this.encodeHexUpper(data);
            }
        } else {
            // Same layout without the IC length and IC bytes: the earlier example with no icData
            // is 2+8+2+2+2+4 = 20 bytes, so the header holds 0x00 0x12.
            dataLength = trackInfo.length() / 2 + 8 + cardno.length() / 2 + ksn.length() / 2 + firmWareVer.length() + 4 + mainfirmUpg.length() / 2;
            data = new byte[dataLength];
            data[0] = (byte)((dataLength - 2) / 256);
            data[1] = (byte)((dataLength - 2) % 256);
            data[2] = (byte)version;
            data[3] = (byte)hardWareMod;
            data[4] = (byte)hand_brush_id;
            data[5] = (byte)(cardno.length() / 2);
            data[6] = (byte)(ksn.length() / 2);
            data[7] = (byte)firmWareVer.length();

            try {
                System.arraycopy(this.hexToBytes(trackInfo.getBytes()), 0, data, 8, trackInfo.length() / 2);
                System.arraycopy(this.hexToBytes(cardno.getBytes()), 0, data, trackInfo.length() / 2 + 8, cardno.length() / 2);
                System.arraycopy(this.hexToBytes(ksn.getBytes()), 0, data, trackInfo.length() / 2 + 8 + cardno.length() / 2, ksn.length() / 2);
                System.arraycopy(firmWareVer.getBytes(), 0, data, trackInfo.length() / 2 + 8 + cardno.length() / 2 + ksn.length() / 2, firmWareVer.length());
                System.arraycopy(encStr.getBytes(), 0, data, trackInfo.length() / 2 + 8 + cardno.length() / 2 + ksn.length() / 2 + firmWareVer.length(), 4);
                System.arraycopy(this.hexToBytes(mainfirmUpg.getBytes()), 0, data, trackInfo.length() / 2 + 8 + cardno.length() / 2 + ksn.length() / 2 + firmWareVer.length() + 4, mainfirmUpg.length() / 2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.lastPacket = this.prefix + this.bytesToHex(data);
        }

        return this.lastPacket;
    }

    /**
     * Pairs ASCII hex digits into bytes, high digit first, accepting either case; "3a" gives
     * 3*16+10 = 58. A character outside 0-9, a-f and A-F adds nothing to its nibble, and a
     * trailing odd character is ignored.
     */
    public byte[] hexToBytes(byte[] bytes) {
        byte[] nBytes = new byte[bytes.length / 2];

        for(int i = 0; i < bytes.length / 2; ++i) {
            if (bytes[i * 2] >= 48 && bytes[i * 2] <= 57) {
                nBytes[i] = (byte)((bytes[i * 2] & 15) * 16);
            } else if (bytes[i * 2] >= 97 && bytes[i * 2] <= 102) {
                nBytes[i] = (byte)((bytes[i * 2] - 97 + 10) * 16);
            } else if (bytes[i * 2] >= 65 && bytes[i * 2] <= 70) {
                nBytes[i] = (byte)((bytes[i * 2] - 65 + 10) * 16);
            }

            if (bytes[i * 2 + 1] >= 48 && bytes[i * 2 + 1] <= 57) {
                nBytes[i] = (byte)(nBytes[i] + (bytes[i * 2 + 1] & 15));
            } else if (bytes[i * 2 + 1] >= 97 && bytes[i * 2 + 1] <= 102) {
                nBytes[i] = (byte)(nBytes[i] + (bytes[i * 2 + 1] - 97 + 10));
            } else if (bytes[i * 2 + 1] >= 65 && bytes[i * 2 + 1] <= 70) {
                nBytes[i] = (byte)(nBytes[i] + (bytes[i * 2 + 1] - 65 + 10));
            }
        }

        return nBytes;
    }

    /**
     * Gives the same digits as encodeHexUpper but builds them as bytes; the mask after the shift
     * strips sign extension, so -1 gives "FF".
     */
    public String bytesToHex(byte[] bytes) {
        byte[] hexArray = new byte[bytes.length * 2];

        for(int i = 0; i < bytes.length; ++i) {
            hexArray[i * 2] = hexBytes[bytes[i] >> 4 & 15];
            hexArray[i * 2 + 1] = hexBytes[bytes[i] & 15];
        }

        return new String(hexArray);
    }
}
