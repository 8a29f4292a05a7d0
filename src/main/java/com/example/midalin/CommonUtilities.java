/*
 * Turns GCM events into broadcasts inside the app. The action string names the kind of event, and
 * the int extra "message" carries its value, so a receiver that registers for either action gets
 * it.
 */
package com.example.midalin;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the screens that listen inside the app what the GCM service heard.
 */
public final class CommonUtilities {
	/**
	 * Receivers match on these exact action strings, so a receiver's filter must use the same
	 * text.
	 */
	static final String HANDLE_NEW_CLIENT_REGISTRATION = "com.example.midalin.HANDLE_NEW_CLIENT_REGISTRATION";
	static final String HANDLE_NEW_NOTIFICATION = "com.example.midalin.HANDLE_NEW_NOTIFICATION";

	static void handleNewClientRegistration(Context context, int message) {
		Intent intent = new Intent(HANDLE_NEW_CLIENT_REGISTRATION);
		intent.putExtra("message", message);
		context.sendBroadcast(intent);
	}

	static void handleNewNotification(Context context, int message) {
		Intent intent = new Intent(HANDLE_NEW_NOTIFICATION);
		intent.putExtra("message", message);
		context.sendBroadcast(intent);
	}
}
