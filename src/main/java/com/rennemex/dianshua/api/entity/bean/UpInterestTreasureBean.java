/*
 * Response holder split into a header and a body, each a nested type with private fields behind
 * setters and getters. The header carries message, code and transaction details as strings, and
 * the body holds a list of data entries. Every field is a String, a list or a nested object, and
 * none has an initial value, so unset values read null.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.util.List;

public class UpInterestTreasureBean {

    /**
     * Null until setRespHead is called, so getRespHead().getCode() needs a null check on the
     * header first.
     */
    private RespHeadEntity respHead;
    /**
     * Null until setRespBean is called, so check it before calling getData on it.
     */
    private RespBeanEntity respBean;

    public void setRespHead(RespHeadEntity respHead) {
        this.respHead = respHead;
    }

    public void setRespBean(RespBeanEntity respBean) {
        this.respBean = respBean;
    }

    public RespHeadEntity getRespHead() {
        return respHead;
    }

    public RespBeanEntity getRespBean() {
        return respBean;
    }

    /**
     * The header fields are all strings, including transDate and transTime, so no parsed date or
     * time is held. Each field has one setter and one getter, and neither performs any checks.
     */
    public static class RespHeadEntity {

        private String message;
        private String code;
        private String transLog;
        private String application;
        private String transDate;
        private String transTime;
        private String phone;

        public void setMessage(String message) {
            this.message = message;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setTransLog(String transLog) {
            this.transLog = transLog;
        }

        public void setApplication(String application) {
            this.application = application;
        }

        public void setTransDate(String transDate) {
            this.transDate = transDate;
        }

        public void setTransTime(String transTime) {
            this.transTime = transTime;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        /**
         * Returns the stored message unchanged, or null if setMessage was never called.
         */
        public String getMessage() {
            return message;
        }

        /**
         * code is a String, so compare it with equals rather than ==.
         */
        public String getCode() {
            return code;
        }

        public String getTransLog() {
            return transLog;
        }

        public String getApplication() {
            return application;
        }

        public String getTransDate() {
            return transDate;
        }

        public String getTransTime() {
            return transTime;
        }

        public String getPhone() {
            return phone;
        }
    }

    /**
     * Body wrapper around one list. setData stores the reference it is given, so later changes to
     * that list show through getData.
     */
    public static class RespBeanEntity {

        /**
         * Null until setData is called; a null list and an empty list are both possible and are
         * distinct.
         */
        private List<DataEntity> data;

        public void setData(List<DataEntity> data) {
            this.data = data;
        }

        public List<DataEntity> getData() {
            return data;
        }

        /**
         * One data entry. All eleven values, amounts and yields included, are Strings, so they
         * keep whatever text format they were set with and need parsing before any arithmetic.
         */
        public static class DataEntity {

            private String productName;
            private String freezeAmount;
            private String totalYield;
            private String productCode;
            private String productAscription;
            private String yearYield;
            private String bizCode;
            private String investTotalCount;
            private String yesterdayYield;
            private String yield;
            private String investAmount;
            /**
             * The setters come first and the getters after. Each setter assigns directly with no
             * validation, so empty, null or malformed strings are stored as they are.
             */
            public void setYearYield(String yearYield) {
                this.yearYield = yearYield;
            }

            public void setProductCode(String productCode) {
                this.productCode = productCode;
            }

            public void setYesterdayYield(String yesterdayYield) {
                this.yesterdayYield = yesterdayYield;
            }

            public void setFreezeAmount(String freezeAmount) {
                this.freezeAmount = freezeAmount;
            }

            public void setYield(String yield) {
                this.yield = yield;
            }

            public void setProductAscription(String productAscription) {
                this.productAscription = productAscription;
            }

            public void setBizCode(String bizCode) {
                this.bizCode = bizCode;
            }

            /**
             * investAmount and freezeAmount are kept as separate strings, and nothing here
             * computes one from the other.
             */
            public void setInvestAmount(String investAmount) {
                this.investAmount = investAmount;
            }

            public void setInvestTotalCount(String investTotalCount) {
                this.investTotalCount = investTotalCount;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }

            public void setTotalYield(String totalYield) {
                this.totalYield = totalYield;
            }

            /**
             * Each getter returns the stored string unchanged, or null if the matching setter was
             * never called.
             */
            public String getYearYield() {
                return yearYield;
            }

            public String getProductCode() {
                return productCode;
            }

            public String getYesterdayYield() {
                return yesterdayYield;
            }

            public String getFreezeAmount() {
                return freezeAmount;
            }

            /**
             * Returns the stored yield text, which is independent of yesterdayYield, totalYield
             * and yearYield; no sum or link between them is computed here.
             */
            public String getYield() {
                return yield;
            }

            public String getProductAscription() {
                return productAscription;
            }

            public String getBizCode() {
                return bizCode;
            }

            public String getInvestAmount() {
                return investAmount;
            }

            public String getInvestTotalCount() {
                return investTotalCount;
            }

            public String getProductName() {
                return productName;
            }

            public String getTotalYield() {
                return totalYield;
            }
        }
    }
}
