/*
 * When boot finishes, reads the AutoStart flag from the "Preference" store, then either starts
 * HeadPhoneIconService or ends the process.
 */
package com.altaria.headphoneicon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiveBootComplete extends BroadcastReceiver {
	
	static final String ACTION = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {

		// A missing AutoStart entry defaults to true, so the service starts on boot before any
		// choice is saved.
		boolean AutoStart = context.getSharedPreferences("Preference", Context.MODE_PRIVATE).getBoolean("AutoStart", true);
		if (intent.getAction().equals(ACTION)) {
			if ( AutoStart){
			Intent i = new Intent(context, HeadPhoneIconService.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(i);
			} else {
				System.exit(0);
			}
		}

	}
}
