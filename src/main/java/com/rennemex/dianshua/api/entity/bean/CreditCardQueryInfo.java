package com.rennemex.dianshua.api.entity.bean;

import java.io.Serializable;

/**
 * Repayment terms of a credit card (QueryCreditCardInfo2). isCredit "1" means the card can be
 * repaid; the refund limits are in fen.
 */
public class CreditCardQueryInfo implements Serializable {

    private String isCredit;
    private String isLargeBank;
    private String institutionName;
    private String fee;
    private String minRefundLimit;
    private String maxRefundLimit;
    private String remark;
    private String recordedDate;

    public String getIsCredit() {
        return isCredit;
    }

    public String getIsLargeBank() {
        return isLargeBank;
    }

    public String getInstitutionName() {
        return institutionName;
    }

    public String getFee() {
        return fee;
    }

    public String getMinRefundLimit() {
        return minRefundLimit;
    }

    public String getMaxRefundLimit() {
        return maxRefundLimit;
    }

    public String getRemark() {
        return remark;
    }

    public String getRecordedDate() {
        return recordedDate;
    }
}
