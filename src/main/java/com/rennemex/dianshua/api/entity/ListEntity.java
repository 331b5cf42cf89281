/*
 * Generic page of results: an item list of type T plus the total as text.
 */
package com.rennemex.dianshua.api.entity;

import com.rennemex.dianshua.api.entity.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class ListEntity<T> extends BaseBean implements Serializable{

    public String total;
    public List<T> data;
}
