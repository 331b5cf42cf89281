/*
 * Serializable parameter item: ids, name, nickname and value strings, a delete flag, and the
 * nested goods type parameter it refers to.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.io.Serializable;

public class ParamItemListBean implements Serializable
{

    public long id;
    public long goodsTypeParamId;
    public long spuId;
    public String name;
    public String nickName;
    public String value;
    public int deleteFlag;
    public GoodsTypeParamBean goodsTypeParam;

}
