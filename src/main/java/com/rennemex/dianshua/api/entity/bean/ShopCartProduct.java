/*
 * Serializable cart line with ids, name, price, quantity, stock and weight; every number is a long
 * except warePrice, which is a double.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.io.Serializable;

public class ShopCartProduct implements Serializable {

    public long storeId;
    public long shoppingCartId;
    public long marketingActivityId;

    public long goodsId;
    public long goodsInfoId;
    public String goodsName;
    public double warePrice;
    public long goodsNum;
    public long wareStock;

    public long weight;
    public String goodsImg;

    public long marketingId;
    public long ismark;

    /**
     * checked and addedStatus are plain booleans that default to false; GoodsBean's field of the
     * same name is an int.
     */
    public boolean checked;
    public boolean addedStatus;
    public String subtitle;
}
