/*
 * Tests the statistics screen, opened either from the main menu item or built directly as a
 * dialog. It checks that the screen shows the stored started and finished counts, and that each
 * game's reset button zeroes only that game's pair. The setup seeds six distinct counts, then
 * resetAndCheck clicks resets and compares both the shown text and the stored preference.
 */
package com.symelin.opencards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

public class StatisticsTest extends AppTestBase {

	/**
	 * KEYS and FIELDS are parallel by index, and each game owns two neighbouring entries: game g
	 * covers indices 2g and 2g+1, which matches RESETS[g].
	 */
	static final String[] KEYS = {"SpiderGamesStarted", "SpiderGamesFinished", "ThievesGamesStarted",
			"ThievesGamesFinished", "AcesUpGamesStarted", "AcesUpGamesFinished"};
	static final int[] FIELDS = {R.id.spiderstarted, R.id.spidercomplete, R.id.thievesstarted,
			R.id.thievescomplete, R.id.acesupstarted, R.id.acesupcomplete};
	static final int[] RESETS = {R.id.statsclearspider, R.id.statsclearthieves, R.id.statsclearacesup};

	@Before
	public void storeCounts() {
		setPreference("FirstLaunch", false);
		for (int i = 0; i < KEYS.length; i++) {
			// Seeds values 10 to 15, all nonzero, so a zero can only come from a reset.
			setPreference(KEYS[i], 10 + i);
		}
	}

	/** Presses each listed game's reset, then checks that just those games' counts are zero. */
	static void resetAndCheck(View view, int... games) {
		for (int game : games) {
			view.findViewById(RESETS[game]).performClick();
		}
		for (int i = 0; i < KEYS.length; i++) {
			int expected = 10 + i;
			for (int game : games) {
				// Game 1 clears i = 2 and 3, the Thieves pair, because 2/2 and 3/2 are both 1.
				if (i / 2 == game) {
					expected = 0;
				}
			}
			assertEquals(KEYS[i], "" + expected, ((TextView) view.findViewById(FIELDS[i])).getText().toString());
			assertEquals(KEYS[i], expected, getInt(KEYS[i]));
		}
	}

	@Test
	public void statisticsItemShowsCountsAndEachResetClearsItsOwnGame() {
		Main main = startMain();
		assertTrue(shadowOf(main).clickMenuItem(R.id.stats));
		idle();
		StatisticsFragment statistics = (StatisticsFragment) main.getFragmentManager().findFragmentByTag("dialog");
		// Resets add up across calls in one test, so each later call lists every game cleared so
		// far; this first call only checks the seeded display.
		resetAndCheck(statistics.view);
		resetAndCheck(statistics.view, 0);
		resetAndCheck(statistics.view, 0, 1);
		resetAndCheck(statistics.view, 0, 1, 2);
		statistics.view.findViewById(R.id.statsclose).performClick();
		idle();
		assertNull(main.getFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void statisticsDialogResetsClearTheirOwnGame() {
		StatisticsDialog statistics = new StatisticsDialog(startMain());
		resetAndCheck(statistics.view);
		// Click order does not matter; clearing games 2 then 1 must leave game 0 at 10 and 11.
		resetAndCheck(statistics.view, 2);
		resetAndCheck(statistics.view, 2, 1);
	}
}
