/*
 * Holds one raw request body string; each put replaces the previous one.
 */
package com.dramevex.pipe.request;

public class JsonRequestParams extends PipeRequestParams {
    private String params;
	
	public void put(String params){
		this.params = params;
	}
	public String getParam(){
		return params;
	}
}
