/*
 * prefs opens the app's private "Preference" file that every test reads and writes. waitUntil
 * polls a condition every 20 ms for up to ten seconds, draining the main looper between polls.
 * players hooks into MediaPlayer creation through static ShadowMediaPlayer settings, so each call
 * replaces the hook from the previous call.
 */
package com.altaria.headphoneicon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the tests share: the settings file, waiting for the app's threads, and created players. */
final class Support {

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0);
	}

	/** Lets the app's own threads run while the main looper handles what they post. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// fail throws, so the loop ends after ten seconds at most.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			// The sleep gives other threads time to run; idling then runs whatever they posted to
			// the main thread before the next check.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Every MediaPlayer the app creates from now on, each able to play any source. */
	static List<ShadowMediaPlayer> players() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every source reports a 60000 ms length and no preparation delay, so no play ends within
		// a test's wait.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return players;
	}
}
