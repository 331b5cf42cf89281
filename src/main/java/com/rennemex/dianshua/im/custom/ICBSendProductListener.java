/*
 * Callback that delivers a list of GoodsBean items through onSendCustomProductList.
 */
package com.rennemex.dianshua.im.custom;

import com.rennemex.dianshua.api.entity.bean.GoodsBean;

import java.util.List;

/**
 * @desc 快速发布商品监听
 */

public interface ICBSendProductListener {
    void onSendCustomProductList(List<GoodsBean> list);
}
