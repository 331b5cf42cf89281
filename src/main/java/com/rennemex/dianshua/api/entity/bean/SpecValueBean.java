/*
 * Spec value record: an id, name, nickname, spec id, image, sort order and delete flag.
 */
package com.rennemex.dianshua.api.entity.bean;

/**
 * 普通属性实体
 */
public class SpecValueBean
{
    public long id;
    public String name;
    public String nickname;
    public long specId;    //所属规格id
    public String image;
    public int sort;
    public int deleteFlag;

}
