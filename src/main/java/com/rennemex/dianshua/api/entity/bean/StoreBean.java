/*
 * Serializable store record of public fields, nesting lists of goods and of ThirdGrand entries.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.io.Serializable;
import java.util.List;

public class StoreBean implements Serializable {

    public int storeId;
    public String storeName;
    /**
     * storeSatus and deleteFlag are ints here but strings in the order store types.
     */
    public int storeSatus;
    public long createTime;
    public int deleteFlag;
    public String companyAddressId;
    public String checkStatus;
    public String companyName;
    public String bossName;
    public String companyAddress;
    public String logoUrl;
    public long im;
    public long groupId;
    public String mobile;
    public String companyAdderssDel;

    /**
     * The counts, point and followNum are Strings here, whereas both order store types hold point
     * and followNum as ints, so convert them before any arithmetic.
     */
    public String goodsCount;
    public String newGoodsCount;
    public String saleCount;
    public String marketCount;
    public String point;
    public String followNum;

    public List<GoodsBean> goodsInfos;

    public List<ThirdGrand> thirdGrands;

}
