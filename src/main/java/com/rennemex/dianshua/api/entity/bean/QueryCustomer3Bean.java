/*
 * Private fields exposed through plain getter and setter pairs, with no validation and no derived
 * values. gmtCreate, gmtModified, beginDate and endDate are longs. totalCount and sumAmount are
 * Strings, while totalSumAmount is an int, so the totals arrive in two different types.
 */
package com.rennemex.dianshua.api.entity.bean;

public class QueryCustomer3Bean
{

    /**
     * id is an int that reads 0 until setId is called.
     */
    private int id;
    private String sourceName;
    private String customer;
    private String charge;
    private String status;
    /**
     * rate is held as text, so parse it before any arithmetic.
     */
    private String rate;
    private long gmtCreate;
    private long gmtModified;
    private long endDate;
    private String lotteryDraw;
    private String totalCount;
    private String sumAmount;
    /**
     * totalSumAmount is an int and holds whole numbers only; a fractional total must be rounded or
     * truncated before it is passed to setTotalSumAmount.
     */
    private int totalSumAmount;
    private long beginDate;

    public long getGmtModified()
    {
        return gmtModified;
    }

    public void setGmtModified(long gmtModified)
    {
        this.gmtModified = gmtModified;
    }

    public String getCharge()
    {
        return charge;
    }

    public void setCharge(String charge)
    {
        this.charge = charge;
    }

    public long getEndDate()
    {
        return endDate;
    }

    public void setEndDate(long endDate)
    {
        this.endDate = endDate;
    }

    public String getLotteryDraw()
    {
        return lotteryDraw;
    }

    public void setLotteryDraw(String lotteryDraw)
    {
        this.lotteryDraw = lotteryDraw;
    }

    public long getGmtCreate()
    {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate)
    {
        this.gmtCreate = gmtCreate;
    }

    public String getTotalCount()
    {
        return totalCount;
    }

    public void setTotalCount(String totalCount)
    {
        // Stores the text unchanged: null, empty and non-numeric strings are all kept as given.
        this.totalCount = totalCount;
    }

    public String getSumAmount()
    {
        return sumAmount;
    }

    public void setSumAmount(String sumAmount)
    {
        this.sumAmount = sumAmount;
    }

    public int getTotalSumAmount()
    {
        return totalSumAmount;
    }

    /**
     * No range check is made, so zero and negative totals are stored as given.
     */
    public void setTotalSumAmount(int totalSumAmount)
    {
        this.totalSumAmount = totalSumAmount;
    }

    public long getBeginDate()
    {
        return beginDate;
    }

    public void setBeginDate(long beginDate)
    {
        // No check ties beginDate to endDate, so a begin value later than the end value is
        // accepted.
        this.beginDate = beginDate;
    }

    public String getRate()
    {
        return rate;
    }

    public void setRate(String rate)
    {
        this.rate = rate;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getSourceName()
    {
        return sourceName;
    }

    public void setSourceName(String sourceName)
    {
        this.sourceName = sourceName;
    }

    public String getCustomer()
    {
        return customer;
    }

    public void setCustomer(String customer)
    {
        this.customer = customer;
    }

    /**
     * Returns the status string exactly as set, or null if setStatus was never called.
     */
    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }
}
