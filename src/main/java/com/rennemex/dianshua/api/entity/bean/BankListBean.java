package com.rennemex.dianshua.api.entity.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Banks a card can be bound to. Serializable because it is handed to the bank picker.
 */
public class BankListBean implements Serializable {

    private List<ResultBeanBean> resultBean;

    public List<ResultBeanBean> getResultBean() {
        return resultBean;
    }

    public static class ResultBeanBean implements Serializable {

        private String bankId;
        private String bankName;

        public String getBankId() {
            return bankId;
        }

        public String getBankName() {
            return bankName;
        }
    }
}
