/*
 * Stand-in for the Facebook Android SDK, a sign-in service that is not rebuilt here: only what
 * sharing names, so that the app compiles and runs. Nothing reaches Facebook.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		return new JSONObject(response);
	}
}
