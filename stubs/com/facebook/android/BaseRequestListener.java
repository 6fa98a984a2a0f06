/*
 * Stand-in for the Facebook Android SDK, a sign-in service that is not rebuilt here: only what
 * sharing names, so that the app compiles and runs. Nothing reaches Facebook.
 */
package com.facebook.android;

public abstract class BaseRequestListener {
	public abstract void onComplete(String response);
}
