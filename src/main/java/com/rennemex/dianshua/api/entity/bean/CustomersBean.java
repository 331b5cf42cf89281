/*
 * Serializable customer record of public fields with no logic beyond the constructor.
 */
package com.rennemex.dianshua.api.entity.bean;

import java.io.Serializable;

public class CustomersBean implements Serializable
{
    public long id;

    public long storeId;

    public String image;

    public String username;

    public String nickname;

    public String mobile;

    public String email;

    public int gender;

    public String birthday;

    public int isSell;

    public String rate;

    public String nfcRate;

    public String tradeType;

    public String notCardFee;

    public String payMainFee;

    public String payOtherfee;

    public long infoId;

    public String userAttr;

    public boolean isFirst;

    /**
     * Only userAttr gets a default here, an empty string. The other strings start null, the
     * numbers start at zero and isFirst starts false.
     */
    public CustomersBean()
    {
        userAttr = "";
    }
}
