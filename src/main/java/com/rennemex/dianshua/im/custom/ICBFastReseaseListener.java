/*
 * Callback handing back one GoodsBean through onCompleled when its caller finishes.
 */
package com.rennemex.dianshua.im.custom;

import com.rennemex.dianshua.api.entity.bean.GoodsBean;

/**
 * @desc 快速发货监听回调
 */

public interface ICBFastReseaseListener {
    void onCompleled(GoodsBean productBean);
}
