package com.cylalix.impay.device;

/**
 * One tag-length-value item; the tag is upper-case hex, e.g. "9F26".
 */
public class TlvItem {

    private final String tag;
    private final byte[] value;

    public TlvItem(String tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }
}
