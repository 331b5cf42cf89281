/*
 * Serializable bean for one keyboard entry, holding an order, an index value and a Base64 image,
 * with accessors and a toString.
 */
package com.rennemex.dspsdk.model;

import java.io.Serializable;

/**
 * 描述:键盘信息
 */
@SuppressWarnings("serial")
public class KeyboardInfo implements Serializable {
	private String order;
	private String indexValue;
	/** Base64 键盘图片 */
	private String imgBase64;
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public String getIndexValue() {
		return indexValue;
	}
	public void setIndexValue(String indexValue) {
		this.indexValue = indexValue;
	}
	public String getImgBase64() {
		return imgBase64;
	}
	public void setImgBase64(String imgBase64) {
		this.imgBase64 = imgBase64;
	}
	@Override
	public String toString() {
		// The output embeds the whole Base64 image text, so the string can be very long.
		return "KeybardInfo [order=" + order + ", indexValue=" + indexValue
				+ ", imgBase64=" + imgBase64 + "]";
	}

}
