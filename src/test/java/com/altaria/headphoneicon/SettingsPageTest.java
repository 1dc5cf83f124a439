/*
 * Runs SettingsPage under Robolectric and checks how its controls reach the "Preference" settings
 * file: checkboxes at click time, seek bars, texts and sound mode on pause, the recorded voice
 * file, an audio file picked through the media provider and an app picked on Select_App.
 * MediaStoreProvider answers the audio picker's Uri with a one-row cursor, and its special names
 * "nocolumn" and "nopath" make the lookups that must fail. Tests that cross screens keep the
 * ActivityController so they can pause and resume SettingsPage as Android would around another
 * screen.
 */
package com.altaria.headphoneicon;

import static com.altaria.headphoneicon.Support.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Html;
import android.text.SpannedString;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

	/** The media store as the audio picker's answer reaches it: each Uri names one file path. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The last Uri segment picks the answer: a plain name N gives "/music/N.mp3" in the
			// requested column.
			String name = uri.getLastPathSegment();
			// "nocolumn" returns only a "title" column, so whatever column the caller asked for is
			// missing.
			MatrixCursor cursor = new MatrixCursor("nocolumn".equals(name) ? new String[] {"title"} : projection);
			// The row holds one value, so the query must ask for exactly one column, or
			// MatrixCursor rejects the row.
			cursor.addRow(new Object[] {"nopath".equals(name) ? null : "/music/" + name + ".mp3"});
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Only query is used by these tests; the other overrides return empty results.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static ActivityController<SettingsPage> open() {
		// The controller is returned so that tests can pause and resume the screen.
		return Robolectric.buildActivity(SettingsPage.class).setup();
	}

	private static CheckBox box(Activity page, int id) {
		return page.findViewById(id);
	}

	private static String label(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsAreSavedOnLeavingAndShownOnReopening() {
		ActivityController<SettingsPage> screen = open();
		SettingsPage page = screen.get();
		box(page, R.id.Check_AutoVolume).performClick();
		// The checkbox is saved as soon as it is clicked, before any pause.
		assertFalse(prefs().getBoolean("Setting_Enable_AutoVolume", true));
		((SeekBar) page.findViewById(R.id.SeekBar_Speaker)).setProgress(3);
		((SeekBar) page.findViewById(R.id.SeekBar_Headphones)).setProgress(11);
		((EditText) page.findViewById(R.id.Edit_title)).setText("Title");
		((EditText) page.findViewById(R.id.Edit_message)).setText("Message");
		page.findViewById(R.id.Radio_CustomChoose).performClick();

		// Pausing is what writes the seek bars, the texts and the sound mode.
		screen.pause();
		assertEquals(3, prefs().getInt("Setting_Speaker_Volume", 0));
		assertEquals("Title", prefs().getString("Setting_Notification_Title", ""));
		// The custom-choice radio is stored as sound mode 2, the mode the service plays from
		// Setting_SoundPath.
		assertEquals(2, prefs().getInt("Setting_SoundMode", 0));

		SettingsPage reopened = open().get();
		assertFalse(box(reopened, R.id.Check_AutoVolume).isChecked());
		assertEquals(3, ((SeekBar) reopened.findViewById(R.id.SeekBar_Speaker)).getProgress());
		assertEquals(11, ((SeekBar) reopened.findViewById(R.id.SeekBar_Headphones)).getProgress());
		assertEquals("Title", label(reopened, R.id.Edit_title));
		assertEquals("Message", label(reopened, R.id.Edit_message));
		assertTrue(((RadioButton) reopened.findViewById(R.id.Radio_CustomChoose)).isChecked());
		assertFalse(((RadioButton) reopened.findViewById(R.id.Radio_Default)).isChecked());
	}

	@Test
	public void dependentBoxesFollowAndLockWithTheirParent() {
		SettingsPage page = open().get();
		// Both of these boxes depend on the notification box.
		int[] notificationDependents = {R.id.Check_KeepIcon_Enable, R.id.Check_Run_Click_Notification};

		// Unchecking the parent must uncheck and lock each dependent and store false for every key
		// involved.
		box(page, R.id.Check_Notification_Enable).performClick();
		for (int id : notificationDependents) {
			assertFalse(box(page, id).isChecked());
			assertFalse(box(page, id).isClickable());
		}
		assertFalse(prefs().getBoolean("Setting_Enable_Notification_Enable", true));
		assertFalse(prefs().getBoolean("Setting_Enable_KeepIcon", true));
		assertFalse(prefs().getBoolean("Setting_Enable_Click_Notification", true));

		// Run_After_Large_Icon depends in the same way on the large-icon box.
		box(page, R.id.Check_LargeIcon_Enable).performClick();
		assertFalse(box(page, R.id.Check_Run_After_Large_Icon).isChecked());
		assertFalse(box(page, R.id.Check_Run_After_Large_Icon).isClickable());
		assertFalse(prefs().getBoolean("Setting_Run_After_Large_Icon", true));

		// Checking the parent again must check and unlock the dependents, not just unlock them.
		box(page, R.id.Check_Notification_Enable).performClick();
		for (int id : notificationDependents) {
			assertTrue(box(page, id).isChecked());
			assertTrue(box(page, id).isClickable());
		}
	}

	@Test
	public void recordCountsDownSixSecondsIntoVoiceFileThenPlaysIt() throws Exception {
		List<ShadowMediaPlayer> players = Support.players();
		SettingsPage page = open().get();
		String voice = new File(Environment.getExternalStorageDirectory(), "voice.3gp").getAbsolutePath();

		page.findViewById(R.id.Btn_Record).performClick();
		// The recorder is read from the private "recorder" field before the dialog's positive
		// button ends the recording early.
		MediaRecorder stopped = ReflectionHelpers.getField(page, "recorder");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Work posted by the button runs only when the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(stopped).getState());

		page.findViewById(R.id.Btn_Record).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((RadioButton) page.findViewById(R.id.Radio_Record)).isChecked());
		// The second click makes a new recorder, so the field is read again.
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(page, "recorder"));
		// The recording goes to voice.3gp on external storage, the same file the service plays in
		// sound mode 1.
		assertEquals(voice, recorder.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());

		long started = System.currentTimeMillis();
		Support.waitUntil(() -> !dialog.isShowing());
		// The dialog closes by itself after more than four seconds.
		assertTrue(System.currentTimeMillis() - started > 4000);
		// The countdown must reach 00:00 before the dialog is dismissed.
		assertEquals("00:00", ((TextView) dialog.findViewById(R.id.Text_time)).getText().toString());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

		page.findViewById(R.id.Btn_Play).performClick();
		assertEquals(DataSource.toDataSource(voice), players.get(0).getDataSource());
		// Play must load and start the voice file in a new player.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void chosenAudioFileIsSavedAndNamedOnTheButton() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		SettingsPage page = open().get();

		page.findViewById(R.id.Btn_ChooseSound).performClick();
		// Choosing a sound also selects the custom-choice radio.
		assertTrue(((RadioButton) page.findViewById(R.id.Radio_CustomChoose)).isChecked());
		Intent chooser = shadowOf(page).getNextStartedActivity();
		Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("audio/*", picker.getType());
		shadowOf(page).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/audio/media/song")));

		// The path comes from the provider row, and the saved name is the file name at the end of
		// that path.
		assertEquals("/music/song.mp3", prefs().getString("Setting_SoundPath", ""));
		assertEquals("song.mp3", prefs().getString("Setting_SoundName", ""));
		assertTrue(label(page, R.id.Btn_ChooseSound).endsWith(" : song.mp3"));
	}

	@Test
	public void cancelledEmptyOrPathlessAudioPickChangesNothing() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		SettingsPage page = open().get();
		page.findViewById(R.id.Btn_ChooseSound).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();

		// Four answers go in: cancelled, OK with no data, a cursor without the needed column, and
		// a null path.
		shadowOf(page).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent());
		for (String name : new String[] {"nocolumn", "nopath"}) {
			shadowOf(page).receiveResult(chooser, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://media/external/audio/media/" + name)));
		}

		// The default is null, so any stored value, even an empty one, fails these asserts.
		assertNull(prefs().getString("Setting_SoundPath", null));
		assertNull(prefs().getString("Setting_SoundName", null));
	}

	@Test
	public void chosenAppIsSavedAndShownInSettingsOnReturn() {
		ResolveInfo player = new ResolveInfo();
		player.activityInfo = new ActivityInfo();
		// The label that the app's launcher entry gives may be styled text, not a plain String.
		player.nonLocalizedLabel = new SpannedString(Html.fromHtml("<b>Player</b>"));
		// The plain label on activityInfo is what the test matches and expects to see in the grid.
		player.activityInfo.nonLocalizedLabel = "Player";
		player.activityInfo.packageName = "org.example.player";
		player.activityInfo.name = "org.example.player.Main";
		player.activityInfo.applicationInfo = new ApplicationInfo();
		player.activityInfo.applicationInfo.packageName = "org.example.player";
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// The package manager then lists this entry among any other launcher activities.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, player);
		ActivityController<SettingsPage> settings = open();

		settings.get().findViewById(R.id.Btn_Choose).performClick();
		Intent next = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals(Select_App.class.getName(), next.getComponent().getClassName());
		// Settings is paused first, as happens when Select_App covers it, so that resuming it
		// later can refresh the button.
		settings.pause();
		// Select_App is built with the very intent Settings started.
		Select_App select = Robolectric.buildActivity(Select_App.class, next).setup().get();
		GridView grid = select.findViewById(R.id.GridView_APP);
		ListAdapter apps = grid.getAdapter();
		int position = 0;
		// Other launcher entries may be listed too, so the position is found by label.
		while (!"Player".equals(((ResolveInfo) apps.getItem(position)).activityInfo.nonLocalizedLabel)) {
			position++;
		}
		assertEquals("Player", ((TextView) apps.getView(position, null, grid).findViewById(R.id.ItemText)).getText().toString());
		// Clicking passes no view, and the position doubles as the id.
		grid.performItemClick(null, position, position);

		// Picking an app saves its label, package and class, then closes the screen.
		assertTrue(select.isFinishing());
		assertEquals("Player", prefs().getString("Setting_RunAppName", ""));
		assertEquals("org.example.player", prefs().getString("Setting_packageName", ""));
		assertEquals("org.example.player.Main", prefs().getString("Setting_className", ""));
		settings.resume();
		// Resuming must relabel the button with the chosen app's name.
		assertTrue(label(settings.get(), R.id.Btn_Choose).endsWith(" : Player"));
	}
}
