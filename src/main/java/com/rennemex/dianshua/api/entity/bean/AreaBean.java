/*
 * Area tree node whose child list holds nested nodes of the same type.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.util.List;

public class AreaBean
{

    public String areaId;
    public String areaName;
    public Object parentId;
    public List<AreaBean> child;
}
