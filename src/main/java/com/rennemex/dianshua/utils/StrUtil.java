/*
 * Static, stateless string checks and conversions: Chinese-name and mobile-number patterns, a
 * 10,000,000 amount ceiling, two differing blank tests, Base64 round-tripping and newline-to-<br>
 * replacement. Several methods call String methods directly and so fail on null input.
 */
package com.rennemex.dianshua.utils;

import android.util.Base64;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrUtil {

    /**
     * 校验中文名字
     *
     * @param name
     * @return
     */
    public static boolean checkChineseName(String name) {
        // Needs at least two CJK ideographs (U+4E00 to U+9FA5) with at most one middle dot U+00B7
        // between them; a two-character name matches, a single character does not.
        return name.matches("[\u4E00-\u9FA5]+[\u00b7]?[\u4E00-\u9FA5]+$");
    }

    /**
     * 验证金额是否在1000万以内
     *
     * @param amount
     * @return
     */
    public static boolean checkTransAmount(String amount) {

        // Empty input counts as within the limit.
        if (amount.equals("")) {
            return true;
        }

        double tmp = 0.0d;
        try {
            // Strips the yuan sign and thousands separators first, so "￥1,234.50" parses as
            // 1234.5; text that still fails to parse is treated as within the limit.
            tmp = Double.parseDouble(amount.replace("￥", "").replace(",", ""));
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        double base = 10000000.000d;

        // The limit is inclusive: 10000000 passes, 10000000.01 fails.
        if (tmp - base > 0.000d) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isEmpty(String in) {
        // Whitespace-only strings count as empty because of trim().
        if (in == null || in.trim().length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断内容是否是数字
     *
     * @param content
     * @return
     */
    public static Boolean isNumber(String content) {
        Boolean is_number = false;
        // Only one or more ASCII digits pass; signs, decimal points and an empty string give
        // false.
        boolean isNumber = content.matches("^[0-9]+$");
        if (isNumber) {
            is_number = true;
        }
        return is_number;
    }

    /**
     * 字符串转Base64
     *
     * @param content
     * @return
     */
    public static String stringToBase64(String content) {
        // Encodes with the platform default charset, and Base64.DEFAULT inserts line breaks into
        // long output.
        return Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
    }

    /**
     * base64转字符串
     *
     * @param base64
     * @return
     */
    public static String base64Tostring(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT));
    }

    //替换回车
    public static String replaceEnter(String strs) {
        String s = strs;
        // \r\n is tried before single \r or \n, so a Windows line ending becomes one <br>, while a
        // \n\r pair becomes two.
        Pattern p = Pattern.compile("(\r\n|\r|\n|\n\r)");
        Matcher m = p.matcher(s);
        s = m.replaceAll("<br>");
        return s;
    }

    //手机号正则表达式校验
    public static Boolean isMobileNo(String mobiles) {
        if (isEmpty(mobiles)) {
            return false;
        }
        // Eleven digits, starting with 1 and then 3, 4, 5, 7 or 8; country codes or separators
        // make it fail.
        return (mobiles.matches("[1][34578]\\d{9}"));
    }

    public static boolean isBlank(String str) {
        if (str == null || "".equals(str))		{
            return true;
        }
        // Only space, tab, CR and LF count as blank here, unlike isEmpty, whose trim() drops every
        // character up to U+0020.
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllLowerCase(String input) {
        if (input != null && !isEmpty(input)) {
            int length = input.length();
            // Any character that is not lowercase, digits and spaces included, gives false; null
            // or whitespace-only input also gives false.
            for (int i = 0; i < length; ++i)
                if (!Character.isLowerCase(input.charAt(i)))
                    return false;
            return true;
        }
        return false;
    }

}
