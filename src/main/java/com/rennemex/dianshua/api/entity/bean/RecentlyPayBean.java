/*
 * Serializable list of recent name and mobile pairs, each held in a nested serializable entry. The
 * list starts null.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.io.Serializable;
import java.util.List;

public class RecentlyPayBean implements Serializable {

    public List<RecentlyBean> recentList;

    public static class RecentlyBean implements Serializable {
        public String name;
        public String mobile;
    }
}
