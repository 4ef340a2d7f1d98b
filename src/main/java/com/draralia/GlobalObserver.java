/*
 * Receives global events, each as an integer code with text content.
 */
package com.draralia;

public interface GlobalObserver {

	void OnGlobalEvent(int code, String content);
}
