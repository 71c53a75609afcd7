package com.sytavan.bb;

import com.yaokongqi.hremote.views.SuperActivity;

/** Stand-in: this screen's code is not part of this project; the device list hands on to it. */
public class RemotePannelMainActivity extends SuperActivity {
}
