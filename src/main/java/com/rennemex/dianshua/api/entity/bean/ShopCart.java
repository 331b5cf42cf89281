/*
 * Serializable cart group for one store. It holds the store's products and goods, two lists of
 * checkable product wrappers, a price total and two checked flags.
 */
package com.rennemex.dianshua.api.entity.bean;

import com.rennemex.dianshua.base.CheckBean;

import java.io.Serializable;
import java.util.List;

public class ShopCart implements Serializable {

    public long storeId;
    public String storeName;

    public List<ShopCartProduct> productResponseList;
    public List<GoodsBean> goodsInfos;

    /**
     * cbList and copyCBList both wrap the same product type in CheckBean, and nothing here keeps
     * the two lists in step.
     */
    public List<CheckBean<ShopCartProduct>> cbList;
    public List<CheckBean<ShopCartProduct>> copyCBList;

    public boolean baoYou;
    public double sumPrice;

    public String logoUrl;

    public boolean checked;
    public boolean isCheckedLocal;
}
