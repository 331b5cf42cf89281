package com.rennemex.dianshua.api.backend.bean;

import java.io.Serializable;

/**
 * One banner: the image to show and the link opened when it is tapped.
 */
public class AdvAdsInfo implements Serializable {

    public String image;
    public String url;
}
