/*
 * Parses the firmware server's JSON reply once, in the constructor, into six read-only fields, and
 * can check the firmware data against its SHA-1. A key missing from the reply gives "" for text
 * fields and 0 for dataLength, which are the same as the defaults.
 */
package com.zaldalia.p27.lib.model;

import org.json.JSONObject;

import java.security.MessageDigest;

/**
 * The firmware server's reply. Text that is not a JSON object leaves every field empty.
 */
public class UpGradeEntity {

    private String code = "";
    private String encFirmwareData = "";
    private int dataLength;
    private String signData = "";
    private String version = "";
    private String fileSHA1 = "";

    public UpGradeEntity(String json) {
        // JSONObject either parses or throws before any field is assigned, and the opt calls do
        // not throw, so the fields are either all read or all left at their defaults.
        try {
            JSONObject obj = new JSONObject(json);
            code = obj.optString("code");
            encFirmwareData = obj.optString("encFirmwareData");
            dataLength = obj.optInt("dataLength");
            signData = obj.optString("signData");
            version = obj.optString("version");
            fileSHA1 = obj.optString("fileSHA1");
        } catch (Exception e) {
        }
    }

    public String getCode() {
        return code;
    }

    public String getEncFirmwareData() {
        return encFirmwareData;
    }

    public int getDataLength() {
        return dataLength;
    }

    public String getSignData() {
        return signData;
    }

    public String getVersion() {
        return version;
    }

    public String getFileSHA1() {
        return fileSHA1;
    }

    /** True when the SHA-1 of the firmware bytes (hex-decoded) equals fileSHA1. */
    public boolean digestSHA() {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // encFirmwareData is hex text. It is turned into bytes, hashed, and the digest written
            // back as upper-case hex, so equalsIgnoreCase also accepts a lower-case fileSHA1.
            byte[] digest = md.digest(com.zaldalia.p27.lib.util.DCCharUtils.hexString2ByteArray(encFirmwareData));
            // An empty fileSHA1 always gives false, because a SHA-1 digest always yields 40 hex
            // digits.
            return com.zaldalia.p27.lib.util.DCCharUtils.showResult16Str(digest).equalsIgnoreCase(fileSHA1);
        } catch (Exception e) {
            // Any exception, such as SHA-1 being unavailable, counts as a mismatch.
            return false;
        }
    }
}
