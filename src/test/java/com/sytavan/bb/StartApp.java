/*
 * Resolves the package's launcher screen from its launch intent and builds and sets it up under
 * Robolectric. It then uses the device-list test's settle to wait until GridView01 has an adapter,
 * and prints the grid labels through gridLabels.
 */
package com.sytavan.bb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.dileiyaokong.bdsgas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app's launcher screen under Robolectric and prints the devices it shows (the test run skips it). */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent()
				.getClassName()).asSubclass(Activity.class), launch).setup().get();
		GridView grid = screen.findViewById(R.id.GridView01);
		RemoteDeviceListActivity2Test.settle(() -> grid.getAdapter() != null);
		System.out.println(RemoteDeviceListActivity2Test.gridLabels(screen));
	}
}
