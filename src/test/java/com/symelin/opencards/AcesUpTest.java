/*
 * Tests Aces Up, gallery position 2, by tapping piles at points read from the view's private
 * layout fields. Each test reads the game back by saving the activity and decoding every pile's
 * move list. A game either starts fresh from the picker or is restored from a Bundle that position
 * builds. Animations are off except where a test runs with both settings. Back presses undo moves,
 * and the saved piles are compared again.
 */
package com.symelin.opencards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class AcesUpTest extends AppTestBase {

	/**
	 * Pile 4 is the source, drawn at sourceX; piles 0 to 3 use stackX. The tap lands mid-card
	 * across and half a card down, so it hits the top row where the piles sit.
	 */
	static void tapPile(View view, int pile) {
		int x = pile == 4 ? field(view, "sourceX") : ((int[]) get(view, "stackX"))[pile];
		tap(view, x + field(view, "cardWidth") / 2, field(view, "cardHeight") / 2);
	}

	/**
	 * Gives "Stack0|Stack1|Stack2|Stack3|Source|Bucket", so an empty pile shows as nothing between
	 * two bars.
	 */
	static String piles(ActivityController<GameActivity> controller) {
		Bundle state = save(controller);
		return pile(state, "Stack0") + "|" + pile(state, "Stack1") + "|" + pile(state, "Stack2") + "|"
				+ pile(state, "Stack3") + "|" + pile(state, "Source") + "|" + pile(state, "Bucket");
	}

	@Test
	public void lastDiscardWinsWithAnimationsOnAndOff() {
		// Every card but the aces and the five of hearts: 4 suits × 12 ranks − 1 = 47 cards. The
		// four aces and 5H on the stacks make up the other five.
		StringBuilder bucket = new StringBuilder();
		for (char suit : SUITS.toCharArray()) {
			for (char rank : RANKS.substring(1).toCharArray()) {
				bucket.append(rank == '5' && suit == 'H' ? "" : " " + rank + suit);
			}
		}
		// The games-finished counter lives in preferences and is not cleared between the two runs,
		// so it reads 1 and then 2.
		for (boolean animations : new boolean[] {true, false}) {
			setPreference("Animations", animations);
			ActivityController<GameActivity> controller = restoreGame(2, position(false, "Stack0", "AS 5H",
					"Stack1", "AH", "Stack2", "AC", "Stack3", "AD", "Bucket", bucket.toString()));
			GameActivity activity = controller.get();
			View view = (View) activity.game;
			// Discarding 5H under AH leaves only the four aces, which wins.
			tapPile(view, 0);
			Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
			// With animations on, these frames drive the discard to its end; with them off the
			// move is already done.
			for (int frame = 0; frame < 25; frame++) {
				view.draw(canvas);
			}
			assertTrue(activity.game.isFinished());
			assertEquals(animations ? 1 : 2, getInt("AcesUpGamesFinished"));
			// Lets the posted win dialog attach before its text is read.
			idle();
			TextView message = (TextView) activity.getFragmentManager().findFragmentByTag("dialog")
					.getView().findViewById(R.id.dialogtext);
			assertEquals(activity.getString(R.string.game_finish_text), message.getText().toString());

			Bundle saved = save(controller);
			assertFalse(saved.containsKey("Source"));
			// After a win, End game finishes the activity at once, with no "question" dialog.
			shadowOf(activity).clickMenuItem(R.id.endgame);
			assertTrue(activity.isFinishing());
			assertNull(activity.getFragmentManager().findFragmentByTag("question"));
		}
	}

	@Test
	public void newGameDealsOneCardAPileAndSourceDealsFour() {
		setPreference("Animations", false);
		ActivityController<GameActivity> controller = pickGame(2);
		String start = piles(controller);
		// One card on each stack, 48 in the source ({47} plus the last card), and an empty bucket.
		assertTrue(start.matches("\\w\\w\\|\\w\\w\\|\\w\\w\\|\\w\\w\\|(\\w\\w ){47}\\w\\w\\|"));
		tapPile((View) controller.get().game, 4);
		// One tap on the source puts a card on each of the four stacks, leaving 44.
		assertTrue(piles(controller).matches("(\\w\\w \\w\\w\\|){4}(\\w\\w ){43}\\w\\w\\|"));
		controller.get().onBackPressed();
		// A single back press undoes the whole four-card deal.
		assertEquals(start, piles(controller));
	}

	@Test
	public void cardIsDiscardedUnderAHigherCardOfItsSuitElseMovesToAnEmptyPile() {
		setPreference("Animations", false);
		ActivityController<GameActivity> controller = restoreGame(2, position(false, "Stack0", "5H",
				"Stack1", "2D 9H", "Stack2", "KC", "Stack3", "3S AC", "Bucket", "QS"));
		View view = (View) controller.get().game;
		// 5H goes to the bucket because 9H, a higher heart, tops Stack1. Next, KC is discarded
		// under AC, since the ace ranks high. AC has no higher club, so it moves to the empty
		// Stack0, and then 3S moves to the empty Stack2.
		tapPile(view, 0);
		assertEquals("|2D 9H|KC|3S AC||QS 5H", piles(controller));
		tapPile(view, 2);
		assertEquals("|2D 9H||3S AC||QS 5H KC", piles(controller));
		tapPile(view, 3);
		assertEquals("AC|2D 9H||3S||QS 5H KC", piles(controller));
		tapPile(view, 3);
		assertEquals("AC|2D 9H|3S|||QS 5H KC", piles(controller));
		// Three undos take back all but the first discard.
		controller.get().onBackPressed();
		controller.get().onBackPressed();
		controller.get().onBackPressed();
		assertEquals("|2D 9H|KC|3S AC||QS 5H", piles(controller));

		// No pile is empty and no top card outranks 3S in spades. Without UseBucket the tap
		// changes nothing; with it, 3S goes to the bucket anyway.
		for (boolean useBucket : new boolean[] {false, true}) {
			Bundle state = position(false, "Stack0", "3S", "Stack1", "4D", "Stack2", "5C", "Stack3", "6H", "Bucket", "QS");
			state.putBoolean("UseBucket", useBucket);
			controller = restoreGame(2, state);
			tapPile((View) controller.get().game, 0);
			assertEquals(useBucket ? "|4D|5C|6H||QS 3S" : "3S|4D|5C|6H||QS", piles(controller));
		}
	}

	@Test
	public void fillStackPutsTheSourceCardOnAnEmptyPileFirst() {
		setPreference("Animations", false);
		// The source's top card is 7D, the last listed. With FillStack only 7D is dealt, into the
		// empty Stack0. Without it, one card goes to each stack in turn, 7D, 6D, 5D, and Stack3
		// gets none because the source runs out.
		for (boolean fillStack : new boolean[] {true, false}) {
			Bundle state = position(false, "Stack1", "2D", "Stack2", "3D", "Stack3", "4D", "Source", "5D 6D 7D");
			state.putBoolean("FillStack", fillStack);
			ActivityController<GameActivity> controller = restoreGame(2, state);
			tapPile((View) controller.get().game, 4);
			assertEquals(fillStack ? "7D|2D|3D|4D|5D 6D|" : "7D|2D 6D|3D 5D|4D||", piles(controller));
			controller.get().onBackPressed();
			assertEquals("|2D|3D|4D|5D 6D 7D|", piles(controller));
		}
	}
}
