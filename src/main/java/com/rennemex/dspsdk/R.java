package com.rennemex.dspsdk;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int pay_sdk_activity_anim_push_left_in = 2130772000;
        public static final int pay_sdk_fragment_anim_push_left_out = 2130772001;

        private anim() {
        }
    }

    public static final class color {
        public static final int colorAccent = 2131099809;
        public static final int colorPrimary = 2131099810;
        public static final int colorPrimaryDark = 2131099811;

        private color() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int pay_sdk_close = 2131558401;
        public static final int pay_sdk_connect_state1 = 2131558402;
        public static final int pay_sdk_connect_state2 = 2131558403;
        public static final int pay_sdk_connect_state3 = 2131558404;
        public static final int pay_sdk_connect_state4 = 2131558405;
        public static final int pay_sdk_gougou = 2131558406;
        public static final int pay_sdk_icon_nfc = 2131558407;
        public static final int pay_sdk_icon_sale_bank = 2131558408;
        public static final int pay_sdk_icon_swipecard = 2131558409;
        public static final int pay_sdk_icon_wetch = 2131558410;
        public static final int pay_sdk_loading = 2131558411;
        public static final int pay_sdk_nfc_bg = 2131558412;
        public static final int pay_sdk_saleslip_left_bg = 2131558413;
        public static final int pay_sdk_saleslip_right_bg = 2131558414;
        public static final int pay_sdk_saleslip_sharp = 2131558415;
        public static final int pay_sdk_swiper_bd = 2131558416;
        public static final int pay_sdk_swiper_bf = 2131558417;
        public static final int pay_sdk_swiper_bh = 2131558418;
        public static final int pay_sdk_swiper_blue_ring = 2131558419;
        public static final int pay_sdk_swiper_bs = 2131558420;
        public static final int pay_sdk_swiper_bt = 2131558421;
        public static final int pay_sdk_swiper_by = 2131558422;
        public static final int pay_sdk_swiper_bz = 2131558423;
        public static final int pay_sdk_swiper_detected_anim_3 = 2131558424;
        public static final int pay_sdk_swiper_detected_anim_4 = 2131558425;
        public static final int pay_sdk_swiper_detected_icc_1 = 2131558426;
        public static final int pay_sdk_swiper_detected_icc_2 = 2131558427;
        public static final int pay_sdk_swiper_icon_bluetooth = 2131558428;
        public static final int pay_sdk_swiper_ma = 2131558429;
        public static final int pay_sdk_swiper_mf = 2131558430;
        public static final int pay_sdk_swiper_ms = 2131558431;
        public static final int pay_sdk_swiper_mt = 2131558432;
        public static final int pay_sdk_swiper_my = 2131558433;
        public static final int pay_sdk_swiper_red_scan_line = 2131558434;
        public static final int pay_sdk_swiper_wait_swipecard = 2131558435;
        public static final int pay_sdk_swiper_wait_swipecard_1 = 2131558436;
        public static final int pay_sdk_swiper_wait_swipecard_2 = 2131558437;
        public static final int pay_sdk_swiper_wait_swipecard_3 = 2131558438;
        public static final int pay_sdk_swiper_wait_swipecard_4 = 2131558439;
        public static final int pay_sdk_swiper_wait_swipecard_5 = 2131558440;
        public static final int pay_sdk_swiper_white_scan_bg = 2131558441;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689688;

        private string() {
        }
    }

    public static final class style {
        public static final int pay_sdk_Anim_trans2 = 2131755548;
        public static final int pay_sdk_trans = 2131755549;

        private style() {
        }
    }
}
