/*
 * Tests Main's picker and menus: the three-game gallery, the help shown on first launch, the
 * options screen with each setting's default, and the restart after a background change. Dialog
 * fragments are looked up by tag after idle lets their transactions run.
 */
package com.symelin.opencards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainTest extends AppTestBase {

	@Test
	public void startShowsThreeGamesAndHelpOnFirstLaunchOnly() {
		Main main = startMain();
		Gallery gallery = (Gallery) main.findViewById(R.id.gallery);
		TextView name = (TextView) main.findViewById(R.id.gamename);
		assertEquals(3, gallery.getAdapter().getCount());
		int[] names = {R.string.spider, R.string.fortythieves, R.string.acesup};
		for (int i = 0; i < 3; i++) {
			// Selecting an item updates the name label once the looper idles.
			gallery.setSelection(i);
			idle();
			assertEquals(main.getString(names[i]), name.getText().toString());
		}
		assertTrue(main.getFragmentManager().findFragmentByTag("dialog") instanceof MessageDialogFragment);
		// A second start in the same test, with preferences kept, shows no help.
		assertNull(startMain().getFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void optionsShowEverySettingAndBackgroundChangeRestartsMain() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		// clickMenuItem returns true only when the item is handled; here it starts Options, the
		// fragment version.
		assertTrue(shadowOf(main).clickMenuItem(R.id.options));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Options.class.getName(), intent.getComponent().getClassName());

		Options options = Robolectric.buildActivity(Options.class, intent).setup().get();
		idle();
		// Options puts its PreferenceFragment in the content view.
		PreferenceFragment screen = (PreferenceFragment) options.getFragmentManager()
				.findFragmentById(android.R.id.content);
		String[] checks = {"Fullscreen", "Orientation", "Animations", "ShowAdds", "SpiderRevealStacks",
				"SpiderAllowEmptyStacks", "FortyThievesRedeal", "AcesUpUseBucket", "AcesUpFillStack"};
		// Parallel to checks: only Fullscreen and Animations start checked.
		boolean[] defaults = {true, false, true, false, false, false, false, false, false};
		for (int i = 0; i < checks.length; i++) {
			assertEquals(checks[i], defaults[i], ((CheckBoxPreference) screen.findPreference(checks[i])).isChecked());
		}
		ListPreference suits = (ListPreference) screen.findPreference("SpiderSuitCount");
		assertEquals("Spades", suits.getValue());
		// The entry values are what the preference stores, so they must match the strings the
		// games read.
		assertArrayEquals(new CharSequence[] {"Spades", "Spades and Hearts", "All Suits"}, suits.getEntryValues());
		ListPreference background = (ListPreference) screen.findPreference("Background");
		assertEquals("System wallpaper", background.getValue());
		assertArrayEquals(new CharSequence[] {"System wallpaper", "Default background", "Blue table",
				"Green table", "Wood"}, background.getEntryValues());

		// Changing Background and then pausing and resuming Main finishes it and starts a new
		// Main.
		background.setValue("Blue table");
		controller.pause().resume();
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals(Main.class.getName(), restart.getComponent().getClassName());
		Main restarted = Robolectric.buildActivity(Main.class, restart).setup().get();
		BitmapDrawable table = (BitmapDrawable) ((ViewGroup) restarted.findViewById(android.R.id.content))
				.getChildAt(0).getBackground();
		// The restarted Main's root background is the blue table bitmap, checked by its first
		// pixel.
		assertEquals(0xFF1F4E9E, table.getBitmap().getPixel(0, 0));
	}

	@Test
	public void helpItemShowsMainHelpAndItsButtonClosesIt() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		idle();
		Main main = controller.get();
		// First launch opens help, and its button closes it.
		Fragment first = main.getFragmentManager().findFragmentByTag("dialog");
		first.getView().findViewById(R.id.dialogbutton).performClick();
		idle();
		assertNull(main.getFragmentManager().findFragmentByTag("dialog"));

		assertTrue(shadowOf(main).clickMenuItem(R.id.help));
		idle();
		// Turning the device rebuilds the open help from its saved state.
		main = controller.recreate().get();
		idle();
		// The reopened help is rebuilt from saved state and still shows the main help text.
		Fragment help = main.getFragmentManager().findFragmentByTag("dialog");
		assertNotNull(help);
		TextView text = (TextView) help.getView().findViewById(R.id.dialogtext);
		assertEquals(main.getString(R.string.mainhelp), text.getText().toString());
		help.getView().findViewById(R.id.dialogbutton).performClick();
		idle();
		assertNull(main.getFragmentManager().findFragmentByTag("dialog"));
		// Closing help leaves Main running.
		assertFalse(main.isFinishing());
	}
}
