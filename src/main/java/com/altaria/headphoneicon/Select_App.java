/*
 * Shows the device's launcher activities in a grid. When one is tapped, it saves that app's label,
 * package and class name to the "Preference" store and closes. initial fills appsList before
 * attaching the adapter. The adapter reads that shared list directly for its count, its items and
 * each cell's label and icon. Cell views are recycled through a holder kept in each view's tag,
 * and a banner ad is added to AdLayout while the screen opens.
 */
package com.altaria.headphoneicon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.List;

public class Select_App extends Activity {
	/**
	 * Set once by loadAllApps from initial, and grid positions index straight into it.
	 */
	private List<ResolveInfo> appsList;
	private GridView GridView_APP;
	private AppsAdapter appsAdapter;
	private Context context;
	private SharedPreferences settings;

	/**
	 * These are the preference keys under which the picked app's label, package name and class
	 * name are stored.
	 */
	private String Setting_RunAppName = "Setting_RunAppName";
	private String Setting_packageName = "Setting_packageName";
	private String Setting_className = "Setting_className";
	LinearLayout adLayout;
	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_app);
		initial();
		SetAction();
	}

	private void initial() {

		context = this;
		settings = getSharedPreferences("Preference", MODE_PRIVATE);
		GridView_APP = (GridView) findViewById(R.id.GridView_APP);

		appsAdapter = new AppsAdapter(context);
		// This must run before setAdapter, since getCount reads appsList and would fail on a null
		// list.
		loadAllApps();
		GridView_APP.setAdapter(appsAdapter);
		GridView_APP.setOnItemClickListener(listener);

		adLayout = (LinearLayout) findViewById(R.id.AdLayout);
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		adLayout.addView(adView);
		AdRequest adRequest = new AdRequest();
		// Ad requests from the emulator and from the listed device are treated as test requests.
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");
		adView.loadAd(adRequest);

	}

	private void loadAllApps() {

		// An Intent with ACTION_MAIN and CATEGORY_LAUNCHER matches the activities shown in the
		// home launcher, and flag 0 adds no extra filtering.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		appsList = getPackageManager().queryIntentActivities(intent, 0);

	}

	private void SetAction() {

	}

	// Stores the chosen launcher app and closes the picker
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ResolveInfo mResolveInfo;
			// The clicked position maps directly into appsList, the same list the adapter
			// displays.
			mResolveInfo = appsList.get(position);
			String AppName = mResolveInfo
					.loadLabel(getPackageManager()).toString();
			String packageName = mResolveInfo.activityInfo.packageName;
			String className = mResolveInfo.activityInfo.name;

			// Each value goes through its own synchronous commit, so three separate writes
			// complete before finish closes the picker.
			settings.edit().putString(Setting_RunAppName, AppName).commit();
			settings.edit().putString(Setting_packageName, packageName)
					.commit();
			settings.edit().putString(Setting_className, className).commit();

			finish();
		}
	};

	/**
	 * Pairs a label with an icon for one grid cell, and getView builds a fresh one on every bind.
	 */
	public class AppsInfo {

		String appLable;
		Drawable appIcon;

		public AppsInfo(String appLable, Drawable appIcon) {
			this.appLable = appLable;
			this.appIcon = appIcon;
		}

		public AppsInfo() {

		}

		public void setAppLable(String appLable) {
			this.appLable = appLable;
		}

		public String getAppLable() {
			return appLable;
		}

		public void setAppIcon(Drawable appIcon) {
			this.appIcon = appIcon;
		}

		public Drawable getAppIcon() {
			return appIcon;
		}

	}

	public class AppsAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		Context mContext;

		public AppsAdapter(Context c) {
			mContext = c;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return appsList.size();
		}

		public Object getItem(int position) {
			return appsList.get(position);
		}

		/**
		 * Ids are just list positions, so they are stable only while appsList keeps its order.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			AppsInfo mAppsInfo;
			InfoHelper mInfoHelper;

			// A null convertView means no recycled cell is available, so one is inflated and its
			// child views are cached in an InfoHelper tag. Otherwise the cached holder skips the
			// findViewById calls.
			if (convertView == null) {
				mInfoHelper = new InfoHelper();
				convertView = mInflater.inflate(R.layout.grid_item, null);
				mInfoHelper.imageView = (ImageView) convertView
						.findViewById(R.id.ItemImage);
				mInfoHelper.textView = (TextView) convertView
						.findViewById(R.id.ItemText);
				convertView.setTag(mInfoHelper);
			} else {
				mInfoHelper = (InfoHelper) convertView.getTag();
			}

			// Label and icon are reloaded from the package manager on every bind, so scrolling
			// repeats these lookups.
			String appName = (appsList.get(position).activityInfo.loadLabel(
					getPackageManager())).toString();
			Drawable appIcon = (appsList.get(position).activityInfo
					.loadIcon(getPackageManager()));
			mAppsInfo = new AppsInfo(appName, appIcon);
			mInfoHelper.imageView.setImageDrawable(mAppsInfo.getAppIcon());
			mInfoHelper.textView.setText(mAppsInfo.getAppLable());

			return convertView;
		}

		class InfoHelper {
			ImageView imageView;
			TextView textView;

		}

	}

	/**
	 * This only delegates to Activity, so apps installed while the picker is open are not added to
	 * the grid.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
