/*
 * Pairs one result object with a list of entries behind plain getters and setters. Neither field
 * has an initial value, so both read null until their setter is called.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.util.List;

public class CreditCardModel {

    private CreditCardResult result;
    private List<CreditCardList> resultBean;

    public CreditCardResult getResult() {
        return result;
    }

    public void setResult(CreditCardResult result) {
        this.result = result;
    }

    public List<CreditCardList> getResultBean() {
        return resultBean;
    }

    public void setResultBean(List<CreditCardList> resultBean) {
        this.resultBean = resultBean;
    }
}
