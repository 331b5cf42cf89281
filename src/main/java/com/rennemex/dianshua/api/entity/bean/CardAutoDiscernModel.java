package com.rennemex.dianshua.api.entity.bean;

/**
 * The repayment screen's name for the CardAutoDiscern answer; same shape as CardAutoDiscernBean.
 */
public class CardAutoDiscernModel extends CardAutoDiscernBean {
}
