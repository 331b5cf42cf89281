/*
 * Serializable goods record made of public fields with no logic. It nests its image list,
 * description, store and parameter items as other bean types.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.io.Serializable;
import java.util.List;

public class GoodsBean implements Serializable
{

    public long id;
    public long spuId;
    public long thirdShopId;
    public int thirdType;
    /**
     * This is the only field with an initial value: an empty string. Every other reference field,
     * the lists included, starts null.
     */
    public String thirdShopName = "";
    public String name;
    public String subtitle;
    public String isbn;
    public String image;
    public String itemNo;
    /**
     * costPrice is held as a String, while marketPrice and preferPrice below are doubles. Convert
     * it before comparing it with them.
     */
    public String costPrice;
    public double marketPrice;
    public double preferPrice;
    public int stock;
    public double weight;
    public String storeList;
    public String spuSpecItemList;
    public String modifyTime;
    public String modifier;
    public String createTime;
    public String creatorName;

    public int deleteFlag;
    public String deleteTime;
    public String deleter;
    public String addedTime;
    public int addedStatus;
    public String offShelfTime;
    public String refuseReason;
    public int auditStatus;
    public int showList;
    public int showMobile;
    public int isCustomerDismount;
    public List<ImageListBean> imageList;
    public SpuDescBean spuDesc;
    public int freeShipment;
    public String desc;
    public String spu;
    public boolean isCollectMoney;
    public StoreBean storeInfo;
    public List<ParamItemListBean> paramItemList;
    public String tagList;

}
