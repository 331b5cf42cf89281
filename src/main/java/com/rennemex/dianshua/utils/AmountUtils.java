package com.rennemex.dianshua.utils;

import java.math.BigDecimal;

public class AmountUtils {

    /**
     * 分转元: "12345" becomes "123.45", "10000" becomes "100" (whole yuan without decimals). Text
     * that is not a number throws NumberFormatException.
     */
    public static String changeF2Y(String amount) {
        return new BigDecimal(amount).movePointLeft(2).stripTrailingZeros().toPlainString();
    }
}
