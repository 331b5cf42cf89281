/*
 * Validates mainland identity numbers by sending both public checks through getBirthday, which
 * returns a parsed date only when the format, the check character, the region prefix and the birth
 * date all pass. isValidatedAllIdcard only tests that date for null; isValidatedDateAllIdcard also
 * rejects dates after now. checkCode supplies the expected 18th character from a weighted sum of
 * the first 17 digits.
 */
package com.rennemex.dianshua.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号码校验（GB 11643）：15 位或 18 位，地区码、出生日期与校验码。
 */
public class IdcardValidatorUtil {

    /* 省、自治区、直辖市代码 */
    private static final String[] PROVINCE_CODES = {"11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33",
            "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63",
            "64", "65", "71", "81", "82", "91"};
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 15 位或 18 位身份证号码是否合法
     */
    public static boolean isValidatedAllIdcard(String idcard) {
        return getBirthday(idcard) != null;
    }

    /**
     * 同上，且出生日期不晚于今天
     */
    public static boolean isValidatedDateAllIdcard(String idcard) {
        Date birthday = getBirthday(idcard);
        return birthday != null && !birthday.after(new Date());
    }

    /**
     * The birth date of a valid number, null when the number is not valid.
     */
    static Date getBirthday(String idcard) {
        if (idcard == null) {
            return null;
        }
        String birth;
        // 15-digit numbers carry no check character, and their six-digit birth date is read as
        // 19yy, e.g. digits 6 to 11 "850312" become "19850312".
        if (idcard.matches("\\d{15}")) {
            birth = "19" + idcard.substring(6, 12);
        } else if (idcard.matches("\\d{17}[0-9Xx]")) {
            // The 18th character is compared after upper-casing, so a trailing 'x' is accepted as
            // 'X'.
            if (checkCode(idcard.substring(0, 17)) != Character.toUpperCase(idcard.charAt(17))) {
                return null;
            }
            birth = idcard.substring(6, 14);
        } else {
            return null;
        }
        boolean province = false;
        for (String code : PROVINCE_CODES) {
            // Only the first two digits are checked against the region list.
            if (code.equals(idcard.substring(0, 2))) {
                province = true;
                break;
            }
        }
        if (!province) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects impossible dates such as 19990230 instead of rolling them
        // over into March.
        format.setLenient(false);
        try {
            Date date = format.parse(birth);
            // A plain string comparison is enough because both sides are eight-digit yyyyMMdd
            // text; dates before 1900 give null.
            return birth.compareTo("19000101") >= 0 ? date : null;
        } catch (ParseException e) {
            return null;
        }
    }

    private static char checkCode(String first17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Every character here is a digit, because the caller matched \d{17} first; sum mod 11
            // picks one of the 11 check codes.
            sum += (first17.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11];
    }
}
