/*
 * Robolectric tests of the device list screen. They drive its grid, three lists and three sliding
 * drawers, then check the titles shown, the drawers that are open, toasts and the pairing intents
 * started. After each click, settle lets posted main-looper work and drawer animations finish
 * before the asserts run.
 */
package com.sytavan.bb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.dileiyaokong.bdsgas.R;
import com.yaokongqi.hremote.data.ContextWrap;
import com.yaokongqi.hremote.util.IntentBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoteDeviceListActivity2Test {
	private RemoteDeviceListActivity2 activity;

	/** Starts the screen as the launcher does and waits for its device grid. */
	static RemoteDeviceListActivity2 start(int uid) {
		// The uid extra picks what the grid offers: the tests expect uid 0 to show four devices
		// and uid 7 to show only the TV.
		Intent intent = new Intent().putExtra("uid", uid);
		RemoteDeviceListActivity2 screen = Robolectric
				.buildActivity(RemoteDeviceListActivity2.class, intent).setup().get();
		GridView grid = screen.findViewById(R.id.GridView01);
		// The test does not count on setup alone to fill the grid; polling for the adapter lets
		// posted or background work finish first.
		settle(() -> grid.getAdapter() != null);
		return screen;
	}

	static void settle(BooleanSupplier done) {
		// Polls at most 200 times, idling the main looper and sleeping 10 ms each time, so about
		// two seconds in all. A timeout does not fail here; the later asserts do. A done that is
		// already true skips the loop.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// A further 500 ms of looper time runs delayed tasks such as drawer animations; this is
		// all that settle(() -> true) does.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	static List<String> gridLabels(android.app.Activity screen) {
		GridView grid = screen.findViewById(R.id.GridView01);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView label = grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_app_name);
			labels.add(label.getText().toString());
		}
		return labels;
	}

	private void click(int listId, int position) {
		// Passes a null view and uses the position as the id, then lets the work posted by the
		// click run.
		list(listId).performItemClick(null, position, position);
		settle(() -> true);
	}

	private AbsListView list(int listId) {
		return activity.findViewById(listId);
	}

	private void pickDevice(int position) {
		AbsListView brands = list(R.id.brandList);
		ListAdapter before = brands.getAdapter();
		click(R.id.GridView01, position);
		// Waits for the brand list to get a new adapter object. If the old adapter were reused,
		// settle would run to its timeout without failing.
		settle(() -> brands.getAdapter() != before);
	}

	/** Set-top box, 广东, 深圳: the brand, city and operator drawers are open. */
	private void openAllDrawers() {
		activity = start(0);
		pickDevice(2);
		click(R.id.brandList, 1);
		click(R.id.operatorList, 1);
	}

	private List<String> titles(int listId) {
		ListAdapter adapter = list(listId).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add((String) ((Map<?, ?>) adapter.getItem(i)).get("ItemTitle"));
		}
		return titles;
	}

	private boolean opened(int drawerId) {
		return ((SlidingDrawer) activity.findViewById(drawerId)).isOpened();
	}

	private Intent started() {
		// Takes the intent off the shadow's queue, so each call returns the next started screen,
		// or null when none was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startCopiesDatabaseAndShowsDevices() {
		// Robolectric gives each test fresh app data, so the database file is absent before the
		// first start.
		assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("hremote.db").exists());
		activity = start(0);
		assertEquals(Arrays.asList("电视机", "空调", "机顶盒", "照相机"), gridLabels(activity));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	@Test
	public void userStartShowsTvsOnly() {
		assertEquals(Arrays.asList("电视机"), gridLabels(start(7)));
	}

	@Test
	public void screenPortraitZeroTurnsScreen() {
		// Settings lives on the Application, which Robolectric creates anew for each test, so this
		// change does not reach other tests.
		ContextWrap.getSettings().screenPORTRAIT = 0;
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
				start(0).getRequestedOrientation());
	}

	@Test
	public void pickDeviceOpensItsBrandsInOrder() {
		activity = start(0);
		pickDevice(0);
		assertTrue(opened(R.id.div_1));
		assertEquals(Arrays.asList("海信", "长虹", "创维"), titles(R.id.brandList));
		pickDevice(1);
		assertEquals(Arrays.asList("美的", "格力"), titles(R.id.brandList));
	}

	/** Starts once to copy the database, adds a row, and starts again. */
	private void startWith(String insert) {
		start(0);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("hremote.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL(insert);
		db.close();
		activity = start(0);
	}

	@Test
	public void deviceAboveFiveIsNotSupported() {
		startWith("INSERT INTO Device (did, name, icon) VALUES (6, '?', '?')");
		click(R.id.GridView01, 4);
		assertEquals("暂不支持该设备类型", ShadowToast.getTextOfLatestToast());
		assertFalse(opened(R.id.div_1));
	}

	@Test
	public void pickBrandStartsPairingWithTipOnFirstStartOnly() {
		// a remote whose brand is missing is left out of the list
		startWith("INSERT INTO Remoteinfo (bid, did, tv_order) VALUES (199, 1, 0)");
		pickDevice(0);
		// Brand position 1 carries bid 101 and position 0 carries bid 102, so the list is not
		// ordered by bid.
		click(R.id.brandList, 1);
		Intent pair = started();
		assertEquals(RemotePannelPairActivity.class.getName(), pair.getComponent().getClassName());
		assertEquals(1, pair.getIntExtra("did", -1));
		assertEquals(0, pair.getIntExtra("uid", -1));
		assertEquals(101, pair.getIntExtra("bid", -1));
		assertEquals(IntentBuilder.PAIR_MODE, pair.getIntExtra("mode", -1));
		// whichtip 0 is sent on the first pairing start in this test and left out on the second.
		assertEquals(0, pair.getIntExtra("whichtip", -1));
		AbsListView brands = list(R.id.brandList);
		assertEquals(R.drawable.btn_selected, shadowOf(brands.getAdapter()
				.getView(1, null, brands).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.btn_down, shadowOf(brands.getAdapter()
				.getView(0, null, brands).getBackground()).getCreatedFromResId());

		click(R.id.brandList, 0);
		pair = started();
		assertEquals(102, pair.getIntExtra("bid", -1));
		assertFalse(pair.hasExtra("whichtip"));
	}

	@Test
	public void cameraNeverGetsTip() {
		activity = start(0);
		pickDevice(3);
		click(R.id.brandList, 0);
		Intent pair = started();
		// The fourth device has did 5, and even its first pairing start sends no whichtip extra.
		assertEquals(5, pair.getIntExtra("did", -1));
		assertFalse(pair.hasExtra("whichtip"));
	}

	@Test
	public void setTopBoxGoesProvinceCityOperator() {
		activity = start(0);
		pickDevice(2);
		// For the set-top box, brandList holds provinces, operatorList holds cities and cityList
		// holds operators, so each id names a different level from the one it shows.
		assertEquals(Arrays.asList("北京", "广东"), titles(R.id.brandList));
		click(R.id.brandList, 1);
		assertTrue(opened(R.id.div_2));
		assertEquals(Arrays.asList("广州", "深圳"), titles(R.id.operatorList));
		click(R.id.operatorList, 1);
		assertTrue(opened(R.id.div_3));
		assertEquals(Arrays.asList("天威视讯", "深圳联通IPTV"), titles(R.id.cityList));
		// Picking a province and a city starts nothing; only the operator pick starts pairing,
		// here with bid 305 for the second operator of the second city.
		assertNull(started());
		click(R.id.cityList, 1);
		Intent pair = started();
		assertEquals(RemotePannelPairActivity.class.getName(), pair.getComponent().getClassName());
		assertEquals(305, pair.getIntExtra("bid", -1));
		assertEquals(3, pair.getIntExtra("did", -1));
	}

	@Test
	public void singleCityOrOperatorSkipsItsLevel() {
		activity = start(0);
		pickDevice(2);
		// Province 0 has a single city, so the city level is skipped and div_3 opens with that
		// city's operators.
		click(R.id.brandList, 0);
		assertFalse(opened(R.id.div_2));
		assertTrue(opened(R.id.div_3));
		assertEquals(Arrays.asList("歌华有线", "北京电信IPTV"), titles(R.id.cityList));

		click(R.id.brandList, 1);
		// City 0 of province 1 has one operator, so pairing starts with its bid 303 without
		// opening div_3.
		click(R.id.operatorList, 0);
		assertFalse(opened(R.id.div_3));
		assertEquals(303, started().getIntExtra("bid", -1));
	}

	@Test
	public void backClosesTopDrawerThenLeaves() {
		openAllDrawers();
		// Each back press closes only the topmost open drawer, in the order div_3, div_2, div_1.
		for (int drawer : new int[] { R.id.div_3, R.id.div_2, R.id.div_1 }) {
			assertTrue(opened(drawer));
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			settle(() -> true);
			assertFalse(opened(drawer));
		}
		// With no drawer open and uid 0, both back and the left action bar button start
		// MainActivity; with uid 7 the button finishes the screen instead.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		activity.findViewById(R.id.actionbar_left).performClick();
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

		activity = start(7);
		activity.findViewById(R.id.actionbar_left).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void drawerBackButtons() {
		openAllDrawers();
		activity.findViewById(R.id.div_3).findViewById(R.id.back).performClick();
		settle(() -> true);
		assertFalse(opened(R.id.div_3));
		activity.findViewById(R.id.div_2).findViewById(R.id.back).performClick();
		settle(() -> true);
		assertFalse(opened(R.id.div_2));
		assertTrue(opened(R.id.div_1));
		click(R.id.operatorList, 1);
		// After a city is picked again, div_1's back button closes every drawer at once.
		activity.findViewById(R.id.div_1).findViewById(R.id.back).performClick();
		settle(() -> true);
		assertFalse(opened(R.id.div_1) || opened(R.id.div_2) || opened(R.id.div_3));
	}
}
