/*
 * Keeps the search history as a JSON string array in shared preferences under
 * AppConstants.SP_SEARCH_HISTORY_JSON. getSearchHistory parses the stored string into a fresh
 * list. addSearchHistory reads that list, appends a new key if it is absent, drops the oldest
 * entry once there are more than five, and writes the whole array back.
 */
package com.rennemex.dianshua.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.rennemex.dianshua.MyApplication;
import com.rennemex.dianshua.constant.AppConstants;
import com.alreza.lib.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 搜索页面业务逻辑控制器
 */
public class HistoryPresenter {
    /**
     * Returns an empty list when nothing is stored, and a new list on every call, so callers may
     * change it freely.
     */
    public static ArrayList<String> getSearchHistory(){
        ArrayList<String> historyList = new ArrayList<>();
        SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper.getInstance(MyApplication.app());
        String json = preferencesHelper.getString(AppConstants.SP_SEARCH_HISTORY_JSON);

        if (!TextUtils.isEmpty(json)){
            // 把String类型的json串转换成List对象并存入历史记录中
            List<String> stringList;
            stringList = JSON.parseArray(json,String.class);
            historyList.addAll(stringList);
        }
        return historyList;

    }

    /**
     * Empty or null keys are ignored, and a key already present is neither added again nor moved.
     * Example: with [a,b,c,d,e] stored, adding f gives six entries, index 0 is removed, and
     * [b,c,d,e,f] is saved; adding c instead leaves the list unchanged.
     */
    public static void addSearchHistory(String key) {
        if (TextUtils.isEmpty(key))
            return;
        ArrayList<String> historyList = getSearchHistory();
        boolean isAdded = false;
        for (String str : historyList){
            if (str.equals(key)){
                isAdded = true;
                break;
            }
        }

        // 如果历史记录中没有key 就把key加入到历史记录中
        if (!isAdded){
            historyList.add(key);
        }

        // 如果历史记录大于5条 就移除最先添加到数组中的key
        if (historyList.size() > 5){
            historyList.remove(0);
        }


        // 把List对象转换成json字符串
        String json = JSONArray.toJSONString(historyList);
        SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper.getInstance(MyApplication.app());

        preferencesHelper.putString(AppConstants.SP_SEARCH_HISTORY_JSON,json);
    }


}
