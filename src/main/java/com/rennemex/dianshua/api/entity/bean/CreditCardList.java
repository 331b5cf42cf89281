/*
 * Read-only view of one card: its index, account number, bank id and bank name, exposed only
 * through getters.
 */
package com.rennemex.dianshua.api.entity.bean;

/**
 * One card of a credit card answer's "resultBean" list.
 */
public class CreditCardList {

    private String cardIdx;
    private String accountNo;
    private String bankId;
    private String bankName;

    public String getCardIdx() {
        return cardIdx;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }
}
