/*
 * Runs as a background service that watches headset plug broadcasts and reacts according to
 * toggles stored in the private "Preference" shared preferences. onCreate loads the preferences
 * and the audio manager, builds the small-icon table, may post a persistent notification, and
 * registers the receiver. onDestroy cancels all notifications and unregisters that receiver. On
 * plug-in the receiver may start a large-logo activity, posts a notification, may set the music
 * volume and may play a short sound. On unplug it stops any sound, may clear notifications and may
 * restore the speaker volume. The mediaPlayer field is shared by the receiver, PlaySound and a
 * countdown thread, and the paths that release it lock on the service.
 */
package com.altaria.headphoneicon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class HeadPhoneIconService extends Service {

	private HeadsetPlugReceiver headsetPlugReceiver;
	private Context context;
	private SharedPreferences settings;
	private static final int NOTIFICATION_ID = 35800;
	/**
	 * The first broadcast after registration only clears this flag. ACTION_HEADSET_PLUG is a
	 * sticky broadcast, so that first delivery reports the current state rather than a change.
	 */
	private boolean FirstIn = true;
	private AudioManager mAudioManager;
	/**
	 * These are preference keys. Every getBoolean on them below defaults to true when the key is
	 * absent, so each feature is on until it is turned off.
	 */
	private String Setting_Enable = "Setting_Enable";
	private String Setting_SelectIcon = "Setting_SelectIcon";
	private String Setting_Enable_Notification_Enable = "Setting_Enable_Notification_Enable";
	private String Setting_Enable_LargeIcon = "Setting_Enable_LargeIcon";
	private String Setting_Enable_KeepIcon = "Setting_Enable_KeepIcon";
	private String Setting_Enable_AutoVolume = "Setting_Enable_AutoVolume";
	private String Setting_Notification_Title = "Setting_Notification_Title";
	private String Setting_Notification_Message = "Setting_Notification_Message";
	private String Setting_Enable_Click_Notification = "Setting_Enable_Click_Notification";
	private String Setting_Speaker_Volume = "Setting_Speaker_Volume";
	private String Setting_Headphones_Volume = "Setting_Headphones_Volume";
	private String Setting_RunAppName = "Setting_RunAppName";
	private String Setting_packageName = "Setting_packageName";
	private String Setting_className = "Setting_className";
	private String Setting_IconMode = "Setting_IconMode";
	private String Setting_Enable_AutoPlaySound = "Setting_Enable_AutoPlaySound";
	private String Setting_SoundMode = "Setting_SoundMode";
	private String Setting_SoundPath = "Setting_SoundPath";
	/**
	 * File name looked up in the external storage root when the sound mode is 1.
	 */
	private String CustomVoiceName = "voice.3gp";
	private MediaPlayer mediaPlayer;
	/**
	 * Seconds left in the countdown thread; StarStopWatch resets it to 6 each time a sound starts.
	 */
	private int RecordSecond = 6;
	/**
	 * Loop flag for the countdown thread, which clears it itself when the countdown reaches zero.
	 */
	private boolean WatchisRun = false;
	/**
	 * Filled by initialIcons. The stored Setting_SelectIcon value is an index into this array and
	 * defaults to 3.
	 */
	private Integer[] SmallImageIds;
	
	/**
	 * Handles ACTION_HEADSET_PLUG. A "state" extra of 0 means unplugged and 1 means plugged; other
	 * values, and intents without the extra, fall through with no effect.
	 */
	class HeadsetPlugReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (FirstIn) {
				FirstIn = false;
			} else if (settings
					.getBoolean(Setting_Enable,
							true))
			{
				if (intent.hasExtra("state")) {
					if (intent.getIntExtra("state", 0) == 0) {
						// Locks on the service so the countdown thread cannot stop and release the
						// same player at the same moment.
						synchronized (HeadPhoneIconService.this) {
						if(mediaPlayer!=null){
							mediaPlayer.stop();  
				            mediaPlayer.release(); 
				            mediaPlayer=null;		
						}
						}
						// On unplug, notifications are cleared only when notifications are on and
						// keep-icon is off. With keep-icon on, the ongoing icon stays.
						if (settings
								.getBoolean(Setting_Enable_Notification_Enable,
										true)
								&& !settings
										.getBoolean(
												Setting_Enable_KeepIcon,
												true)) {
							NotificationManager mNotificationManager = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);
							mNotificationManager.cancelAll();
						}
						
						if (settings
								.getBoolean(
										Setting_Enable_AutoVolume,
										true)) {
							// If no speaker volume is stored, half the maximum music volume is
							// used; for example, a maximum of 15 gives 7 by integer division.
							int SpeakerVolum = settings
									.getInt(Setting_Speaker_Volume,
											mAudioManager
													.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2);
							mAudioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, SpeakerVolum,
									AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
						}
					} else if (intent.getIntExtra("state", 0) == 1) {
						
						if (settings
								.getBoolean(Setting_Enable_Notification_Enable,
										true)
								&& settings
										.getBoolean(Setting_Enable_LargeIcon,
												true)) 
						{
							// The activity is started from a service context, which requires
							// FLAG_ACTIVITY_NEW_TASK.
							Intent dialogIntent = new Intent(getBaseContext(), StartLargeLogo.class);
							dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getApplication().startActivity(dialogIntent);
						}
						// Runs on every plug-in and posts the one-shot notification with id 1.
						SendNotification();
						if (settings
								.getBoolean(
										Setting_Enable_AutoVolume,
										true)) {
							int HeadphonesVolume = settings.getInt(
									Setting_Headphones_Volume,
									mAudioManager
											.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2);
							mAudioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, HeadphonesVolume,
									AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
						}
						if (settings
								.getBoolean(
										Setting_Enable_AutoPlaySound,
										true)) {
							PlaySound();
						}
					}
				}
			}
		}
	}

	/**
	 * initialIcons must run before SetNotification, because the ongoing notification indexes
	 * SmallImageIds. The receiver is registered even when the service is disabled and stopSelf has
	 * been requested.
	 */
	@Override
	public void onCreate() {
		if (BuildConfig.DEBUG) {
			Log.i("Service", "onCreate");
		}
		// Kept for onDestroy, which uses it to reach the notification manager.
		context = getApplicationContext();
		// The receiver reads this object on each broadcast rather than copying values, so setting
		// changes apply to later plug events.
		settings = getSharedPreferences("Preference", MODE_PRIVATE);
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		initialIcons();
		if (settings.getBoolean(Setting_Enable,
				true)) 
		{
			if (settings.getBoolean(Setting_Enable_Notification_Enable,true)) 
			{
				SetNotification();
			}
		} 
		else 
		{
			stopSelf();
		}
		registerHeadsetPlugReceiver();
		super.onCreate();
	}

	/**
	 * Entry order matters: saved Setting_SelectIcon values are positions in this array, so
	 * inserting or reordering entries changes which icon a stored index shows.
	 */
	private void initialIcons()
	{
		SmallImageIds = new Integer[] {
				R.drawable.akg_s,
				R.drawable.apple_s,
				R.drawable.audio_technica_s,
				R.drawable.beats_s,
				R.drawable.beyerdynamic_s,
				R.drawable.bose_s,
				R.drawable.creative_s,
				R.drawable.dobly_s,
				R.drawable.earsonics_s,
				R.drawable.etymotic_s,
				R.drawable.fcc_s,
				R.drawable.grado_s,
				R.drawable.jays_s,
				R.drawable.jvc_s,
				R.drawable.klipsch_s,
				R.drawable.koss_s,
				R.drawable.logitech_s,
				R.drawable.marshall_s,
				R.drawable.munitio_s,
				R.drawable.ncc_s,
				R.drawable.nuforce_s,
				R.drawable.panasonic_s,
				R.drawable.philips_s,
				R.drawable.razer_s,
				R.drawable.sennheiser_s,
				R.drawable.shure_s,
				R.drawable.skullcandy_s,
				R.drawable.somic_s,
				R.drawable.sony_s,
				R.drawable.soul_s,
				R.drawable.soundmagic_s,
				R.drawable.superlux_s,
				R.drawable.tdk_s,
				R.drawable.ultimate_ears_s,
				R.drawable.ultrasone_s,
				R.drawable.v_moda_s,
				R.drawable.walkman_s,
				R.drawable.wesc_s,
				R.drawable.westone_s,
				R.drawable.headphone_s_1,
				R.drawable.headphone_s_2,
				R.drawable.headphone_s_3,
				R.drawable.headphone_s_4,
				R.drawable.headphone_s_5,
				R.drawable.headphone_s_6,
				R.drawable.headphone_s_7,
				R.drawable.headphone_s_8,
				R.drawable.headphone_s_9,
				R.drawable.headphone_s_10,
				R.drawable.headphone_s_11,
				R.drawable.headphone_s_12,
				R.drawable.headphone_s_13,
				R.drawable.headphone_s_14,
				R.drawable.headphone_s_15,
				R.drawable.headphone_s_16,
				R.drawable.headphone_s_17,
				R.drawable.headphone_s_18,
				R.drawable.headphone_s_19,
				R.drawable.headphone_s_20,
				R.drawable.headphone_s_21,
				R.drawable.headphone_s_22,
				R.drawable.headphone_s_23,
				R.drawable.headphone_s_24,
				R.drawable.headphone_s_25,
				R.drawable.headphone_s_26,
				R.drawable.headphone_s_27,
				R.drawable.headphone_s_28,
				R.drawable.headphone_s_30,
				R.drawable.headphone_s_32,
				R.drawable.headphone_s_33,
				R.drawable.headphone_s_34,
				R.drawable.headphone_s_35,
				R.drawable.headphone_s_36
		  };
	}
	
	/**
	 * The receiver is registered against this service and is unregistered in onDestroy.
	 */
	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, filter);
	}

	/**
	 * Posts the persistent icon only when both the notification toggle and the keep-icon toggle
	 * are on.
	 */
	private void SetNotification() {
		if (settings
				.getBoolean(Setting_Enable_Notification_Enable,
						true)
				&& settings
						.getBoolean(Setting_Enable_KeepIcon,
								true)) {
			SendOngingNotification();
		}
	}

	/**
	 * Builds a one-shot notification whose title and message come from preferences, with
	 * string-resource fallbacks, and whose icon and tap target follow the same rules as the
	 * ongoing notification.
	 */
	private void SendNotification() {
		String NotifyTitle;
		String NotifyMessage;

		// An empty or missing title falls back to the Headphones_Audio_On resource, and an empty
		// message falls back to Enable.
		if (settings
				.getString(Setting_Notification_Title, "")
				.equals("")) {
			NotifyTitle = getResources().getString(
					R.string.Headphones_Audio_On);
		} else {
			NotifyTitle = settings.getString(
					Setting_Notification_Title, "");
		}

		if (settings.getString(
				Setting_Notification_Message, "").equals("")) {
			NotifyMessage = getResources().getString(R.string.Enable);
		} else {
			NotifyMessage = settings.getString(
					Setting_Notification_Message, "");
		}

		Intent intent = null;
		PendingIntent startAppIntent = null;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		Notification notification;
		// With IconMode true the chosen entry of SmallImageIds is the icon; otherwise the launcher
		// icon is used. The title is also passed as ticker text.
		if(settings.getBoolean(Setting_IconMode, true))
		{
			notification = new Notification(
					SmallImageIds[settings
							.getInt(Setting_SelectIcon, 3)], NotifyTitle,
					System.currentTimeMillis());
		}
		else
		{
			notification = new Notification(
					R.drawable.ic_launcher, NotifyTitle,
					System.currentTimeMillis());
		}
		// When tap handling is on, the tap target is the component built from the stored package
		// and class names, both of which default to empty strings. Otherwise the intent targets
		// this service class.
		if (settings.getBoolean(Setting_Enable_Click_Notification, true)) {
			try {
				ComponentName mComponentName = new ComponentName(
						settings.getString(Setting_packageName, ""),
						settings.getString(Setting_className, ""));

				intent = new Intent();
				if (mComponentName != null) {
					intent.setComponent(mComponentName);
				}
			} catch (Exception e) {
			}
		} else {
			intent = new Intent(this, HeadPhoneIconService.class);
		}

		// getActivity wraps the intent so that tapping the notification launches it as an
		// activity.
		startAppIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(this, NotifyTitle, NotifyMessage,
				startAppIntent);

		// Id 1 keeps this notification separate from the ongoing one, which is posted with id 0.
		mNotificationManager.notify(1, notification);
		
		// With keep-icon on, the one-shot notification is cancelled right after posting, so only
		// the id 0 ongoing icon remains listed.
		if (settings.getBoolean(Setting_Enable_Notification_Enable,
				true)
				&& settings.getBoolean(Setting_Enable_KeepIcon, true))
		{
			mNotificationManager.cancel(1);
		}
	}

	/**
	 * Posts the persistent notification with id 0 and FLAG_ONGOING_EVENT, so the user cannot
	 * dismiss it. It is called from SetNotification during onCreate. cancelAll removes it in
	 * onDestroy, or on unplug if keep-icon has since been turned off.
	 */
	public void SendOngingNotification() {
		String NotifyTitle;
		String NotifyMessage;

		if (settings
				.getString(Setting_Notification_Title, "")
				.equals("")) {
			NotifyTitle = getResources().getString(
					R.string.Headphones_Audio_On);
		} else {
			NotifyTitle = settings.getString(
					Setting_Notification_Title, "");
		}

		if (settings.getString(
				Setting_Notification_Message, "").equals("")) {
			NotifyMessage = getResources().getString(R.string.Enable);
		} else {
			NotifyMessage = settings.getString(
					Setting_Notification_Message, "");
		}

		Intent intent = null;
		PendingIntent contentIntent = null;
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

		int icon = 0;
		if (settings.getBoolean(Setting_IconMode, true)) {

			icon = SmallImageIds[settings.getInt(Setting_SelectIcon, 3)];
		} else {
			icon = R.drawable.ic_launcher;
		}
		long when = System.currentTimeMillis();
		// This notification is built field by field and sets no ticker text, unlike the one-shot
		// notification.
		Notification notification = new Notification();
		notification.icon = icon;
		notification.when = when;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		if (settings.getBoolean(Setting_Enable_Click_Notification, true)) {
			try {

				ComponentName mComponentName = new ComponentName(
						settings.getString(Setting_packageName, ""),
						settings.getString(Setting_className, ""));

				intent = new Intent();
				if (mComponentName != null) {
					intent.setComponent(mComponentName);
				}

			} catch (Exception e) {
			}
		} else {
			intent = new Intent(this, HeadPhoneIconService.class);
		}

		contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(this, NotifyTitle, NotifyMessage,
				contentIntent);
		mNotificationManager.notify(0, notification);
	}

	/**
	 * Delegates to Service, so the restart behaviour is Service's default.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (BuildConfig.DEBUG) {
			Log.i("Service", "onStart");
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returning null means the service can be started but not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		if (BuildConfig.DEBUG) {
			Log.i("Service", "onBind");
		}
		return null;
	}
	
	/**
	 * Sound mode 0 plays the bundled asset, mode 1 plays a file in the external storage root, and
	 * mode 2 plays the path stored in Setting_SoundPath. With any other mode no data source is
	 * set, prepare throws, and the catch releases the player.
	 */
	private void PlaySound()
	{
		try
		{
			// The stopwatch starts before playback. After about 6 seconds it stops and releases
			// the player, which caps every sound at that length. The watch thread still runs if
			// setup below fails; the unprepared player is then released so nothing stops it.
			StarStopWatch();
			AssetFileDescriptor afd;
			// The asset is opened for every mode but used only by mode 0; it is closed once the
			// data source is set.
			afd = getAssets().openFd("all_around_you.mp3");
			mediaPlayer = new MediaPlayer();	
			switch(settings.getInt(Setting_SoundMode, 0))
			{
			case 0:
	            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				break;
			case 1:
				// recordpath is the storage root itself, so the mkdir runs only if that root does
				// not exist.
				File sdpath = Environment.getExternalStorageDirectory();		
				File recordpath = new File(sdpath.getAbsolutePath());
			    if (!recordpath.exists()){
			    	recordpath.mkdir();
			    }
				mediaPlayer.setDataSource(recordpath.getAbsoluteFile() + "/" +
						CustomVoiceName);
				break;
			case 2:
				mediaPlayer.setDataSource(settings.getString(Setting_SoundPath, ""));
				break;
			}
			afd.close();
			mediaPlayer.prepare();
			mediaPlayer.start(); 
		}catch (IllegalArgumentException | IllegalStateException | IOException e) {
			// Clearing the field after release makes the receiver and the countdown thread skip
			// this player.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
        }
	}
	
	/**
	 * Starts a new thread that counts RecordSecond down, then stops and releases whichever player
	 * is current. The count runs 6, 5, … 1 with a one-second sleep before each decrement, reaching
	 * 0 after six sleeps; the next pass takes the else branch.
	 */
	private void StarStopWatch() {
		RecordSecond = 6;
		WatchisRun = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (WatchisRun) {
					if (RecordSecond > 0) {
						try {
							// If the sleep is interrupted, the exception is swallowed and the
							// countdown still decrements, so that step ends early.
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						RecordSecond--;
					} else { // 倒數結束
						WatchisRun = false;
						// Same lock as the unplug path, so only one side stops and releases the
						// player.
						synchronized (HeadPhoneIconService.this) {
						if(mediaPlayer!=null){
							mediaPlayer.stop();  
				            mediaPlayer.release(); 
				            mediaPlayer=null;		
						}	
						}
					}
				}
			}
		});
		thread.start();
	}
	
	@Override
	public void onDestroy() {
		// cancelAll removes both the ongoing id 0 notification and any one-shot notification.
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		// Pairs with the registration in onCreate.
		unregisterReceiver(headsetPlugReceiver);
		super.onDestroy();
	}

}
