/*
 * Wraps one Intent aimed at a screen class. put and setMode add int extras, with the mode stored
 * under the key "mode". start and launch both hand the intent to ActivityLauncher, which starts it
 * from the stored context.
 */
package com.yaokongqi.hremote.util;

import android.content.Context;
import android.content.Intent;

/** Builds the intent that starts a screen, with its extras and mode. */
public class IntentBuilder {
	public static final int MAIN_MODE = 0;
	public static final int PAIR_MODE = 1;

	final Context context;
	final Intent intent;

	public IntentBuilder(Context context, Class<?> cls) {
		this.context = context;
		this.intent = new Intent(context, cls);
	}

	public void put(String key, int value) {
		intent.putExtra(key, value);
	}

	public void setMode(int mode) {
		intent.putExtra("mode", mode);
	}

	public void start() {
		ActivityLauncher.launch(context, this);
	}

	public void launch() {
		start();
	}
}
