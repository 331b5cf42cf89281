/*
 * Models a paged payment-record response: outer page size, total count and page index, plus a list
 * of ResultBean rows. Each row carries payment data typed as numbers, strings and untyped Objects.
 * A second group of row fields is mostly null in the sample apart from a few paging values. All
 * state lives in private fields, and no method does more than read or write its own field. Only
 * ResultBean is Serializable, so a row can pass through Java serialization alone while the page
 * wrapper cannot.
 */
package com.rennemex.dianshua.api.entity;

import java.io.Serializable;
import java.util.List;

public class TransactionPayBean  {

    /**
     * pageSize : 10
     * totalRecord : 0
     * pageIndex : 1
     * result : [{"customerId":null,"amount":59,"extOrderId":null,"payOrderId":"11111","terminalId":"1003","createTime":14862707467550}]
     */

    private int pageSize;
    /**
     * The sample shows 0 here next to a non-empty result list, so don't take the list size from
     * this value.
     */
    private int totalRecord;
    /**
     * Page index as sent by the server; the sample uses 1.
     */
    private int pageIndex;
    /**
     * Null until set, so check for null before iterating.
     */
    private List<ResultBean> result;

    /**
     * Outer page size, 10 in the sample; this is separate from each row's numPerPage.
     */
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(int totalRecord) {
        this.totalRecord = totalRecord;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     */
    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * One payment record. Serializable works only if the runtime values of the Object-typed fields
     * are serializable too; otherwise serializing the row fails.
     */
    public static class ResultBean  implements Serializable {
        /**
         * customerId : null
         * amount : 59
         * extOrderId : null
         * payOrderId : 11111
         * terminalId : 1003
         * createTime : 14862707467550
         */

        private Object customerId;
        /**
         * Held as a double, so the sample 59 reads as 59.0 and fractional amounts carry binary
         * rounding.
         */
        private double amount;
        /**
         * Object-typed, and the sample value is null, so whatever type the parser assigns is kept
         * as is; check the type before casting.
         */
        private Object extOrderId;
        private String mobileNo;
        private String payOrderId;
        private String fromMobileNo;
        private String terminalId;
        /**
         * Held as a long; the sample value has 14 digits, too many for an int.
         */
        private long createTime;
        private String localNo;
        private String transState;
        private String localTime;
        private String localDate;
        /**
         * This is the only localSerial field, although the name also appears in the null list
         * further down.
         */
        private String localSerial;
        /**
         * Untyped, unlike terminalId, which is a String.
         */
        private Object payTerminalId;

        public String getLocalSerial() {
            return localSerial;
        }

        public void setLocalSerial(String localSerial) {
            this.localSerial = localSerial;
        }




        /**
         * mainFee and otherFee are declared further down; Java lets methods use fields declared
         * later in the class.
         */
        public double getMainFee() {
            return mainFee;
        }

        public void setMainFee(double mainFee) {
            this.mainFee = mainFee;
        }

        public double getOtherFee() {
            return otherFee;
        }

        public void setOtherFee(double otherFee) {
            this.otherFee = otherFee;
        }

        /**
         * Both fees start at 0.0, so a missing value reads the same as a zero fee.
         */
        private double mainFee ;
        private double otherFee;

        public String getLocalDate() {
            return localDate;
        }

        public void setLocalDate(String localDate) {
            this.localDate = localDate;
        }



        public String getLocalTime() {
            return localTime;
        }

        public void setLocalTime(String localTime) {
            this.localTime = localTime;
        }

        public Object getCustomerId() {
            return customerId;
        }

        public void setCustomerId(Object customerId) {
            this.customerId = customerId;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public Object getExtOrderId() {
            return extOrderId;
        }

        public void setExtOrderId(Object extOrderId) {
            this.extOrderId = extOrderId;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public void setMobileNo(String mobileNo) {
            this.mobileNo = mobileNo;
        }

        public String getPayOrderId() {
            return payOrderId;
        }

        public void setPayOrderId(String payOrderId) {
            this.payOrderId = payOrderId;
        }

        public String getFromMobileNo() {
            return fromMobileNo;
        }

        public void setFromMobileNo(String fromMobileNo) {
            this.fromMobileNo = fromMobileNo;
        }

        public String getTerminalId() {
            return terminalId;
        }

        public void setTerminalId(String terminalId) {
            this.terminalId = terminalId;
        }

        /**
         * Returns the raw number; this class does no conversion to a date or time.
         */
        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getLocalNo() {
            return localNo;
        }

        public void setLocalNo(String localNo) {
            this.localNo = localNo;
        }

        /**
         * Returns the state as text; this class defines no set of allowed values.
         */
        public String getTransState() {
            return transState;
        }

        public void setTransState(String transState) {
            this.transState = transState;
        }

        public Object getPayTerminalId() {
            return payTerminalId;
        }

        /**
         * Accepts any object; this class does no type check.
         */
        public void setPayTerminalId(Object payTerminalId) {
            this.payTerminalId = payTerminalId;
        }

        /**
         * agentId : null
         * agentLevel : null
         * agentName : null
         * checkState : null
         * clientIp : null
         * countPageSqlIdName : null
         * createTimeBegin : null
         * createTimeEnd : null
         * gcs : null
         * highInAmount : null
         * id : 0
         * lastUpdateTime : null
         * lastUpdateTimeBegin : null
         * lastUpdateTimeEnd : null
         * localSerial : null
         * lowInAmount : null
         * mainFeeRate : null
         * numPerPage : 20
         * outBankName : null
         * outBankNo : null
         * outMax : null
         * outMin : null
         * outName : null
         * outOtherFeeRate : null
         * pageNum : 1
         * pageNumShown : 0
         * pageSqlIdName : null
         * payBankName : null
         * payBankNo : null
         * payCardAttr : null
         * payCardType : null
         * payMerchant : null
         * payTerminalId : null
         * serDate : null
         * serNo : null
         * serSerial : null
         * serTime : null
         * serverCode : null
         * signImg : null
         */

        private Object agentId;
        /**
         * In the sample every field of this group is null except id, numPerPage, pageNum and
         * pageNumShown. These sit on each row, apart from the outer paging fields.
         */
        private Object agentLevel;
        private Object agentName;
        private Object checkState;
        private Object clientIp;
        private Object countPageSqlIdName;
        private Object createTimeBegin;
        private Object createTimeEnd;
        private Object gcs;
        private Object highInAmount;
        /**
         * An int, so an absent id reads as 0, the same as the sample value.
         */
        private int id;
        private Object lastUpdateTime;
        private Object lastUpdateTimeBegin;
        private Object lastUpdateTimeEnd;
        private Object lowInAmount;
        private Object mainFeeRate;
        /**
         * Row-level page size: the sample has 20 here while the outer pageSize is 10, so the two
         * are different settings.
         */
        private int numPerPage;
        private Object outBankName;
        private Object outBankNo;
        private Object outMax;
        private Object outMin;
        private Object outName;
        private Object outOtherFeeRate;
        /**
         * Row-level page number, 1 in the sample, kept apart from the outer pageIndex.
         */
        private int pageNum;
        private int pageNumShown;
        private Object pageSqlIdName;
        private Object payBankName;
        private Object payBankNo;
        private Object payCardAttr;
        private Object payCardType;
        private Object payMerchant;
        private Object serDate;
        private Object serNo;
        private Object serSerial;
        private Object serTime;
        private Object serverCode;
        /**
         * Typed String, unlike the other fields of this group, so any value set here must be text.
         */
        private String signImg;

        /**
         * Returns the row's own page size, not the response's pageSize.
         */
        public int getNumPerPage() {
            return numPerPage;
        }

        public void setNumPerPage(int numPerPage) {
            this.numPerPage = numPerPage;
        }

        public Object getAgentId() {
            return agentId;
        }

        public void setAgentId(Object agentId) {
            this.agentId = agentId;
        }

        public Object getAgentLevel() {
            return agentLevel;
        }

        public void setAgentLevel(Object agentLevel) {
            this.agentLevel = agentLevel;
        }

        public Object getAgentName() {
            return agentName;
        }

        public void setAgentName(Object agentName) {
            this.agentName = agentName;
        }

        public Object getCheckState() {
            return checkState;
        }

        public void setCheckState(Object checkState) {
            this.checkState = checkState;
        }

        public Object getClientIp() {
            return clientIp;
        }

        public void setClientIp(Object clientIp) {
            this.clientIp = clientIp;
        }

        public Object getCountPageSqlIdName() {
            return countPageSqlIdName;
        }

        public void setCountPageSqlIdName(Object countPageSqlIdName) {
            this.countPageSqlIdName = countPageSqlIdName;
        }

        public Object getCreateTimeBegin() {
            return createTimeBegin;
        }

        public void setCreateTimeBegin(Object createTimeBegin) {
            this.createTimeBegin = createTimeBegin;
        }

        public Object getCreateTimeEnd() {
            return createTimeEnd;
        }

        public void setCreateTimeEnd(Object createTimeEnd) {
            this.createTimeEnd = createTimeEnd;
        }

        public Object getGcs() {
            return gcs;
        }

        public void setGcs(Object gcs) {
            this.gcs = gcs;
        }

        public Object getHighInAmount() {
            return highInAmount;
        }

        public void setHighInAmount(Object highInAmount) {
            this.highInAmount = highInAmount;
        }

        /**
         * Returns 0 when no id was set, which can't be told apart from a real id of 0.
         */
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public Object getLastUpdateTime() {
            return lastUpdateTime;
        }

        public void setLastUpdateTime(Object lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }

        public Object getLastUpdateTimeBegin() {
            return lastUpdateTimeBegin;
        }

        public void setLastUpdateTimeBegin(Object lastUpdateTimeBegin) {
            this.lastUpdateTimeBegin = lastUpdateTimeBegin;
        }

        public Object getLastUpdateTimeEnd() {
            return lastUpdateTimeEnd;
        }

        public void setLastUpdateTimeEnd(Object lastUpdateTimeEnd) {
            this.lastUpdateTimeEnd = lastUpdateTimeEnd;
        }

        public Object getLowInAmount() {
            return lowInAmount;
        }

        public void setLowInAmount(Object lowInAmount) {
            this.lowInAmount = lowInAmount;
        }

        public Object getMainFeeRate() {
            return mainFeeRate;
        }

        public void setMainFeeRate(Object mainFeeRate) {
            this.mainFeeRate = mainFeeRate;
        }

        public Object getOutBankName() {
            return outBankName;
        }

        public void setOutBankName(Object outBankName) {
            this.outBankName = outBankName;
        }

        public Object getOutBankNo() {
            return outBankNo;
        }

        public void setOutBankNo(Object outBankNo) {
            this.outBankNo = outBankNo;
        }

        public Object getOutMax() {
            return outMax;
        }

        public void setOutMax(Object outMax) {
            this.outMax = outMax;
        }

        public Object getOutMin() {
            return outMin;
        }

        public void setOutMin(Object outMin) {
            this.outMin = outMin;
        }

        public Object getOutName() {
            return outName;
        }

        public void setOutName(Object outName) {
            this.outName = outName;
        }

        public Object getOutOtherFeeRate() {
            return outOtherFeeRate;
        }

        public void setOutOtherFeeRate(Object outOtherFeeRate) {
            this.outOtherFeeRate = outOtherFeeRate;
        }

        /**
         * Reads the row-level page number; for the response page use getPageIndex.
         */
        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageNumShown() {
            return pageNumShown;
        }

        public void setPageNumShown(int pageNumShown) {
            this.pageNumShown = pageNumShown;
        }

        public Object getPageSqlIdName() {
            return pageSqlIdName;
        }

        public void setPageSqlIdName(Object pageSqlIdName) {
            this.pageSqlIdName = pageSqlIdName;
        }

        public Object getPayBankName() {
            return payBankName;
        }

        public void setPayBankName(Object payBankName) {
            this.payBankName = payBankName;
        }

        public Object getPayBankNo() {
            return payBankNo;
        }

        public void setPayBankNo(Object payBankNo) {
            this.payBankNo = payBankNo;
        }

        public Object getPayCardAttr() {
            return payCardAttr;
        }

        public void setPayCardAttr(Object payCardAttr) {
            this.payCardAttr = payCardAttr;
        }

        public Object getPayCardType() {
            return payCardType;
        }

        public void setPayCardType(Object payCardType) {
            this.payCardType = payCardType;
        }

        public Object getPayMerchant() {
            return payMerchant;
        }

        public void setPayMerchant(Object payMerchant) {
            this.payMerchant = payMerchant;
        }

        public Object getSerDate() {
            return serDate;
        }

        public void setSerDate(Object serDate) {
            this.serDate = serDate;
        }

        public Object getSerNo() {
            return serNo;
        }

        public void setSerNo(Object serNo) {
            this.serNo = serNo;
        }

        public Object getSerSerial() {
            return serSerial;
        }

        public void setSerSerial(Object serSerial) {
            this.serSerial = serSerial;
        }

        public Object getSerTime() {
            return serTime;
        }

        public void setSerTime(Object serTime) {
            this.serTime = serTime;
        }

        /**
         * Returns an untyped value; check its class before casting.
         */
        public Object getServerCode() {
            return serverCode;
        }

        public void setServerCode(Object serverCode) {
            this.serverCode = serverCode;
        }

        /**
         * Returns the stored text as is; this class neither decodes nor checks it.
         */
        public String getSignImg() {
            return signImg;
        }

        public void setSignImg(String signImg) {
            this.signImg = signImg;
        }
    }
}
