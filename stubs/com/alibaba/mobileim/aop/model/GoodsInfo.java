/* Stand-in for the IM SDK's goods card taken from a URL (not served). */
package com.alibaba.mobileim.aop.model;

public class GoodsInfo {
    public String title;
    public String price;
    public String picUrl;
}
