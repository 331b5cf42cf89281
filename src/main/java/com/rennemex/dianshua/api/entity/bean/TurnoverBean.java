/*
 * Three turnover totals as doubles plus an int sale order count.
 */
package com.rennemex.dianshua.api.entity.bean;

public class TurnoverBean
{

    public double todayTurnOver;
    public double yesterdayTurnOver;
    public double sumTurnOver;
    public int saleOrderCount;
}
