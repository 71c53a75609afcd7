package com.yaokongqi.hremote.data;

import android.os.Environment;

public class FilePathHelper {

	/** The absolute folder of path on the device's storage. */
	public static String getAbsDirOf(String path) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + path;
	}
}
