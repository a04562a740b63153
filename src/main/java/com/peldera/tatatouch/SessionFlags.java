package com.peldera.tatatouch;

/**
 * Process-wide flags of the current session, shared by the screens through static fields.
 */
public class SessionFlags {

	/**
	 * Static, so the value lasts as long as the process, not one screen.
	 */
	public static boolean active = false;
	public static boolean notificationsViewed = false;
	/**
	 * Starts blank, since the booking click opens the contact dialog only while it is blank.
	 */
	public static String mobileNumber = "";
}
