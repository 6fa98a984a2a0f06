/*
 * Stand-in for the Facebook Android SDK, a sign-in service that is not rebuilt here: only what
 * sharing names, so that the app compiles and runs. Nothing reaches Facebook.
 */
package com.facebook.android;

public class SessionEvents {
	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}
}
