/*
 * Holds a transaction list response: a summary with an isLast flag, an untyped list resultBean,
 * and typed rows in resultBean2. Fields are private and each has a plain getter and setter that
 * only read or write it. Only the row class is Serializable. A row can go through Java
 * serialization on its own, but the outer object and its summary cannot.
 */
package com.rennemex.dianshua.api.entity;

import java.io.Serializable;
import java.util.List;

public class TransactionBean {
    /**
     * summary : {"isLast":"yes"}
     * resultBean : []
     * resultBean2 : [{"localLogNo":"","amount":"116.20","balance":"","transName":"充值","fee":"0.02","account2":"","mobileno":"","bizAmount":"","account":"收入","payTag":"","localTime":"10.27.19","backStatus":"","payType":"","localDate":"06.25","orderId":""}]
     */

    private SummaryBean summary;
    /**
     * The element type is left open, so any list can be stored and callers must cast each element
     * themselves.
     */
    private List<?> resultBean;
    /**
     * Typed transaction rows; this is null until set, so check for null before iterating.
     */
    private List<ResultBean2Bean> resultBean2;

    public SummaryBean getSummary() {
        return summary;
    }

    public void setSummary(SummaryBean summary) {
        this.summary = summary;
    }

    public List<?> getResultBean() {
        return resultBean;
    }

    public void setResultBean(List<?> resultBean) {
        this.resultBean = resultBean;
    }

    public List<ResultBean2Bean> getResultBean2() {
        return resultBean2;
    }

    public void setResultBean2(List<ResultBean2Bean> resultBean2) {
        this.resultBean2 = resultBean2;
    }

    /**
     * isLast is held as text; the sample value is the string "yes", not a boolean.
     */
    public static class SummaryBean {
        /**
         * isLast : yes
         */

        private String isLast;

        public String getIsLast() {
            return isLast;
        }

        public void setIsLast(String isLast) {
            this.isLast = isLast;
        }
    }

    /**
     * One transaction row with every field as text, including amounts such as "116.20" and fees
     * such as "0.02". No rounding happens here; callers parse the values if they need numbers.
     */
    public static class ResultBean2Bean implements Serializable{
        /**
         * localLogNo :
         * amount : 116.20
         * balance :
         * transName : 充值
         * fee : 0.02
         * account2 :
         * mobileno :
         * bizAmount :
         * account : 收入
         * payTag :
         * localTime : 10.27.19
         * backStatus :
         * payType :
         * localDate : 06.25
         * orderId :
         */

        private String localLogNo;
        /**
         * The amount stays as text, so a value like "116.20" keeps its trailing zero for display.
         */
        private String amount;
        private String balance;
        private String transName;
        private String fee;
        private String account2;
        private String mobileno;
        private String bizAmount;
        /**
         * In the sample this holds a text label, not an account number.
         */
        private String account;
        private String payTag;
        /**
         * Time and date arrive as dotted text pieces rather than a timestamp; the sample localDate
         * has only two parts and no year.
         */
        private String localTime;
        private String backStatus;
        private String payType;
        private String localDate;
        /**
         * Empty in the sample, so a row may have no order id; check it before using it as a key.
         */
        private String orderId;

        public String getAccount2() {
            return account2;
        }

        public void setAccount2(String account2) {
            this.account2 = account2;
        }

        public String getLocalDate() {
            return localDate;
        }

        public void setLocalDate(String localDate) {
            this.localDate = localDate;
        }

        public String getMobileno() {
            return mobileno;
        }

        public void setMobileno(String mobileno) {
            this.mobileno = mobileno;
        }

        public String getLocalLogNo() {
            return localLogNo;
        }

        public void setLocalLogNo(String localLogNo) {
            this.localLogNo = localLogNo;
        }

        public String getFee() {
            return fee;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getBizAmount() {
            return bizAmount;
        }

        public void setBizAmount(String bizAmount) {
            this.bizAmount = bizAmount;
        }

        public String getPayTag() {
            return payTag;
        }

        public void setPayTag(String payTag) {
            this.payTag = payTag;
        }

        public String getBackStatus() {
            return backStatus;
        }

        public void setBackStatus(String backStatus) {
            this.backStatus = backStatus;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getPayType() {
            return payType;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        public String getLocalTime() {
            return localTime;
        }

        public void setLocalTime(String localTime) {
            this.localTime = localTime;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getTransName() {
            return transName;
        }

        public void setTransName(String transName) {
            this.transName = transName;
        }
    }
}
