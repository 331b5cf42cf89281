/*
 * Wraps the repayment card list answer; resultBean holds the CreditCardList3 entries.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.util.ArrayList;

public class CreditCardList3Model {

    private ArrayList<CreditCardList3> resultBean;

    public ArrayList<CreditCardList3> getResultBean() {
        return resultBean;
    }
}
