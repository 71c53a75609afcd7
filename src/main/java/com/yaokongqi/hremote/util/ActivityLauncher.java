/*
 * Starts the intent held by an IntentBuilder, reading its package-private field.
 */
package com.yaokongqi.hremote.util;

import android.content.Context;

public class ActivityLauncher {

	public static void launch(Context context, IntentBuilder builder) {
		context.startActivity(builder.intent);
	}
}
