package com.yaokongqi.hremote.data;

import android.app.Application;
import android.content.Context;

/** The app's Application: hands its Context and settings to the rest of the app. */
public class ContextWrap extends Application {
	private static ContextWrap instance;
	private final Settings settings = new Settings();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context getContext() {
		return instance;
	}

	public static Settings getSettings() {
		return instance.settings;
	}

	public static class Settings {
		/** 0: reverse portrait, else portrait. */
		public int screenPORTRAIT = 1;
	}
}
