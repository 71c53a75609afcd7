/*
 * Activity that lists device types from a local SQLite database in a grid and drives a cascade of
 * three sliding drawers to choose a remote to pair. A background thread loads devices, copying a
 * bundled hremote.db from assets if the table reads empty, then posts message 0 so the grid is
 * built on the UI thread. Tapping a device opens the brand drawer and starts another thread that
 * fills brandItems and posts message 1 to bind the brand list. For set-top boxes (did 3) the brand
 * drawer lists provinces, then cities, then operators, skipping a level that has fewer than two
 * rows. For other types a brand tap opens the pairing activity.
 */
package com.sytavan.bb;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.dileiyaokong.bdsgas.R;
import com.yaokongqi.hremote.data.ContextWrap;
import com.yaokongqi.hremote.data.FilePathHelper;
import com.yaokongqi.hremote.data.MyListAdapter;
import com.yaokongqi.hremote.data.sql.SqlHelper;
import com.yaokongqi.hremote.data.sql.model.Brand;
import com.yaokongqi.hremote.data.sql.model.Device;
import com.yaokongqi.hremote.data.sql.model.Operator;
import com.yaokongqi.hremote.data.sql.model.Remoteinfo;
import com.yaokongqi.hremote.util.ActivityLauncher;
import com.yaokongqi.hremote.util.IntentBuilder;
import com.yaokongqi.hremote.views.ActivityStack;
import com.yaokongqi.hremote.views.SuperActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoteDeviceListActivity2 extends SuperActivity {
	private GridView deviceGrid = null;
	private SlidingDrawer brandDrawer;
	private SlidingDrawer cityDrawer;
	private SlidingDrawer operatorDrawer;
	ListView brandList = null;
	ListView cityList = null;
	ListView operatorList = null;
	private DeviceAdapter deviceAdapter;
	/**
	 * Device rows read by DeviceLoadThread; the grid adapter and DeviceItemClickListener index the
	 * same list by position.
	 */
	private List devices = null;
	/**
	 * Rows from the last DataLoadThread: one Operator row per province for did 3, otherwise
	 * Remoteinfo rows grouped by bid. Only the province case is indexed by tapped position.
	 */
	private List results = null;
	private int startMode = 0;
	/**
	 * Title/id maps bound to the brand list; ItemId is the row index for provinces but the brand's
	 * bid for other device types.
	 */
	private ArrayList<HashMap<String, Object>> brandItems = null;
	/**
	 * Null until DeviceLoadThread first runs, so it also acts as a run-once guard for the database
	 * load.
	 */
	private ArrayList<HashMap<String, Object>> deviceItems = null;
	/**
	 * did of the last tapped device; decides whether a brand tap descends into cities or launches
	 * pairing.
	 */
	private int selectedDeviceId = 0;
	/**
	 * Taken from the "uid" intent extra, defaulting to 0; a nonzero value limits the device list
	 * to did 1 and changes back navigation.
	 */
	private int userId = 0;
	private MyListAdapter brandAdapter = null;
	private MyListAdapter cityAdapter = null;
	private MyListAdapter operatorAdapter = null;

	/**
	 * Built during activity construction on the main thread, so messages posted by the load
	 * threads are handled there and may touch views.
	 */
	private final Handler handler = new MessageHandler();

	private void loadBrands(int did) {
		// Any did above 5 only shows a toast; did 4 passes this check and reaches the default
		// query in DataLoadThread.
		if (did > 5) { // 暂不支持该设备类型
			Toast.makeText(this, R.string.nosupport, Toast.LENGTH_SHORT).show();
		} else {
			// 设置回退按钮事件处理方法
			brandDrawer.getContent().findViewById(R.id.back)
					.setOnClickListener(new CloseAllClickListener());

			// 获取屏幕尺寸，设置抽屉宽度
			ViewGroup.LayoutParams layoutParams = brandDrawer
					.getLayoutParams();
			final DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			// Brand drawer is stretched to the full screen width, e.g. 1080 px on a 1080-wide
			// display.
			layoutParams.width = mDisplayMetrics.widthPixels;
			brandDrawer.setLayoutParams(layoutParams);
			if (!brandDrawer.isOpened()) {
				brandDrawer.animateOpen();
			}
			// Deeper drawers from an earlier selection are closed and their rows reset so stale
			// highlights do not show over the new brand list.
			if (cityDrawer.isOpened()) {
				cityDrawer.animateClose();
				setItemBackground(cityList, R.drawable.btn_down);
			}
			if (operatorDrawer.isOpened()) {
				operatorDrawer.animateClose();
				setItemBackground(operatorList, R.drawable.btn_down);
			}

			// 加载品牌列表
			brandItems = new ArrayList<HashMap<String, Object>>();
			DataLoadThread loadThread = new DataLoadThread(did);
			loadThread.start();
		}
	}

	private void loadCities(String province) {
		// 设置回退按钮事件处理方法
		cityList = (ListView) cityDrawer.getContent().findViewById(
				R.id.operatorList);
		cityDrawer.getContent().findViewById(R.id.back)
				.setOnClickListener(new CityBackClickListener());

		// 获取屏幕尺寸，设置抽屉宽度
		ViewGroup.LayoutParams layoutParams = cityDrawer.getLayoutParams();
		final DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// City drawer takes 5/11 of the screen with integer division, e.g. 1080 * 5 / 11 = 5400 /
		// 11 = 490 px.
		layoutParams.width = mDisplayMetrics.widthPixels * 5 / 11;
		cityDrawer.setLayoutParams(layoutParams);
		if (operatorDrawer.isOpened()) {
			operatorDrawer.animateClose();
			setItemBackground(operatorList, R.drawable.btn_down);
		}

		// 加载城市列表
		List operators = SqlHelper.readFromDb(Operator.class, "province=?",
				new String[] { province }, "city", "city_order ASC");
		ArrayList<HashMap<String, Object>> cityItems = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < operators.size(); i++) {
			Operator oper = (Operator) operators.get(i);
			HashMap<String, Object> cityItem = new HashMap<String, Object>();
			cityItem.put("ItemTitle", oper.city);
			cityItem.put("ItemId", i);
			cityItems.add(cityItem);
		}
		cityAdapter = new MyListAdapter(this, cityItems, R.layout.comm_list_two,
				new String[] { "ItemTitle", "ItemId" }, new int[] {
						R.id.ItemTitle, R.id.ItemId });
		cityList.setAdapter(cityAdapter);
		cityList.setOnItemClickListener(new CityItemClickListener(operators));

		// 城市不分级则跳过此级，直接加载运营商列表
		if (operators.size() < 2) {
			loadOperators(((Operator) operators.get(0)).city);
			if (cityDrawer.isOpened()) {
				cityDrawer.animateClose();
				setItemBackground(cityList, R.drawable.btn_down);
			}
		} else {
			if (!cityDrawer.isOpened()) {
				cityDrawer.animateOpen();
			}
		}
	}

	private void loadOperators(String city) {
		// 设置回退按钮事件处理方法
		operatorList = (ListView) operatorDrawer.getContent().findViewById(
				R.id.cityList);
		operatorDrawer.getContent().findViewById(R.id.back)
				.setOnClickListener(new OperatorBackClickListener());

		// 获取屏幕尺寸，设置抽屉宽度
		ViewGroup.LayoutParams layoutParams = operatorDrawer.getLayoutParams();
		final DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// Operator drawer takes 7/10 of the screen, e.g. 1080 * 7 / 10 = 756 px.
		layoutParams.width = mDisplayMetrics.widthPixels * 7 / 10;
		operatorDrawer.setLayoutParams(layoutParams);

		// 加载运营商列表
		List operators = SqlHelper.readFromDb(Operator.class, "city=?",
				new String[] { city }, null, null);
		ArrayList<HashMap<String, Object>> operItems = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < operators.size(); i++) {
			Operator oper = (Operator) operators.get(i);
			HashMap<String, Object> operItem = new HashMap<String, Object>();
			operItem.put("ItemTitle", oper.operators);
			operItem.put("ItemId", i);
			operItems.add(operItem);
		}
		operatorAdapter = new MyListAdapter(this, operItems,
				R.layout.comm_list_two, new String[] { "ItemTitle", "ItemId" },
				new int[] { R.id.ItemTitle, R.id.ItemId });
		operatorList.setAdapter(operatorAdapter);
		operatorList.setOnItemClickListener(new OperatorItemClickListener(operators));

		// 运营商不分级则跳过此级，直接进入配对
		if (operators.size() < 2) {
			Operator operator = (Operator) operators.get(0);
			IntentBuilder intentBuilder = new IntentBuilder(this,
					RemotePannelPairActivity.class);
			intentBuilder.put("bid", operator.bid);
			intentBuilder.put("did", 3);
			intentBuilder.setMode(IntentBuilder.PAIR_MODE);
			intentBuilder.launch();
			if (operatorDrawer.isOpened()) {
				operatorDrawer.animateClose();
				setItemBackground(operatorList, R.drawable.btn_down);
			}
		} else {
			if (!operatorDrawer.isOpened()) {
				operatorDrawer.animateOpen();
			}
		}
	}

	private void initViews() {
		// Starting the thread before the drawer lookups is harmless: its result only arrives
		// through the main-thread handler, which cannot run until onCreate returns.
		DeviceLoadThread loadThread = new DeviceLoadThread();
		loadThread.start();
		brandDrawer = (SlidingDrawer) findViewById(R.id.div_1);
		cityDrawer = (SlidingDrawer) findViewById(R.id.div_2);
		operatorDrawer = (SlidingDrawer) findViewById(R.id.div_3);
	}

	/**
	 * Returns true when no pair has been counted yet or the stored version differs from the
	 * running one, bumping pair_count only then; the version is written every time. E.g. first
	 * run: cnt 0, writes 1, true; next tap same version: false; after an update: true and cnt
	 * becomes 2.
	 */
	private boolean checkFirstStart() {
		boolean isFirstStart = false;
		// 获得SharedPreferences对象
		SharedPreferences sPreferences = getSharedPreferences("isFirstStart",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sPreferences.edit();

		int cnt = sPreferences.getInt("pair_count", 0);
		String vstr = sPreferences.getString("version", "");
		String versionName = getVersionName();
		if (cnt == 0 || !vstr.equals(versionName)) {
			editor.putInt("pair_count", cnt + 1);
			isFirstStart = true;
		}
		editor.putString("version", versionName);
		// commit writes synchronously, so the next call in the same session already sees the new
		// version and returns false.
		editor.commit();
		return isFirstStart;
	}

	public void setupDeviceGrid() {
		deviceGrid = (GridView) findViewById(R.id.GridView01);
		// The adapter shares the devices list itself, so grid positions line up with devices
		// indexes.
		deviceAdapter = new DeviceAdapter(this);
		deviceAdapter.setDevices(devices);
		deviceGrid.setAdapter(deviceAdapter);

		deviceGrid.setOnItemClickListener(new DeviceItemClickListener());
	}

	public void setItemBackground(ListView listView, int resId) {
		try {
			int startIndex = listView.getFirstVisiblePosition();
			// endIndex is the number of visible children minus one, since getChildAt counts from
			// the first visible row. E.g. rows 10 to 17 visible give endIndex 7 and children 0 to
			// 7.
			int endIndex = listView.getLastVisiblePosition() - startIndex;
			for (int i = 0; i <= endIndex; i++) {
				View view = listView.getChildAt(i);
				view.setBackgroundResource(resId);
			}
		} catch (Exception e) {
			// 列表尚未加载时忽略
		}
	}

	public String getVersionName() {
		// Stays "" if the package lookup fails, and checkFirstStart then compares and stores that
		// empty string.
		String versionName = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public void onClicked(View v) {
		// Action bar left button: with no user id it returns to MainActivity in main mode,
		// otherwise it finishes this activity.
		if (v.getId() == R.id.actionbar_left) {
			if (userId == 0) {
				IntentBuilder intentBuilder = new IntentBuilder(this,
						MainActivity.class);
				intentBuilder.setMode(IntentBuilder.MAIN_MODE);
				intentBuilder.start();
			} else {
				IntentBuilder intentBuilder = new IntentBuilder(this,
						RemotePannelMainActivity.class);
				intentBuilder.put("uid", userId);
				if (userId != 0) {
					intentBuilder.put("issave", 1);
				}
				this.finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_remote_devicelist2);
		// A screenPORTRAIT setting of 0 flips the screen to reverse portrait.
		if (ContextWrap.getSettings().screenPORTRAIT == 0) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		startMode = 3;
		// Registered in the shared activity stack so it can be handled together with the app's
		// other activities.
		ActivityStack.getInstance().activities.add(this); // 纳入活动列表

		userId = this.getIntent().getIntExtra("uid", 0);
		findViewById(R.id.actionbar_left).setVisibility(View.VISIBLE);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each back press closes only the innermost open drawer (operator, then city, then brand)
		// and resets its rows; with none open it navigates like the action bar button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (operatorDrawer.isOpened()) {
				operatorDrawer.animateClose();
				setItemBackground(operatorList, R.drawable.btn_down);
			} else if (cityDrawer.isOpened()) {
				cityDrawer.animateClose();
				setItemBackground(cityList, R.drawable.btn_down);
			} else if (brandDrawer.isOpened()) {
				brandDrawer.animateClose();
				setItemBackground(brandList, R.drawable.btn_down);
			} else if (userId == 0) {
				IntentBuilder intentBuilder = new IntentBuilder(this,
						MainActivity.class);
				intentBuilder.setMode(IntentBuilder.MAIN_MODE);
				intentBuilder.start();
			} else {
				IntentBuilder intentBuilder = new IntentBuilder(this,
						RemotePannelMainActivity.class);
				intentBuilder.put("uid", userId);
				if (userId != 0) {
					intentBuilder.put("issave", 1);
				}
				this.finish();
			}
			// Consuming the key keeps the default back handling from finishing the activity while
			// a drawer closes.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class CloseAllClickListener implements View.OnClickListener {

		public void onClick(View v) {
			if (operatorDrawer.isOpened()) {
				operatorDrawer.animateClose();
				setItemBackground(operatorList, R.drawable.btn_down);
			}
			if (cityDrawer.isOpened()) {
				cityDrawer.animateClose();
				setItemBackground(cityList, R.drawable.btn_down);
			}
			// Brand drawer is closed unconditionally, after any deeper drawers, so the back button
			// leaves no drawer open.
			brandDrawer.animateClose();
			setItemBackground(brandList, R.drawable.btn_down);
		}

	}

	class CityBackClickListener implements View.OnClickListener {

		public void onClick(View v) {
			cityDrawer.animateClose();
			setItemBackground(cityList, R.drawable.btn_down);
		}

	}

	class OperatorBackClickListener implements View.OnClickListener {

		public void onClick(View v) {
			operatorDrawer.animateClose();
			setItemBackground(operatorList, R.drawable.btn_down);
		}

	}

	/**
	 * Holds a grid cell's icon and label views, stored as the cell's tag so recycled cells skip
	 * findViewById.
	 */
	class ItemViewHolder {
		private ImageView icon;
		private TextView label;

		public ItemViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.item_app_icon);
			label = (TextView) view.findViewById(R.id.item_app_name);
		}
	}

	private class DeviceAdapter extends BaseAdapter {
		private List<Device> devices;

		private LayoutInflater inflater;

		public DeviceAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setDevices(List devs) {
			this.devices = devs;
			notifyDataSetChanged();
		}

		public int getCount() {
			// A null list counts as empty, so the grid can be bound before devices is loaded.
			return devices == null ? 0 : devices.size();
		}

		public Object getItem(int position) {
			return devices.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final Device item = devices.get(position);
			ItemViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_app, null);
				holder = new ItemViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			// Icon and label come from the did alone; only 1, 2, 3 and 5 have a picture and name
			// here.
			if (item.did == 1) {
				holder.icon.setImageResource(R.drawable.picture_tv);
				holder.label.setText("电视机");
			} else if (item.did == 2) {
				holder.icon.setImageResource(R.drawable.picture_ac);
				holder.label.setText("空调");
			} else if (item.did == 3) {
				holder.icon.setImageResource(R.drawable.picture_box);
				holder.label.setText("机顶盒");
			} else if (item.did == 5) {
				holder.icon.setImageResource(R.drawable.picture_dslr);
				holder.label.setText("照相机");
			}

			return convertView;
		}

	}

	class CityItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Per-city Operator rows from loadCities, in the same order as the displayed list.
		 */
		private final List cities;

		CityItemClickListener(List c) {
			this.cities = c;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Visible rows are reset first, then the adapter records the tapped position and the
			// list is invalidated so it redraws the highlight.
			setItemBackground(cityList, R.drawable.btn_down);
			cityAdapter.setSelectedPosition(position);
			cityAdapter.notifyDataSetInvalidated();

			// 加载运营商列表
			loadOperators(((Operator) cities.get(position)).city);
		}
	}

	class OperatorItemClickListener implements AdapterView.OnItemClickListener {
		private final List operators;

		OperatorItemClickListener(List o) {
			this.operators = o;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			setItemBackground(operatorList, R.drawable.btn_down);
			operatorAdapter.setSelectedPosition(position);
			operatorAdapter.notifyDataSetInvalidated();

			// Operator rows map one-to-one to list positions, so position picks the tapped
			// operator's bid; did is fixed at 3 here too.
			Operator operator = (Operator) operators.get(position);
			IntentBuilder intentBuilder = new IntentBuilder(
					RemoteDeviceListActivity2.this, RemotePannelPairActivity.class);
			intentBuilder.put("bid", operator.bid);
			intentBuilder.put("did", 3);
			intentBuilder.setMode(IntentBuilder.PAIR_MODE);
			ActivityLauncher.launch(RemoteDeviceListActivity2.this, intentBuilder);
		}
	}

	class DataLoadThread extends Thread {
		private final int deviceId;

		DataLoadThread(int did) {
			this.deviceId = did;
		}

		@SuppressWarnings("rawtypes")
		public void run() {
			// Set-top boxes are chosen by region: one row per province, sorted by pro_order, with
			// the row index as ItemId.
			if (deviceId == 3) {
				results = SqlHelper.readFromDb(Operator.class, null,
						null, "province", "pro_order ASC");
				for (int i = 0; i < results.size(); i++) {
					Operator oper = (Operator) results.get(i);
					HashMap<String, Object> bItem = new HashMap<String, Object>();
					bItem.put("ItemTitle", oper.province);
					bItem.put("ItemId", i);
					brandItems.add(bItem);
				}
			} else {
				// Other types read Remoteinfo rows for the did grouped by bid; the sort column
				// depends on the type (tv_order for 1, ac_order for 2, none otherwise).
				switch (deviceId) {
				case 1: {
					results = SqlHelper.readFromDb(Remoteinfo.class, "did=?",
							new String[] { String.valueOf(deviceId) }, "bid",
							"tv_order ASC");
				}
					break;
				case 2: {
					results = SqlHelper.readFromDb(Remoteinfo.class, "did=?",
							new String[] { String.valueOf(deviceId) }, "bid",
							"ac_order ASC");
				}
					break;
				case 5: {
					results = SqlHelper.readFromDb(Remoteinfo.class, "did=?",
							new String[] { String.valueOf(deviceId) }, "bid",
							null);
				}
					break;
				default: {
					results = SqlHelper.readFromDb(Remoteinfo.class, "did=?",
							new String[] { String.valueOf(deviceId) }, "bid",
							null);
				}
					break;
				}

				// Each bid is looked up in the Brand table and skipped when no brand matches, so
				// brandItems can be shorter than results and keeps the bid in ItemId.
				for (int i = 0; i < results.size(); i++) {
					List brands = SqlHelper.readFromDb(Brand.class, "bid=?",
							new String[] { String.valueOf(((Remoteinfo) results
									.get(i)).bid) }, null, null);
					if (brands.size() > 0) {
						Brand brand = (Brand) brands.get(0);
						HashMap<String, Object> bItem = new HashMap<String, Object>();
						bItem.put("ItemTitle", brand.name);
						bItem.put("ItemId", brand.bid);
						brandItems.add(bItem);
					}
				}
			}

			// Message 1 asks the handler to bind brandItems on the UI thread once the list is
			// complete.
			handler.sendEmptyMessage(1);
		}
	}

	class DeviceLoadThread extends Thread {

		@SuppressWarnings("rawtypes")
		@Override
		public void run() {
			if (deviceItems == null) {
				deviceItems = new ArrayList<HashMap<String, Object>>();

				// A nonzero user id restricts the grid to did 1 rows.
				if (userId == 0) {
					devices = SqlHelper.readFromDb(Device.class);
				} else {
					devices = SqlHelper.readFromDb(Device.class, "did=1", null,
							null, "did ASC");
				}

				// 检查是否存在正式安装数据库
				if (devices == null || devices.size() < 1) {
					Log.e("DeviceList DB", "Device has nothing from hremote.db.");
					// Opening and closing the database first creates the database file and its
					// directory, so the FileOutputStream below can open the path.
					SQLiteDatabase db = getApplicationContext().openOrCreateDatabase(
							"hremote.db", MODE_PRIVATE, null);
					db.close();
					File file = getApplicationContext().getDatabasePath(
							"hremote.db");
					try {
						InputStream is = getApplicationContext().getAssets()
								.open("hremote.db");
						OutputStream os = new FileOutputStream(file);
						// Copies in 4 KB chunks until read returns -1 at end of stream; partial
						// reads write only length bytes.
						byte[] buffer = new byte[1024 * 4];
						int length;
						while ((length = is.read(buffer)) != -1) {
							os.write(buffer, 0, length);
						}
						is.close();
						os.close();
					} catch (IOException e) {
						Log.e("DeviceList DB", "hremote.db copy fail.");
					}

					if (userId == 0) {
						devices = SqlHelper.readFromDb(Device.class);
					} else {
						devices = SqlHelper.readFromDb(Device.class, "did=1",
								null, null, "did ASC");
					}
				}

				for (int i = 0; i < devices.size(); i++) {
					Device dev = (Device) devices.get(i);
					// Each entry pairs the device's icon file under the resource directory with
					// its name and did.
					String dirPath = FilePathHelper
							.getAbsDirOf("/com.hojy.hremote/resource/device/icon");
					String imgStr = dirPath + "/" + dev.icon;
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("ItemImage", imgStr);
					item.put("ItemTitle", dev.name);
					item.put("ItemId", dev.did);
					deviceItems.add(item);
				}
			}
			// Message 0 is sent even when the data was already loaded, so the grid is rebuilt on
			// every run.
			handler.sendEmptyMessage(0);
		}
	}

	class DeviceItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Grid positions index devices directly, because the adapter shows that same list.
			selectedDeviceId = ((Device) devices.get(position)).did;
			loadBrands(selectedDeviceId);
		}
	}

	class MessageHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			// what 1 means brand data is ready, what 0 means device data is ready; other codes are
			// ignored.
			switch (msg.what) {
			case 1:
				// 加载品牌列表
				brandList = (ListView) brandDrawer.getContent().findViewById(
						R.id.brandList);
				brandAdapter = new MyListAdapter(
						RemoteDeviceListActivity2.this, brandItems,
						R.layout.comm_list_two, new String[] { "ItemTitle",
								"ItemId" }, new int[] { R.id.ItemTitle,
								R.id.ItemId });
				brandList.setAdapter(brandAdapter);

				brandList.setOnItemClickListener(new BrandItemClickListener());
				break;
			case 0:
				setupDeviceGrid();
				break;
			default:
				break;
			}
		}

		class BrandItemClickListener implements AdapterView.OnItemClickListener {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setItemBackground(brandList, R.drawable.btn_down);
				brandAdapter.setSelectedPosition(position);
				brandAdapter.notifyDataSetInvalidated();

				// For set-top boxes results holds one province row per list entry, so position
				// indexes it directly.
				if (selectedDeviceId == 3) {
					loadCities(((Operator) results.get(position)).province);
				} else {
					IntentBuilder intentBuilder;
					// The first-start tip is never shown for cameras (did 5); checkFirstStart
					// still runs and updates its counters.
					boolean isFirst = checkFirstStart()
							&& selectedDeviceId != 5;
					if (isFirst) {
						intentBuilder = new IntentBuilder(
								RemoteDeviceListActivity2.this,
								RemotePannelPairActivity.class);
						intentBuilder.put("whichtip", 0);
					} else {
						intentBuilder = new IntentBuilder(
								RemoteDeviceListActivity2.this,
								RemotePannelPairActivity.class);
					}

					// bid comes from brandItems rather than results because brands without a Brand
					// row were skipped. E.g. bids 7, 9, 12 with 9 missing give items 7 and 12, so
					// position 1 yields 12.
					int bid = (Integer) brandItems.get(position).get("ItemId");
					intentBuilder.setMode(IntentBuilder.PAIR_MODE);
					intentBuilder.put("did", selectedDeviceId);
					intentBuilder.put("uid", userId);
					intentBuilder.put("bid", bid);
					ActivityLauncher.launch(RemoteDeviceListActivity2.this,
							intentBuilder);
				}
			}
		}
	}
}
