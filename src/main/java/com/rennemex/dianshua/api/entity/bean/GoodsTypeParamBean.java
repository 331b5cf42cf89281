/*
 * Serializable record of a goods type parameter: two ids, a name, a nickname and an int delete
 * flag.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.io.Serializable;

public class GoodsTypeParamBean implements Serializable {

    public long id;
    public long goodsTypeId;
    public String name;
    public String nickname;
    public int deleteFlag;

}
