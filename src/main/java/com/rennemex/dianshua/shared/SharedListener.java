/*
 * Receives share outcomes: the platform name on success, and the platform plus a message on
 * failure or cancel.
 */
package com.rennemex.dianshua.shared;

public interface SharedListener {
	void onSharedSuccess(String platform);
	void onSharedFail(String platform, String message);
}
