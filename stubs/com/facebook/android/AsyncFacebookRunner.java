/*
 * Stand-in for the Facebook Android SDK, a sign-in service that is not rebuilt here: only what
 * sharing names, so that the app compiles and runs. Nothing reaches Facebook.
 */
package com.facebook.android;

import android.os.Bundle;

public class AsyncFacebookRunner {
	/** Sends nothing: there is no service behind this stand-in, so the listener is never called. */
	public void request(String graphPath, Bundle parameters, String httpMethod,
			BaseRequestListener listener) {
	}
}
