/*
 * Read-only result of front-side recognition: name, number, gender, race, address and a nested
 * birthday split into year, month and day.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

/**
 * 身份证正面识别结果
 */
public class IDCardInfoFromPhotograph {

    private String name;
    private String id_card_number;
    private String gender;
    private String race;
    private String address;
    /**
     * Null when not filled, in which case getBirthday returns null and callers must check before
     * reading its parts.
     */
    private Birthday birthday;

    public String getName() {
        return name;
    }

    public String getId_card_number() {
        return id_card_number;
    }

    public String getGender() {
        return gender;
    }

    public String getRace() {
        return race;
    }

    public String getAddress() {
        return address;
    }

    public Birthday getBirthday() {
        return birthday;
    }

    /**
     * 出生日期，各部分为文本，如 "1990"、"01"、"02"
     */
    public static class Birthday {

        /**
         * Each part is text, so zero padding such as "01" is kept as written.
         */
        private String year;
        private String month;
        private String day;

        public String getYear() {
            return year;
        }

        public String getMonth() {
            return month;
        }

        public String getDay() {
            return day;
        }
    }
}
