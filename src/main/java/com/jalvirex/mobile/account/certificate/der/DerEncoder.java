/*
 * Low-level DER helpers that the other classes nest to build every structure: wrapTlv frames
 * content with a one-byte tag and a length, encodeOid turns a dotted OID string into content
 * bytes, and concat joins arrays.
 */
package com.jalvirex.mobile.account.certificate.der;

public class DerEncoder
{
    /**
     * Complete elements, tag and length included, for BOOLEAN true and NULL.
     */
    public static final byte[] trueValue = new byte[]{0x01, 0x01, (byte) 0xFF};
    public static final byte[] nullValue = new byte[]{0x05, 0x00};

    /**
     * Returns the count of 7-bit groups beyond the first, one less than the byte count: 127 gives
     * 0, 840 gives 1, 113549 gives 2.
     */
    private static int base128Length(long x) {
        int result = 0;

        long l = 1;
        for (int i = 0; x >= l << (++i * 7); ) {
            result = i;
        }

        return result;
    }

    /**
     * Writes from the most significant group down, with bit 0x80 on every byte but the last; for
     * 840 and i=1 it writes 0x80+6 = 0x86, the cast dropping the fraction of 840/128, then
     * recurses with 72 as 0x48.
     */
    private static void writeBase128(int i, long x, byte[] barray) {
        if (i == 0) {
            barray[barray.length - 1] = (byte) x;
        } else {
            barray[barray.length - 1 - i] = (byte) (0x80 + x / Math.pow(0x80, i));
        }

        if (i - 1 >= 0) {
            writeBase128(i - 1, (int) (x % Math.pow(0x80, i)), barray);
        }
    }

    /**
     * Big-endian bytes without leading zeros for non-negative input, e.g. 300 gives 01 2C.
     */
    public static byte[] toMinimalBytes(int x) {
        int i = 1;

        if (x <= 0xFF) {
            i = 1;
        } else if (x <= 0xFFFF) {
            i = 2;
        } else if (x <= 0xFFFFFF) {
            i = 3;
        } else {
            i = 4;
        }

        byte[] barray = new byte[i];

        for (int j = 0; j < barray.length; j++) {
            barray[j] = (byte) (x >> (barray.length - 1 - j) * 8);
        }

        return barray;
    }

    public static byte[] wrapTlv(int tag, byte[] der) {
        byte[] lengthDer = null;
        byte[] result = null;

        // From 128 bytes up the long form is used, 0x80 plus the count of length bytes, then those
        // bytes: a 300-byte body gets 82 01 2C.
        if (der.length >= 0x80) {
            lengthDer = toMinimalBytes(der.length);
            byte[] elengthDer = new byte[lengthDer.length + 1];
            elengthDer[0] = (byte) (0x80 + lengthDer.length);
            System.arraycopy(lengthDer, 0, elengthDer, 1, lengthDer.length);
            lengthDer = elengthDer;
        } else {
            lengthDer = new byte[]{(byte) der.length};
        }

        result = new byte[1 + lengthDer.length + der.length];
        result[0] = (byte) tag;

        System.arraycopy(lengthDer, 0, result, 1, lengthDer.length);
        System.arraycopy(der, 0, result, lengthDer.length + 1, der.length);

        return result;
    }

    public static byte[] encodeOid(String s) {
        String[] segments = s.split("\\.");
        // The first two arcs share one byte as 40*first+second, e.g. "1.2" gives 42; fewer than
        // two segments make this line throw.
        byte[] oidDer = new byte[]{(byte) (Integer.parseInt(segments[0]) * 40 + Integer.parseInt(segments[1]))};

        for (int i = 2; i < segments.length; i++) {
            long v = Long.parseLong(segments[i]);
            int m = base128Length(v);
            byte[] der = new byte[m + 1];
            writeBase128(m, v, der);
            byte[] result = new byte[oidDer.length + der.length];
            System.arraycopy(oidDer, 0, result, 0, oidDer.length);
            System.arraycopy(der, 0, result, oidDer.length, der.length);
            oidDer = result;
        }

        return oidDer;
    }

    /**
     * A null first array counts as empty; the second must not be null, and a new array is
     * returned.
     */
    public static byte[] concat(byte[] array0, byte[] array1) {
        if (array0 == null) {
            array0 = new byte[0];
        }

        byte[] result = new byte[array0.length + array1.length];

        System.arraycopy(array0, 0, result, 0, array0.length);

        System.arraycopy(array1, 0, result, array0.length, array1.length);

        return result;
    }
}
