/*
 * Result held in nested public fields: an int error code and a reason at the top, then a result
 * object with two lists of shop price entries and one summary.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.util.List;

public class BarCodeBean
{

    public int error_code;
    public String reason;
    /**
     * None of these fields has an initial value, so the result, its lists and its summary may each
     * be null and need checking before use.
     */
    public ResultBean result;

    public static class ResultBean
    {

        public List<EshopBean> eshop;
        public List<ShopBean> shop;
        public SummaryBean summary;

        /**
         * Differs from ShopBean only by the extra int dsid field.
         */
        public static class EshopBean
        {

            public String shopname;
            public double price;
            public int dsid;
        }

        public static class ShopBean
        {

            public String shopname;
            public double price;
        }

        public static class SummaryBean
        {

            public String name;
            public String barcode;
            public int eshopNum;
            public int shopNum;
            public String imgurl;
            public String interval;
        }
    }
}
