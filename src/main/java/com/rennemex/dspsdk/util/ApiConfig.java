/*
 * Holds the server endpoint URLs as constants, each built from a host picked by the debug flag and
 * testMode.
 */
package com.rennemex.dspsdk.util;

import com.rennemex.debug.DeBug;

public final class ApiConfig {

    private static final Boolean testMode = true;

    public static class Endpoints {
        /**
         * Debug with testMode gives the test host, debug without it the preview host, and any
         * other build the production host; the choice is made once when the class loads.
         */
        private static String host = DeBug.isDebug ? testMode ?
                "https://test.api.example/" :
                "https://preview.api.example/" :
                "https://api.example/";

        public static final String configUrl = host + "rc-server/ds_server.config";

        public static final String authUrl = host + "rc-server/authorization/dsAuth/V1/orderAuth";

        /**
         * Chosen by the debug flag alone; testMode does not affect it.
         */
        public static final String uploadUrl = DeBug.isDebug ?
                "https://test.files.example:9527/ds/upload" :
                "https://files.example:9527/ds/upload";

        public static final String payUrl = host + "rc-server/ds/dsPay/V1/doPay";

        public static final String transFlowListUrl = host + "rc-server/ds/dsTransFlow/V1/list";

        public static final String transFlowDetailUrl = host + "rc-server/ds/dsTransFlow/V1/detail";

        public static final String noCardAuthUrl = host + "rc-server/authorization/dsAuth/V1/noCardOrderAuth";
    }
}
