/*
 * Checks MainActivity under Robolectric: the icon Gallery filled by a background load, the
 * custom-icon mode that saves a picked image as custom_icon.png in the files dir, the buttons that
 * open other screens, starting and stopping the service on pause and resume, and the ad banner on
 * each screen. pick() goes through the screen's own chooser and result path, and savedIcon and
 * shownIcon read back what it stored and shows.
 */
package com.altaria.headphoneicon;

import static com.altaria.headphoneicon.Support.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.google.ads.AdView;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static MainActivity open() {
		// setup() runs the lifecycle through resume, so the screen is fully built on return.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String startedClass(Activity activity) {
		// Taking the next started activity removes it from the queue, so each call reads a new
		// launch.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Picks an image of the given size through the screen's own picker. */
	private static void pick(MainActivity activity, int width, int height) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The PNG is encoded once, and each open of the Uri gets a fresh stream over those same
		// bytes.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://images/picked");
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri,
				() -> new ByteArrayInputStream(png.toByteArray()));
		activity.findViewById(R.id.Btn_Choose).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The button starts a chooser, and the actual pick request rides inside it as
		// EXTRA_INTENT.
		Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals("image/*", picker.getType());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private static Bitmap savedIcon(Context context) {
		// decodeFile gives null when no icon has been saved.
		return BitmapFactory.decodeFile(new File(context.getFilesDir(), "custom_icon.png").getPath());
	}

	private static Bitmap shownIcon(MainActivity activity) {
		ImageView custom = activity.findViewById(R.id.Image_Custom);
		return ((BitmapDrawable) custom.getDrawable()).getBitmap();
	}

	@Test
	public void mainScreenLoadsIconsRestoresSelectionAndSavesSettings() throws Exception {
		// Icon 4 and a disabled state are stored before the screen opens, so the screen must
		// restore both.
		prefs().edit().putInt("Setting_SelectIcon", 4).putBoolean("Setting_Enable", false).commit();
		MainActivity activity = open();
		Gallery gallery = activity.findViewById(R.id.Gallery_Icon);

		// The adapter is set by the background load, so the test waits for it instead of reading
		// it at once.
		Support.waitUntil(() -> gallery.getAdapter() != null);

		// 73 icons are expected, with akg_l first and cells 200 wide.
		assertEquals(73, gallery.getAdapter().getCount());
		assertEquals(R.drawable.akg_l, gallery.getAdapter().getItem(0));
		assertEquals(200, gallery.getAdapter().getView(0, null, gallery).getLayoutParams().width);
		assertEquals(4, gallery.getSelectedItemPosition());
		assertEquals(View.GONE, activity.findViewById(R.id.Loading_Info).getVisibility());
		gallery.setSelection(9);
		// The default of 4 means the wait ends only once 9 has been saved.
		Support.waitUntil(() -> prefs().getInt("Setting_SelectIcon", 4) == 9);

		CheckBox enable = activity.findViewById(R.id.Check_Enable);
		assertFalse(enable.isChecked());
		enable.performClick();
		assertTrue(prefs().getBoolean("Setting_Enable", false));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Turning the app on is expected to leave the music stream at volume 5.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void customIconIsPickedShrunkSavedAndRotated() {
		MainActivity activity = open();
		// Radio_out switches to custom mode: IconMode false, the custom layout shown and the
		// Gallery hidden.
		activity.findViewById(R.id.Radio_out).performClick();
		assertFalse(prefs().getBoolean("Setting_IconMode", true));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.Layout_Custom).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.Gallery_Icon).getVisibility());

		pick(activity, 1200, 800);
		// A 1200 by 800 pick is saved 600 wide, which is 600 by 400 if the ratio holds.
		assertEquals(600, savedIcon(activity).getWidth());
		assertEquals(600, shownIcon(activity).getWidth());

		activity.findViewById(R.id.Btn_RotateRight).performClick();
		// A quarter turn of 600 by 400 is 400 wide, so rotating updates both the saved file and
		// the shown image.
		assertEquals(400, savedIcon(activity).getWidth());
		assertEquals(400, shownIcon(activity).getWidth());
		activity.findViewById(R.id.Btn_RotateLeft).performClick();
		assertEquals(600, savedIcon(activity).getWidth());

		activity.findViewById(R.id.Radio_In).performClick();
		assertTrue(prefs().getBoolean("Setting_IconMode", false));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.Gallery_Icon).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.Layout_Custom).getVisibility());
	}

	@Test
	public void smallImageKeepsItsSizeAndReopeningInCustomModeShowsIt() {
		MainActivity activity = open();
		activity.findViewById(R.id.Radio_out).performClick();
		pick(activity, 300, 100);
		// A 300 by 100 image is small enough to keep its size.
		assertEquals(300, savedIcon(activity).getWidth());

		// A new screen must read custom mode and the saved file back on its own.
		MainActivity reopened = open();
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.Layout_Custom).getVisibility());
		assertEquals(300, shownIcon(reopened).getWidth());
	}

	@Test
	public void cancelledOrEmptyPickSavesNoIcon() {
		MainActivity activity = open();
		activity.findViewById(R.id.Btn_Choose).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();

		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		// Neither a cancel nor an OK with no data may write a file.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());

		assertFalse(new File(activity.getFilesDir(), "custom_icon.png").exists());
	}

	@Test
	public void buttonsOpenTheSimulationAndTheSettings() {
		MainActivity activity = open();

		activity.findViewById(R.id.Btn_Simulation).performClick();
		assertEquals(StartLargeLogo.class.getName(), startedClass(activity));
		activity.findViewById(R.id.Btn_Gear).performClick();
		assertEquals(SettingsPage.class.getName(), startedClass(activity));
	}

	@Test
	public void leavingStartsTheServiceAndComingBackStopsIt() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		// setup's resume already stopped the service once, and that record is dropped here so the
		// next read sees only the one from resume().
		shadowOf(app).getNextStoppedService();

		screen.pause();
		assertEquals(HeadPhoneIconService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		screen.resume();
		assertEquals(HeadPhoneIconService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void eachScreenHoldsAnAdBanner() {
		// Each screen must put an AdView as the first child of its AdLayout.
		for (Class<? extends Activity> screen : new Class[] {MainActivity.class, SettingsPage.class, Select_App.class}) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			LinearLayout adLayout = activity.findViewById(R.id.AdLayout);
			assertTrue(adLayout.getChildAt(0) instanceof AdView);
		}
	}
}
