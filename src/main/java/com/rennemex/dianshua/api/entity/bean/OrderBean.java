/*
 * Order summary made of public fields. It nests one store info object and a list of ordered goods
 * lines, and has no methods beyond the constructor.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.util.ArrayList;
import java.util.List;

public class OrderBean
{

    /**
     * Zeroes the two prices and the id, and blanks the status, user name and mobile. It also
     * starts orderGoodsList as an empty ArrayList, so callers can iterate over it or add to it
     * without a null check. orderCode, jfCode, delayTime, orderOldCode and thirdStoreInfo still
     * start null.
     */
    public OrderBean()
    {
        orderStatus = "";
        orderPrice = 0.0D;
        orderOldPrice = 0.0D;
        orderId = 0;
        username = "";
        mobile = "";
        orderGoodsList = new ArrayList<OrderGoodsListBean>();
    }

    public String orderCode;
    public int orderId;
    public String orderStatus;
    /**
     * orderLinePay is an int here, but a String in OrderDetailBean, so values of the two cannot be
     * copied across without conversion.
     */
    public int orderLinePay;
    public double orderPrice;
    public String jfCode;
    public String username;
    public String mobile;
    public int noPayOrderCount;
    /**
     * isBack is typed Object, so it keeps whatever runtime type it is given; check its type before
     * casting.
     */
    public Object isBack;
    public ThirdStoreInfoBean thirdStoreInfo;
    public List<OrderGoodsListBean> orderGoodsList;
    public String orderOldCode;
    public double orderOldPrice;
    public String delayTime;

    /**
     * Store details attached to an order. Only storeId (0) and storeName (empty) have defaults
     * here, and many fields are typed Object.
     */
    public static class ThirdStoreInfoBean
    {


        public int storeId = 0;
        public String storeName = "";
        public String storeSatus;
        public long createTime;
        public String deleteFlag;
        public String companyAddressId;
        public String checkStatus;
        public String companyName;
        public String bossName;
        public String companyAddress;
        public Object logoUrl;
        public Object im;
        public Object groupId;
        public String mobile;
        public String companyAdderssDel;
        public String isSubmit;
        public String jfCode;
        public String isDisable;
        public Object thirdGrands;
        public Object goodsCount;
        public Object newGoodsCount;
        public Object saleCount;
        public Object marketCount;
        public int point;
        public int followNum;
        public Object goodsInfos;
        public Object cids;
        public Object bids;
        public String isStoreIndex;
        public String billingCycle;
        public long expiryTime;
        public Object storeLevel;
        public Object storeLevelUrl;
        public Object collectionSellerId;
        public int customerId;
    }

    /**
     * One goods line of an order: an item id, name, int count, double price, image and spec text.
     */
    public static class OrderGoodsListBean
    {

        public int goodsInfoId;
        public String goodsName;
        public int goodsCount;
        public double goodsPrice;
        public String goodsImg;
        public String specDesc;
    }
}
