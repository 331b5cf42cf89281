/*
 * Serializable record of one image, holding four URL strings together with an int sort order and
 * an int delete flag.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.io.Serializable;

public class ImageListBean implements Serializable {

    public long id;
    public long goodsInfoId;
    public String artworkUrl;
    public String thumbUrl;
    public String middleUrl;
    public String bigUrl;
    public int sort;
    public int deleteFlag;

}
