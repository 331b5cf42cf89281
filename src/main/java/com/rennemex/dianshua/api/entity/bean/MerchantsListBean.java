/*
 * Holds the merchant list read from an answer, where each entry carries just the paying merchant's
 * name.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.util.List;

public class MerchantsListBean {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {

        private String payMerchantName;

        public String getPayMerchantName() {
            return payMerchantName;
        }
    }
}
