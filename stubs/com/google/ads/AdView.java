// Stand-in for the ad SDK's banner view: an ad service is not rebuilt here, so this view loads and
// shows no ad. It only lets the screens that place a banner in AdLayout run.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	/**
	 * Drops adSize and adUnitId, which the SDK's AdView uses.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
