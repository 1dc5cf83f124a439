/*
 * Drives HeadPhoneIconService under Robolectric by sending headset-plug broadcasts, then checks
 * the notifications, the music volume, any started activity and the MediaPlayer shadows it leaves.
 * Each test stores settings first and then calls start(), because start() creates the service at
 * once. send() drains the main looper after each broadcast so that the service's receiver has run
 * before the asserts. players is refilled before every test, so it holds only the players made
 * during that test.
 */
package com.altaria.headphoneicon;

import static com.altaria.headphoneicon.Support.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import java.io.File;
import java.io.IOException;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HeadPhoneIconServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	/**
	 * The tests read notifications by id: 0 is the ongoing icon and 1 is the plug-in notification.
	 */
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	private List<ShadowMediaPlayer> players;

	@Before
	public void recordPlayers() {
		// The create hook is static, so it must be set before the service makes any player.
		players = Support.players();
	}

	private static Intent plug(int state) {
		// Android's headset-plug extra "state" is 1 when plugged and 0 when unplugged.
		return new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", state);
	}

	/** Starts the service as Android does: the current plug state is sticky and reaches it first. */
	private ServiceController<HeadPhoneIconService> start() {
		// Because the broadcast is sticky, the receiver gets this unplugged state as soon as it
		// registers, which uses up the first broadcast it treats as only the current state.
		app.sendStickyBroadcast(plug(0));
		return Robolectric.buildService(HeadPhoneIconService.class).create();
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Broadcasts are handled on the main looper, so without idling the asserts would run
		// before the service reacts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int volume() {
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Test
	public void serviceShowsOngoingIconWithDefaultTextsAndClearsItOnDestroy() {
		// Icon 2 is expected to show as the audio_technica_s drawable.
		prefs().edit().putInt("Setting_SelectIcon", 2).commit();
		ServiceController<HeadPhoneIconService> service = start();

		Notification ongoing = notifications.getNotification(0);
		assertEquals(R.drawable.audio_technica_s, ongoing.icon);
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(app.getString(R.string.Headphones_Audio_On), ongoing.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.Enable), ongoing.extras.getString(Notification.EXTRA_TEXT));

		service.destroy();
		// Destroying the service must leave no notification behind.
		assertEquals(0, notifications.size());
	}

	@Test
	public void startFollowsIconModeKeepIconAndEnable() {
		// The settings build up over the three starts, so noKeep also runs with icon mode off, and
		// the last start has both keep-icon and icon mode off.
		prefs().edit().putBoolean("Setting_IconMode", false).commit();
		ServiceController<HeadPhoneIconService> custom = start();
		assertEquals(R.drawable.ic_launcher, notifications.getNotification(0).icon);
		custom.destroy();

		prefs().edit().putBoolean("Setting_Enable_KeepIcon", false).commit();
		ServiceController<HeadPhoneIconService> noKeep = start();
		assertEquals(0, notifications.size());
		noKeep.destroy();

		prefs().edit().putBoolean("Setting_Enable", false).commit();
		// With Setting_Enable false, the service is expected to stop itself right after it is
		// created.
		assertTrue(shadowOf(start().get()).isStoppedBySelf());
	}

	@Test
	public void plugInShowsLogoNotifiesSetsVolumeAndPlaysTheDefaultSoundForSixSeconds() throws Exception {
		prefs().edit().putBoolean("Setting_Enable_KeepIcon", false)
				.putString("Setting_Notification_Title", "Plugged")
				.putString("Setting_Notification_Message", "Enjoy")
				.putInt("Setting_Headphones_Volume", 9).commit();
		start();

		send(plug(1));

		Intent logo = shadowOf(app).getNextStartedActivity();
		assertEquals(StartLargeLogo.class.getName(), logo.getComponent().getClassName());
		// With keep-icon off, the plug-in notification goes under id 1, apart from the ongoing id
		// 0.
		Notification notification = notifications.getNotification(1);
		assertEquals("Plugged", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Enjoy", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(9, volume());
		ShadowMediaPlayer player = players.get(0);
		assertEquals(State.STARTED, player.getState());
		long started = System.currentTimeMillis();
		// Players report a 60-second length, and END is the state after release, so reaching END
		// within the 10-second wait means the service released the player early.
		Support.waitUntil(() -> player.getState() == State.END);
		// More than 4000 ms must pass, which leaves slack below the six seconds in the test name.
		assertTrue(System.currentTimeMillis() - started > 4000);
	}

	@Test
	public void plugInSkipsLogoVolumeAndSoundWhenTheyAreOff() {
		prefs().edit().putBoolean("Setting_Enable_LargeIcon", false)
				.putBoolean("Setting_Enable_AutoVolume", false)
				.putBoolean("Setting_Enable_AutoPlaySound", false).commit();
		// The volume is set to 4 first, so any change made by the service would show.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		start();

		send(plug(1));

		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(4, volume());
		// Sound off means that no player is ever created.
		assertTrue(players.isEmpty());
	}

	@Test
	public void soundModesPickTheRecordedVoiceOrTheChosenFile() {
		start();
		// The mode is changed after start, so the test expects the service to read it on each
		// plug-in.
		prefs().edit().putInt("Setting_SoundMode", 1).commit();
		send(plug(1));
		String voice = new File(Environment.getExternalStorageDirectory(), "voice.3gp").getAbsolutePath();
		assertEquals(DataSource.toDataSource(voice), players.get(0).getDataSource());

		prefs().edit().putInt("Setting_SoundMode", 2).putString("Setting_SoundPath", "/music/song.mp3").commit();
		// There is no unplug between the two plug-ins, so this second sound is the second player,
		// at index 1.
		send(plug(1));
		assertEquals(DataSource.toDataSource("/music/song.mp3"), players.get(1).getDataSource());
		assertEquals(State.STARTED, players.get(1).getState());
	}

	@Test
	public void unplugStopsSoundClearsNotificationsAndSetsSpeakerVolume() {
		prefs().edit().putBoolean("Setting_Enable_KeepIcon", false)
				.putInt("Setting_Speaker_Volume", 3).commit();
		start();
		send(plug(1));
		ShadowMediaPlayer player = players.get(0);

		send(plug(0));

		// Unplugging must release the playing player.
		assertEquals(State.END, player.getState());
		assertEquals(0, notifications.size());
		assertEquals(3, volume());
	}

	@Test
	public void soundThatFailsToLoadLeavesNoPlayerForUnplugToStop() {
		String voice = new File(Environment.getExternalStorageDirectory(), "voice.3gp").getAbsolutePath();
		// Setting this source makes the player throw IOException, so it never gets prepared.
		ShadowMediaPlayer.addException(DataSource.toDataSource(voice), new IOException("nothing recorded"));
		prefs().edit().putInt("Setting_SoundMode", 1).commit();
		start();
		send(plug(1));
		// A real player throws when an unprepared one is stopped.
		players.get(0).setInvalidStateBehavior(InvalidStateBehavior.ASSERT);

		send(plug(0));

		// The player must still end up released, which with ASSERT behaviour is only possible if
		// stop was not called on it.
		assertEquals(State.END, players.get(0).getState());
	}

	@Test
	public void keepIconLeavesOnlyTheOngoingNotificationThroughPlugAndUnplug() {
		// With no settings stored, keep-icon is expected to be on: no plug-in notification
		// appears, and the ongoing one survives the unplug.
		start();
		send(plug(1));
		assertNull(notifications.getNotification(1));

		send(plug(0));
		assertNotNull(notifications.getNotification(0));
	}

	@Test
	public void theFirstHeadsetBroadcastIsOnlyTheCurrentState() {
		// No sticky broadcast is sent here, so the first plug(1) is the broadcast taken as the
		// current state and starts no logo.
		Robolectric.buildService(HeadPhoneIconService.class).create();

		send(plug(1));
		assertNull(shadowOf(app).getNextStartedActivity());

		send(plug(1));
		assertNotNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void bootStartsTheServiceThroughTheManifestReceiver() {
		// The broadcast reaches the receiver declared in the manifest, which must start the
		// service.
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(HeadPhoneIconService.class.getName(), started.getComponent().getClassName());
	}
}
