/*
 * Sends this phone's GCM registration id to the server in one of three forms. As the owner's
 * phone, it goes with the owner's id, name, password, phone and email. As a client, it goes with
 * the client owner's key, password and phone plus the install guid; the third form withdraws the
 * id. Each request puts the current time in milliseconds into its query. Only registerClient reads
 * the reply, and it stores the client owner when the server returns an id.
 */
package com.example.midalin;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Tells the server of this phone's GCM registration, as the owner's phone or as a client.
 */
public final class ServerUtilities {
	private static final String TAG = "ServerUtilities";

	static void register(Context context, String id, String name, String password, String phone,
			String email, String regId) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
		nameValuePairs.add(new BasicNameValuePair("id", id));
		nameValuePairs.add(new BasicNameValuePair("name", name));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("phone", phone));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("regid", regId));
		Utilities.sendToUrl(MidaLinApp.getServerPath() + "register.php?unique=" + System.currentTimeMillis(),
				nameValuePairs, false, context);
	}

	/**
	 * A positive reply is the client's id: it is given to the client owner, which is then stored.
	 */
	static void registerClient(Context context, String key, String password, String phone,
			String guid, String regId) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
		nameValuePairs.add(new BasicNameValuePair("key", key));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("phone", phone));
		nameValuePairs.add(new BasicNameValuePair("guid", guid));
		nameValuePairs.add(new BasicNameValuePair("regid", regId));
		String strR = Utilities.sendToUrl(MidaLinApp.getServerPath() + "regclient.php?unique=" + System.currentTimeMillis(),
				nameValuePairs, false, context);
		int iID = 0;
		try {
			// The reply is trimmed before parsing, so "17\n" gives 17; anything that is not a
			// number leaves 0, and nothing is stored.
			iID = Integer.parseInt(strR.trim());
		} catch (NumberFormatException e) {
		}
		// With an id of 0 or below, or with no client owner in memory, nothing is stored and the
		// client owner keeps its current id.
		if (iID > 0 && MidaLinApp.m_pClientOwner != null) {
			MidaLinApp.m_pClientOwner.SetID(iID);
			try {
				((MidaLinApp)context.getApplicationContext()).getDatabase().AddClientOwner(MidaLinApp.m_pClientOwner);
			} catch (FileNotFoundException e) {
				// A failed store is logged and is not retried.
				Log.e(TAG, "client owner not stored", e);
			}
		}
	}

	static void unregister(Context context, String regId, boolean bClient) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("regid", regId));
		// The client flag is sent as the text "true" or "false".
		nameValuePairs.add(new BasicNameValuePair("client", String.valueOf(bClient)));
		Utilities.sendToUrl(MidaLinApp.getServerPath() + "unregister.php?unique=" + System.currentTimeMillis(),
				nameValuePairs, false, context);
	}
}
