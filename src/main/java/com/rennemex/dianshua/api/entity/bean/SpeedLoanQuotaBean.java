package com.rennemex.dianshua.api.entity.bean;

import java.util.List;

/**
 * Answer of the speed-loan quota query: respHead.code "0000" means ok, and each entry of
 * respBean.data holds a credit limit in fen.
 */
public class SpeedLoanQuotaBean {

    private RespHead respHead;
    private RespBean respBean;

    public RespHead getRespHead() {
        return respHead;
    }

    public RespBean getRespBean() {
        return respBean;
    }

    public static class RespHead {

        private String code;

        public String getCode() {
            return code;
        }
    }

    public static class RespBean {

        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }
    }

    public static class DataBean {

        private String creditLimit;

        public String getCreditLimit() {
            return creditLimit;
        }
    }
}
