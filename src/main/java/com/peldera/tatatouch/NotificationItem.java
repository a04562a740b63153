/*
 * Holds one notification's text, set package-privately and read through getText.
 */
package com.peldera.tatatouch;

public class NotificationItem {

	String text;

	public String getText() {
		return text;
	}
}
