/*
 * Serializable holder of one private string value that starts as "0".
 */
package com.rennemex.dspsdk.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public final class ConfigInfo implements Serializable{
	private String value = "0";

}
