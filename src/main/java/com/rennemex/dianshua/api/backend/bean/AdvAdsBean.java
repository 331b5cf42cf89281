/*
 * Holds the list of banner entries, each an AdvAdsInfo.
 */
package com.rennemex.dianshua.api.backend.bean;

import java.io.Serializable;
import java.util.List;

public class AdvAdsBean implements Serializable {

    public List<AdvAdsInfo> list;
}
