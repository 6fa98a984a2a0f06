/*
 * Stand-in for the Facebook Android SDK, a sign-in service that is not rebuilt here: only what
 * sharing names, so that the app compiles and runs. Nothing reaches Facebook.
 */
package com.facebook.android;

import android.os.Bundle;

public abstract class BaseDialogListener {
	public abstract void onComplete(Bundle values);
}
