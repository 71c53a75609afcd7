/*
 * Holds one process-wide list of activities, reached through getInstance; callers change the
 * public list directly, with no locking.
 */
package com.yaokongqi.hremote.views;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The screens that the app has opened. */
public class ActivityStack {
	private static final ActivityStack instance = new ActivityStack();

	public final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityStack getInstance() {
		return instance;
	}
}
