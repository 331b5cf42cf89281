/*
 * Holds the two enums callers pass to SwiperApi. PayType is checked by isPayTypeSupported and
 * exposes a numeric code. SwiperFlag is forwarded by sendFlag to the swipe manager.
 */
package com.rennemex.dsscsdk.controller;

public final class SwiperFlags {
    public enum PayType {
        PAY_SWIPE_CARD(0x0, "刷卡支付"),
        PAY_ACCOUNT(0x1, "微信支付"),
        PAY_NFC(0x2, "NFC支付");

        private int code = 0;
        private String description = "";

        private PayType(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public int getCode() {
            return this.code;
        }
    }

    public enum SwiperFlag {
        FLAG_SWIPECARD_CONTINUE,
        FLAG_SWIPE_CONNECTION,
        FLAG_AUTO_AUDIO_CONNECTION
    }

}
