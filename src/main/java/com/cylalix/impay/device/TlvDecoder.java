package com.cylalix.impay.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes a run of single-byte-tag TLV items as the reader sends them: items are taken while their
 * tag is one of the given tags, and decoding ends at the first other byte (such as the status word
 * or padding) or at the end of the data. Lengths follow BER (81 xx, 82 xx xx) so field 55 data can
 * exceed 127 bytes.
 */
public class TlvDecoder {

    private final byte[] tags;

    public TlvDecoder(byte[] tags) {
        this.tags = tags;
    }

    public TlvItem[] decode(byte[] data) {
        List<TlvItem> items = new ArrayList<TlvItem>();
        int i = 0;
        while (i + 1 < data.length && isTag(data[i])) {
            String tag = GPMethods.bytesToHexString(new byte[]{data[i]}).toUpperCase();
            int[] len = TlvParser.readLength(data, i + 1);
            if (len == null || len[1] + len[0] > data.length) break;
            items.add(new TlvItem(tag, Arrays.copyOfRange(data, len[1], len[1] + len[0])));
            i = len[1] + len[0];
        }
        return items.toArray(new TlvItem[items.size()]);
    }

    private boolean isTag(byte b) {
        for (byte tag : tags) {
            if (tag == b) return true;
        }
        return false;
    }
}
