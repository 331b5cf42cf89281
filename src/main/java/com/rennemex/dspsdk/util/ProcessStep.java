/*
 * Declares six named steps in the order listed, with no behavior attached.
 */
package com.rennemex.dspsdk.util;

public enum ProcessStep {

	INIT, CONNECTION, CONNECTION_ANIMATOR, SWIPECARD, RESETSWIPER, ONDESTROY
}
