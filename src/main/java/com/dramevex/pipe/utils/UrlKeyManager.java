/*
 * Numbers are assigned in insertion order starting at 0 and looked up either way through one
 * static map, created on the first addUrl and shared by every instance.
 */
package com.dramevex.pipe.utils;

import java.util.HashMap;

/**
 * 为接口地址分配序号，并可按序号反查地址
 */
public class UrlKeyManager {

	public static UrlKeyManager instance;

	public static HashMap<String, Integer> urlMap;

	public synchronized static UrlKeyManager getInstance() {
		if (instance == null)
			instance = new UrlKeyManager();
		return instance;
	}

	public void addUrl(String url) {
		if (urlMap == null)
			urlMap = new HashMap<String, Integer>();
		if (!urlMap.containsKey(url))
			urlMap.put(url, urlMap.size());
	}

	public final int getURLnum(String url) {
		// Throws NullPointerException for a URL never added.
		return urlMap.get(url);
	}

	public String getKey(int i) {
		for (String key : urlMap.keySet()) {
			if (urlMap.get(key).equals(i))
				return key;
		}
		return null;
	}
}
