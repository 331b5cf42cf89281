package com.rennemex.dianshua.constant;

import android.os.Environment;

/**
 * Values the request builders and the local file helpers share.
 */
public class APIConstants {

    /**
     * Device serial sent as mobileSerialNum in every JFPay request header.
     */
    public static final String MOBILESERIALNUM = "000000000000000";

    /**
     * The app's folder on external storage; both paths end with "/" so a file name can follow.
     */
    public static final String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/rennemex/";
    public static final String SDPATHIMAGE = SDPATH + "image/";
}
