/*
 * Lists the reader kinds that DeviceFinder can assign to a scanned device. Each kind is bound to a
 * class from the vendor package, which getSwiperClass returns.
 */
package com.rennemex.dsscsdk.types;

import com.rennemex.dsscsdk.vendor.DingHeCSwiper;
import com.rennemex.dsscsdk.vendor.DongLian1CSwiper;
import com.rennemex.dsscsdk.vendor.MoFang1CSwiper;
import com.rennemex.dsscsdk.vendor.MoFang2CSwiper;
import com.rennemex.dsscsdk.vendor.NewLand1CSwiper;
import com.rennemex.dsscsdk.vendor.NewLand2CSwiper;
import com.rennemex.dsscsdk.vendor.ShenZhou1CSwiper;
import com.rennemex.dsscsdk.vendor.ShenZhou2CSwiper;
import com.rennemex.dsscsdk.vendor.TianYu1CSwiper;
import com.rennemex.dsscsdk.vendor.TianYu2CSwiper;

public final class SwiperTypes {

    // Constant names are matched against device names, so they must not change.
    public enum SwiperType {
        /**
         * Declaration order is the matching order. matchDevice takes the first constant whose name
         * occurs in the device name, so reordering changes the type given to a name containing two
         * constant names.
         */
        BZ(DingHeCSwiper.class),
        MY(NewLand1CSwiper.class),
        BY(NewLand2CSwiper.class),
        MT(TianYu1CSwiper.class),
        BT(TianYu2CSwiper.class),
        BD(DongLian1CSwiper.class),
        MS(ShenZhou1CSwiper.class),
        BS(ShenZhou2CSwiper.class),
        MF(MoFang1CSwiper.class),
        BF(MoFang2CSwiper.class);

        Class<?> swiperClass;

        SwiperType(Class<?> sclass) {
            this.swiperClass = sclass;
        }

        public Class<?> getSwiperClass() {
            return swiperClass;
        }
    }

}
