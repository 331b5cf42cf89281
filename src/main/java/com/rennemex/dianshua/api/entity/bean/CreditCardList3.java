package com.rennemex.dianshua.api.entity.bean;

/**
 * One credit card of the repayment list (GetBankCardList3). cardSource "auth" means the card came
 * from verification, any other source from binding.
 */
public class CreditCardList3 {

    private String cardIdx;
    private String accountNo;
    private String name;
    private String bankId;
    private String bankName;
    private String verificationCode;
    private String cardSource;

    public String getCardIdx() {
        return cardIdx;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getName() {
        return name;
    }

    public String getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public String getCardSource() {
        return cardSource;
    }
}
