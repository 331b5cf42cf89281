/*
 * Links an id, a goods info id and spec ids with lists of spec and spec value records.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.util.List;

public class SpecItemListBean
{
    public long id;
    public long goodsInfoId;
    public long specId;
    public String specValueRemark;
    public long specValueId;
    public List<SpecBean> spec;
    public List<SpecValueBean> specValue;

}
