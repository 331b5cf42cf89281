/*
 * Records named durations in the static timeMap. start stores a new TimeStatistic stamped with the
 * current time under a type key, end stamps the end time on that entry, and get returns the
 * entry's getDiffTime. The instance fields only hold the entry each method last touched, and all
 * the real state lives in the shared map.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import com.syvano.android.sdk.facerecognition.fppactivity.RequestUpload;
import com.syvano.android.sdk.facerecognition.fppmodel.TimeStatistic;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：做点使用的
 * <p/>
 */
public class StatisticTimer {

    private static StatisticTimer instance;

    public static Map<String,TimeStatistic> timeMap = new HashMap<String, TimeStatistic>();

    private TimeStatistic statistic;

    private TimeStatistic endStatistic;

    private TimeStatistic queryStatistic;
    private StatisticTimer() {
    }
    public static StatisticTimer getInstance() {
        if (instance == null) {
            synchronized (RequestUpload.class) {
                if (instance == null) {
                    instance = new StatisticTimer();
                }
            }
        }
        return instance;
    }

    /**
     * Calling start again for the same type replaces the earlier entry, including any end time it
     * had.
     */
    public void start(String type){
        statistic = new TimeStatistic();
        statistic.setStartTime(System.currentTimeMillis());
        timeMap.put(type,statistic);
    }

    public void end(String type){
        endStatistic = timeMap.get(type);
        // Calling end without an earlier start creates an entry whose start and end are both taken
        // now.
        if(endStatistic == null){
            endStatistic = new TimeStatistic();
            endStatistic.setStartTime(System.currentTimeMillis());
            timeMap.put(type,endStatistic);
        }

        endStatistic.setEndTime(System.currentTimeMillis());
    }

    public long get(String type){
        queryStatistic = timeMap.get(type);
        if (queryStatistic == null){
            // A type that was never started or ended reads as 0.
            return 0;
        }
        return queryStatistic.getDiffTime();
    }
}
