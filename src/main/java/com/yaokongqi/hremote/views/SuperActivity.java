package com.yaokongqi.hremote.views;

import android.app.Activity;

/** The base of the app's screens. */
public class SuperActivity extends Activity {
}
