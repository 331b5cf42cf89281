/*
 * Serializable spec record: an id, name and nickname, two int show fields, a delete flag, a remark
 * and two value lists kept as strings.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.io.Serializable;

/**
 * 普通规格实体
 */
public class SpecBean implements Serializable
{
    public long id;
    public String name;
    public String nickname;
    public int showMode;
    public int showType;
    public int deleteFlag;
    public String remark;
    public String valueList;
    public String specValueList;

}
