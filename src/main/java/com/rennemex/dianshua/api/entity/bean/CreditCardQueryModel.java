/*
 * Wraps a list of query entries. The list starts empty rather than null, but setResultBean stores
 * whatever reference it is given, null included.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.util.ArrayList;
import java.util.List;

public class CreditCardQueryModel {

    private List<CreditCardQueryInfo> resultBean = new ArrayList<>();
    public List<CreditCardQueryInfo> getResultBean() {
        return resultBean;
    }

    public void setResultBean(List<CreditCardQueryInfo> resultBean) {
        this.resultBean = resultBean;
    }
}
