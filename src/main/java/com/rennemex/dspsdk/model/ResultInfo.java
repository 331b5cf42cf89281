/*
 * Serializable result bean with a message, a key and an enabled flag, read and written through
 * plain accessors.
 */
package com.rennemex.dspsdk.model;

import java.io.Serializable;

/**
 * 描述:ResultInfo信息
 */
@SuppressWarnings("serial")
public class ResultInfo implements Serializable{
	
	private String message;
	private String key;
	/**
	 * Stays false until setEnabled is called.
	 */
	private boolean enabled;

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setEnabled(boolean enabled) {
		this.enabled=enabled;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public boolean isEnabled() {
		return enabled;
	}

}
