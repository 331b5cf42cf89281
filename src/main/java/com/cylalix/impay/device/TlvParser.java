package com.cylalix.impay.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Walks BER-TLV data and keeps, in order, the items whose tag is in the given list; other items
 * are skipped. Tags of the form xF/1F take further bytes while bit 8 is set, lengths 81 and 82
 * take one and two further bytes. Parsing stops at the end of the data or at an item that runs past
 * it, so trailing bytes (status word, zero padding) do no harm.
 */
public class TlvParser {

    private final List<String> tags = new ArrayList<String>();

    public TlvParser(String[] tags) {
        for (String tag : tags) {
            this.tags.add(tag.toUpperCase());
        }
    }

    public TlvParser(byte[] tags) {
        for (byte tag : tags) {
            this.tags.add(GPMethods.bytesToHexString(new byte[]{tag}).toUpperCase());
        }
    }

    public TlvItem[] parse(byte[] data) {
        List<TlvItem> items = new ArrayList<TlvItem>();
        int i = 0;
        while (i < data.length) {
            int tagStart = i;
            i = skipTag(data, i);
            if (i >= data.length) break;
            String tag = GPMethods.bytesToHexString(Arrays.copyOfRange(data, tagStart, i)).toUpperCase();
            int[] len = readLength(data, i);
            if (len == null || len[1] + len[0] > data.length) break;
            i = len[1];
            if (tags.contains(tag)) {
                items.add(new TlvItem(tag, Arrays.copyOfRange(data, i, i + len[0])));
            }
            i += len[0];
        }
        return items.toArray(new TlvItem[items.size()]);
    }

    /** Index after the tag that starts at i. */
    static int skipTag(byte[] data, int i) {
        if ((data[i++] & 0x1F) == 0x1F) {
            while (i < data.length && (data[i] & 0x80) != 0) i++;
            i++;
        }
        return i;
    }

    /** {length, index of the value} for the length field at i, or null when it is cut off. */
    static int[] readLength(byte[] data, int i) {
        int first = data[i++] & 0xFF;
        if (first < 0x80) return new int[]{first, i};
        int n = first & 0x7F;
        if (n == 0 || n > 2 || i + n > data.length) return null;
        int len = 0;
        for (int k = 0; k < n; k++) len = (len << 8) | (data[i++] & 0xFF);
        return new int[]{len, i};
    }
}
