package com.rennemex.dianshua.api.entity.bean;

/**
 * Card recognised from its number (CardAutoDiscern): bank and card type ("03" is a credit card).
 */
public class CardAutoDiscernBean {

    private ResultBean resultBean;

    public ResultBean getResultBean() {
        return resultBean;
    }

    public static class ResultBean {

        private String bankId;
        private String bankName;
        private String cardType;

        public String getBankId() {
            return bankId;
        }

        public String getBankName() {
            return bankName;
        }

        public String getCardType() {
            return cardType;
        }
    }
}
