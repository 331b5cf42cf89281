/*
 * Holds a list of bound credit card records as plain data, with no logic of its own. The outer
 * class wraps one list. Each nested record carries card, bank, owner and verification values
 * through getter and setter pairs that do no checking. Callers fill a record through its setters
 * and read it back through its getters, so whatever is stored, including null, comes back
 * unchanged.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.util.List;

/**
 * 绑定信用卡列表
 */
public class UserCreditCardInfo {

    /**
     * Null until setResultBean is called, since there is no empty-list default, so callers must
     * check for null before iterating.
     */
    private List<ResultBeanBean> resultBean;

    /**
     * Returns the stored list itself, not a copy, so adding or removing records through the result
     * changes this object's contents.
     */
    public List<ResultBeanBean> getResultBean() {
        return resultBean;
    }

    /**
     * Keeps the caller's reference as given. A null argument is accepted and later returned by the
     * getter, and later changes made to the passed list show through here.
     */
    public void setResultBean(List<ResultBeanBean> resultBean) {
        this.resultBean = resultBean;
    }

    /**
     * Static nested class, so a record can be created without an outer instance. It defines no
     * equals or hashCode, so two records holding the same values compare unequal, and sets or maps
     * tell records apart by identity only.
     */
    public static class ResultBeanBean {

        /**
         * Int fields in this record default to 0 when never set, so a missing value and a real
         * zero cannot be told apart. String fields default to null instead.
         */
        private int payLv;
        private String identificationTime;
        /**
         * Held as text, not as a boolean, so any check against it has to compare strings and allow
         * for null.
         */
        private String isAvailable;
        private String version;
        private String id;
        /**
         * t0UsedAmount and t0Amount are separate ints with no check tying them together, so
         * nothing here keeps one below the other.
         */
        private int t0UsedAmount;
        private String verificationCode;
        /**
         * Typed as Object, so whatever value is assigned keeps its runtime type. Readers must test
         * the type or cast it themselves.
         */
        private Object createDate;
        private String mobileMac;
        private int t0Amount;
        private String cardSourse;
        private String channelId;
        private String bankName;
        private String accountNo;
        /**
         * Same Object typing as createDate, while identificationDate and identificationTime are
         * Strings, so the date-like fields in this record do not share one type.
         */
        private Object updateDate;
        /**
         * A plain int with no bound or increment logic here; the setter stores any value, negative
         * included.
         */
        private int identificationCount;
        private String bankId;
        private String transLogNo;
        private String aliasName;
        private int msIdentificationCount;
        private String identificationState;
        private String identificationDate;
        private String realName;
        private String identificationFailCause;
        private int t0Lv;
        private String mobileNo;
        private String bankMobileNo;
        private String remark;
        private int payAmountPerTime;

        public int getPayLv() {
            return payLv;
        }

        public void setPayLv(int payLv) {
            this.payLv = payLv;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getPayAmountPerTime() {
            return payAmountPerTime;
        }

        public void setPayAmountPerTime(int payAmountPerTime) {
            this.payAmountPerTime = payAmountPerTime;
        }

        public String getIdentificationTime() {
            return identificationTime;
        }

        public void setIdentificationTime(String identificationTime) {
            this.identificationTime = identificationTime;
        }

        public String getIsAvailable() {
            return isAvailable;
        }

        public void setIsAvailable(String isAvailable) {
            this.isAvailable = isAvailable;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getT0UsedAmount() {
            return t0UsedAmount;
        }

        public void setT0UsedAmount(int t0UsedAmount) {
            this.t0UsedAmount = t0UsedAmount;
        }

        public String getVerificationCode() {
            return verificationCode;
        }

        public void setVerificationCode(String verificationCode) {
            this.verificationCode = verificationCode;
        }

        /**
         * Returns the stored Object unchanged. A caller expecting a particular type only finds a
         * mismatch when its own cast fails with a ClassCastException.
         */
        public Object getCreateDate() {
            return createDate;
        }

        public void setCreateDate(Object createDate) {
            this.createDate = createDate;
        }

        public String getMobileMac() {
            return mobileMac;
        }

        public void setMobileMac(String mobileMac) {
            this.mobileMac = mobileMac;
        }

        public int getT0Amount() {
            return t0Amount;
        }

        public void setT0Amount(int t0Amount) {
            this.t0Amount = t0Amount;
        }

        public String getCardSourse() {
            return cardSourse;
        }

        public void setCardSourse(String cardSourse) {
            this.cardSourse = cardSourse;
        }

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getAccountNo() {
            return accountNo;
        }

        public void setAccountNo(String accountNo) {
            this.accountNo = accountNo;
        }

        public Object getUpdateDate() {
            return updateDate;
        }

        public void setUpdateDate(Object updateDate) {
            this.updateDate = updateDate;
        }

        public int getIdentificationCount() {
            return identificationCount;
        }

        public void setIdentificationCount(int identificationCount) {
            this.identificationCount = identificationCount;
        }

        public String getBankId() {
            return bankId;
        }

        public void setBankId(String bankId) {
            this.bankId = bankId;
        }

        public String getTransLogNo() {
            return transLogNo;
        }

        public void setTransLogNo(String transLogNo) {
            this.transLogNo = transLogNo;
        }

        public String getAliasName() {
            return aliasName;
        }

        public void setAliasName(String aliasName) {
            this.aliasName = aliasName;
        }

        public int getMsIdentificationCount() {
            return msIdentificationCount;
        }

        public void setMsIdentificationCount(int msIdentificationCount) {
            this.msIdentificationCount = msIdentificationCount;
        }

        public String getIdentificationState() {
            return identificationState;
        }

        public void setIdentificationState(String identificationState) {
            this.identificationState = identificationState;
        }

        public String getIdentificationDate() {
            return identificationDate;
        }

        public void setIdentificationDate(String identificationDate) {
            this.identificationDate = identificationDate;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public String getIdentificationFailCause() {
            return identificationFailCause;
        }

        public void setIdentificationFailCause(String identificationFailCause) {
            this.identificationFailCause = identificationFailCause;
        }

        public int getT0Lv() {
            return t0Lv;
        }

        public void setT0Lv(int t0Lv) {
            this.t0Lv = t0Lv;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public void setMobileNo(String mobileNo) {
            this.mobileNo = mobileNo;
        }

        public String getBankMobileNo() {
            return bankMobileNo;
        }

        public void setBankMobileNo(String bankMobileNo) {
            // Like every setter in this record, it neither trims nor validates, so a blank or
            // malformed value is stored exactly as passed.
            this.bankMobileNo = bankMobileNo;
        }
    }

}
