/*
 * Holds a list of merchant categories read from an answer, where each entry gives a category name
 * and the URL of its logo image.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.util.List;

public class MerchantsSortBean {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {

        private String typeName;
        private String logoUrl;

        public String getTypeName() {
            return typeName;
        }

        public String getLogoUrl() {
            return logoUrl;
        }
    }
}
