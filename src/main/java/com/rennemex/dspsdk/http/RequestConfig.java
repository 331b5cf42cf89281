/*
 * Holds the request settings shared by HttpRequester and RequestTask: timeouts kept in seconds,
 * encodings, content types and a mode number.
 */
package com.rennemex.dspsdk.http;

/**
 * 描述:异步请求配置
 */
@SuppressWarnings("all")
public final class RequestConfig {

	private int connectTimeout = 30; // 连接超时
	private int readTimeout = 30; // 读取数据超时

	private String requestEncoding = "UTF-8"; // 请求字符编码
	private String responseEncoding = "UTF-8"; // 响应字符编码

	/** POST请求内容类型*/
	public String contentType = "application/x-www-form-urlencoded";
	/** JSON内容数据类型*/
	public String jsonContentType = "application/json";

	/** 请求模式，7937、7938、7939时读取响应字符串  */
	private int mode = 7937;
	

	/**
	 * Both timeout getters multiply by 1000, so 30 seconds gives 30000 ms; the setters take
	 * seconds and return this so calls can be chained.
	 */
	public int getConnectTimeout() {
		return connectTimeout * 1000;
	}

	public RequestConfig setConnectTimeout(int timeout) {
		connectTimeout = timeout;
		return this;
	}

	public int getReadTimeout() {
		return readTimeout * 1000;
	}

	public RequestConfig setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
		return this;
	}

	public String getRequestEncoding() {
		return requestEncoding;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getResponseEncoding() {
		return responseEncoding;
	}

	public int getMode() {
		return mode;
	}
}
