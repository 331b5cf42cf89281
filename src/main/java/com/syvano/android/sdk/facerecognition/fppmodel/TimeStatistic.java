/*
 * Holds the start and end of one timing in milliseconds and gives their difference.
 */
package com.syvano.android.sdk.facerecognition.fppmodel;

/**
 * 一段计时的开始与结束（毫秒）
 */
public class TimeStatistic {

    private long startTime;
    private long endTime;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * 0 while the timing has not ended.
     */
    public long getDiffTime() {
        // With start 1000 and end 4500 the result is 3500; an end that was never set stays 0.
        return endTime == 0 ? 0 : endTime - startTime;
    }
}
