package com.rennemex.dianshua.api.entity.bean;

import java.util.List;

/**
 * The user's bound bank (withdrawal) cards, as the "data" of the card list answers.
 */
public class UserCardInfo {

    private ResultBean result;
    private List<ResultBeanBean> resultBean;

    public ResultBean getResult() {
        return result;
    }

    public List<ResultBeanBean> getResultBean() {
        return resultBean;
    }

    public static class ResultBean {

        private String resultCode;
        private String message;

        public String getResultCode() {
            return resultCode;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * One bound card. cardIdx is the server's index of the card, used to unbind or pay to it.
     */
    public static class ResultBeanBean {

        private String cardIdx;
        private String bankId;
        private String bankName;
        private String accountNo;

        public String getCardIdx() {
            return cardIdx;
        }

        public String getBankId() {
            return bankId;
        }

        public String getBankName() {
            return bankName;
        }

        public String getAccountNo() {
            return accountNo;
        }
    }
}
