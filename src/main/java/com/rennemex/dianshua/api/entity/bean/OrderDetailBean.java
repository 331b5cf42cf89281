/*
 * Detailed order record built only of public fields: order codes and status strings, several price
 * doubles, shipping, invoice and timing fields, one nested store info object and a list of goods
 * lines. With no constructor or method, every reference field starts null and every number starts
 * at zero.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.util.List;

public class OrderDetailBean {

    /**
     * The explicit 0 matches the default int value and changes nothing at runtime.
     */
    public int orderId = 0;
    public String orderCode;
    public String orderOldCode;
    public String params;
    public int statusCount;
    public ThirdStoreInfo thirdStoreInfo;
    public String orderNewStatus;
    public String orderMType;
    public String orderCargoStatus;
    public String orderStatus;
    /**
     * orderPrice, orderOldPrice, orderPrePrice and expressPrice are doubles, while backPrice and
     * jfPrice are typed Object. The Object fields need a type check and a conversion before any
     * arithmetic with the doubles.
     */
    public double orderPrice;
    public double orderOldPrice;
    public double orderPrePrice;
    public int orderPrePriceOrder;
    public double expressPrice;
    public Object backPrice;
    public int customerId;
    public String directType;
    public int shoppingAddrId;
    public String customerRemark;
    public String shippingProvince;
    public String shippingCity;
    public String shippingCounty;
    public int shippingCountyId;
    public String shippingAddress;
    public String shippingPerson;
    /**
     * shippingPhone and shippingPostcode are Object, whereas shippingMobile is a String, so read
     * the Object fields with a type check.
     */
    public Object shippingPhone;
    public String shippingMobile;
    public Object shippingPostcode;
    /**
     * The three invoice fields are typed Object, so they keep whatever type they are given.
     */
    public Object invoiceType;
    public Object invoiceTitle;
    public Object invoiceContent;
    public boolean wholeBack;
    public Object isBack;
    public Object dealerType;
    public int wareId;
    public String delFlag;
    public int businessId;
    public String wareName;
    public Object evaluateFlag;
    public Object orderIntegral;
    public Object getGoodsTime;
    public Object couponNo;
    /**
     * orderLinePay is a String here, unlike the int field of the same name in OrderBean, so values
     * are not interchangeable without conversion.
     */
    public String orderLinePay;
    /**
     * createTime and delayTime are strings, while payTime and the other time fields below them are
     * typed Object.
     */
    public String createTime;
    public Object payTime;
    public String orderExpressType;
    public String delayTime;
    public Object sendExpressTime;
    public Object orderCancelTime;
    public Object orderCancelRemark;
    public Object sendPerson;
    public Object sendMobile;
    public Object jfPrice;
    public int payId;
    /**
     * Null until assigned, since there is no constructor here; check it before iterating.
     */
    public List<OrderGoodsListBean> orderGoodsList;



    /**
     * Store details for the order. Unlike OrderBean's store type, im and groupId are longs here
     * and companyAddressId and companyAddress are Object, so the two types are not
     * interchangeable.
     */
    public static class ThirdStoreInfo {


        public int storeId;
        public String storeName;
        public String storeSatus;
        public long createTime;
        public String deleteFlag;
        public Object companyAddressId;
        public String checkStatus;
        public String companyName;
        public String bossName;
        public Object companyAddress;
        public Object logoUrl;
        public long im;
        public long groupId;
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
     * One goods line, separate from the same-named nested class in OrderBean. perPrice,
     * goodsInfoSumPrice and goodsInfoOldPrice are doubles, while goodsCouponPrice is Object.
     */
    public static class OrderGoodsListBean {


        public int orderGoodsId;
        public int orderId;
        public int goodsId;
        public String goodsSeller;
        public int goodsInfoId;
        public String goodsName;
        public int goodsInfoNum;
        public double goodsInfoSumPrice;
        public double goodsInfoOldPrice;
        public String goodsImg;
        public String delFlag;
        public Object backFlag;
        public Object backOrderCode;
        public Object barterOrderCode;
        public String evaluateFlag;
        public Object commentId;
        public Object goodsMarketingId;
        public Object shareFlag;
        public Object shareId;
        public double perPrice;
        public Object haveCouponStatus;
        public Object haveGiftStatus;
        public int distinctId;
        public String buyTime;
        public String specDesc;
        public Object goodsGroupMarketingId;
        public Object goodsActiveMarketingId;
        public Object goodsCouponPrice;
    }
}
