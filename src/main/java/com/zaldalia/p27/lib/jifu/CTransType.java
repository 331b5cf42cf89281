package com.zaldalia.p27.lib.jifu;

/**
 * Transaction type set with CDcSwiperController.setAmount.
 */
public enum CTransType {
    NONE, TRADE, QUERY
}
