/*
 * Opens StartLargeLogo with different settings, runs its view animation to the end by hand, and
 * checks which bitmap it shows, whether the chosen app is launched and that the screen always
 * finishes. In built-in mode Setting_SelectIcon picks the drawable; in custom mode the screen
 * shows custom_icon.png from the app's files dir. chooseApp stores the same three keys that
 * Select_App writes.
 */
package com.altaria.headphoneicon;

import static com.altaria.headphoneicon.Support.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartLargeLogoTest {

	private static StartLargeLogo open() {
		return Robolectric.buildActivity(StartLargeLogo.class).setup().get();
	}

	private static Bitmap shown(StartLargeLogo logo) {
		ImageView image = logo.findViewById(R.id.imageView1);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/** Runs the view animation to its end, as drawing frames would. */
	private static void finishAnimation(StartLargeLogo logo) {
		Animation animation = logo.findViewById(R.id.imageView1).getAnimation();
		assertTrue(animation.getDuration() > 0);
		// The animation is asked for a time past its end, so it ends as a drawn last frame would
		// end it.
		animation.getTransformation(animation.getStartTime() + animation.getDuration() + 1, new Transformation());
	}

	private static void chooseApp() {
		prefs().edit().putString("Setting_RunAppName", "Player")
				.putString("Setting_packageName", "org.example.player")
				.putString("Setting_className", "org.example.player.Main").commit();
	}

	@Test
	public void builtInLogoAnimatesThenOpensTheChosenAppAndCloses() {
		// Icon 5 is expected to be the bose_l drawable.
		prefs().edit().putBoolean("Setting_IconMode", true).putInt("Setting_SelectIcon", 5).commit();
		chooseApp();
		StartLargeLogo logo = open();
		Bitmap bose = BitmapFactory.decodeResource(logo.getResources(), R.drawable.bose_l);
		// The two bitmaps are separate objects, so one pixel is compared.
		assertEquals(bose.getPixel(64, 64), shown(logo).getPixel(64, 64));

		finishAnimation(logo);

		// The launch uses the stored package and class names as its component.
		assertEquals(new ComponentName("org.example.player", "org.example.player.Main"),
				shadowOf(logo).getNextStartedActivity().getComponent());
		assertTrue(logo.isFinishing());
	}

	@Test
	public void customLogoOnlyClosesWithoutAChosenAppOrWithRunningOff() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Bitmap custom = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		custom.eraseColor(Color.RED);
		// A 30 by 20 red PNG is written to the app's private files as the icon shown in custom
		// mode.
		try (OutputStream out = context.openFileOutput("custom_icon.png", Context.MODE_PRIVATE)) {
			custom.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		prefs().edit().putBoolean("Setting_IconMode", false).commit();
		StartLargeLogo noApp = open();
		// The custom icon is shown at its stored width.
		assertEquals(30, shown(noApp).getWidth());
		finishAnimation(noApp);
		assertNull(shadowOf(noApp).getNextStartedActivity());
		assertTrue(noApp.isFinishing());

		chooseApp();
		// An app is chosen now, but with running after the logo turned off nothing may be
		// launched.
		prefs().edit().putBoolean("Setting_Run_After_Large_Icon", false).commit();
		StartLargeLogo runningOff = open();
		finishAnimation(runningOff);
		assertNull(shadowOf(runningOff).getNextStartedActivity());
		assertTrue(runningOff.isFinishing());
	}
}
