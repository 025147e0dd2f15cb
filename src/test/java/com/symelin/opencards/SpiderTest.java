/*
 * Tests Spider, gallery position 0: dealing by suit setting, moving one-suit runs, dealing from
 * the stock, and runs that complete. Spider piles are saved as Deck bytes, so position is called
 * with spider true, and pile decodes Deck form whenever AllowEmptyStacks is in the state. columns
 * shows the Dealer first, then each stack, split by bars.
 */
package com.symelin.opencards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SpiderTest extends AppTestBase {

	static int columnX(View view, int column) {
		int margin = field(view, "margin");
		int width = field(view, "cardWidth");
		// e.g. margin 4, width 30, column 2: 4 + 2·34 + 15 = 87.
		return margin + column * (margin + width) + width / 2;
	}

	/** Where the card at this index is drawn, below the column's face-down cards. */
	static int cardY(View view, int column, int hidden, int index) {
		int spacing = ((int[]) get(view, "stackSpacings"))[column];
		// Face-down cards sit at half spacing and face-up cards at full, with +1 landing one pixel
		// into the card; e.g. spacing 20, one hidden card, index 1: 10 + 0 + 1 = 11.
		return hidden * (spacing >> 1) + (index - hidden) * spacing + 1;
	}

	static String columns(ActivityController<GameActivity> controller, int count) {
		Bundle state = save(controller);
		String text = pile(state, "Dealer");
		for (int i = 0; i < count; i++) {
			text += "|" + pile(state, "Stack" + i);
		}
		return text;
	}

	@Test
	public void newGameDealsFiftyFourCardsInTheChosenSuits() {
		String[] settings = {"Spades", "Spades and Hearts", "All Suits"};
		String[] suits = {"S", "HS", "CDHS"};
		for (int s = 0; s < 3; s++) {
			setPreference("SpiderSuitCount", settings[s]);
			// Only the All Suits pass reveals stacks. In the other passes every card but each
			// column's last is face down.
			setPreference("SpiderRevealStacks", s == 2);
			String[] piles = columns(pickGame(0), 10).split("\\|");
			// 54 of the 104 cards are dealt, so 50 stay with the dealer. piles[1..4], Stack0 to
			// Stack3, hold 6 cards and the rest hold 5.
			assertEquals(50, piles[0].split(" ").length);
			java.util.TreeSet<Character> seen = new java.util.TreeSet<Character>();
			for (int i = 1; i <= 10; i++) {
				String[] cards = piles[i].split(" ");
				assertEquals(i <= 4 ? 6 : 5, cards.length);
				for (int c = 0; c < cards.length; c++) {
					assertEquals(s < 2 && c < cards.length - 1, cards[c].startsWith("-"));
					seen.add(cards[c].charAt(cards[c].length() - 1));
				}
			}
			// TreeSet sorts the suit letters, and replaceAll strips the brackets, commas and
			// spaces of toString.
			assertEquals(suits[s], seen.toString().replaceAll("\\W", ""));
		}
	}

	@Test
	public void aRunOfOneSuitMovesOntoACardOneRankHigher() {
		ActivityController<GameActivity> controller = restoreGame(0, position(true,
				"Stack0", "-4D 7S 6S", "Stack1", "8H", "Stack2", "9C", "Stack3", "7H 6S"));
		View view = (View) controller.get().game;
		String start = columns(controller, 4);
		// 7S 6S cannot go on 9C, which is not one rank higher.
		drag(view, columnX(view, 0), cardY(view, 0, 1, 1), columnX(view, 2), 1);
		assertEquals(start, columns(controller, 4));
		// 7H 6S is not one suit, so it does not move as a run onto 8H.
		drag(view, columnX(view, 3), cardY(view, 3, 0, 0), columnX(view, 1), 1);
		assertEquals(start, columns(controller, 4));
		// 7S 6S goes onto 8H; the target's suit does not matter. Then 4D turns face up.
		drag(view, columnX(view, 0), cardY(view, 0, 1, 1), columnX(view, 1), 1);
		assertEquals("|4D|8H 7S 6S|9C|7H 6S", columns(controller, 4));
		controller.get().onBackPressed();
		assertEquals(start, columns(controller, 4));
	}

	@Test
	public void dealGivesEachColumnACardUnlessAColumnIsEmpty() {
		for (boolean allowEmpty : new boolean[] {false, true}) {
			ShadowToast.reset();
			// Ten dealer cards, one per column; only Stack0 and Stack8 hold a card.
			Bundle state = position(true, "Dealer", "AD 2D 3D 4D 5D 6D 7D 8D 9D TD", "Stack0", "KS", "Stack8", "QS");
			state.putBoolean("AllowEmptyStacks", allowEmpty);
			ActivityController<GameActivity> controller = restoreGame(0, state);
			View view = (View) controller.get().game;
			String start = columns(controller, 10);
			// The bottom pixel of column 9 is the deal pile.
			tap(view, columnX(view, 9), view.getHeight() - 1);
			// With AllowEmptyStacks, the dealer's first card, AD, goes to Stack0 and so on across.
			// Without it the deal is refused with the cannotdeal toast; the toasts were reset, so
			// the allowed pass shows none.
			assertEquals(allowEmpty ? "|KS AD|2D|3D|4D|5D|6D|7D|8D|QS 9D|TD" : start, columns(controller, 10));
			assertEquals(allowEmpty ? null : controller.get().getString(R.string.cannotdeal),
					ShadowToast.getTextOfLatestToast());
			controller.get().onBackPressed();
			assertEquals(start, columns(controller, 10));
		}
	}

	@Test
	public void aFullRunLeavesItsColumnAndTheEighthWins() {
		for (int done = 6; done <= 7; done++) {
			// Stack0 runs from the king down to the two of spades, so dropping AS completes the
			// run. Complete1 counts finished runs.
			Bundle state = position(true, "Stack0", (done == 6 ? "-5H " : "") + "KS QS JS TS 9S 8S 7S 6S 5S 4S 3S 2S",
					"Stack1", "AS");
			state.putInt("Complete1", done);
			ActivityController<GameActivity> controller = restoreGame(0, state);
			View view = (View) controller.get().game;
			drag(view, columnX(view, 1), cardY(view, 1, 0, 0), columnX(view, 0), 1);
			// At 6 the run leaves its column, the 5H below turns face up, and the count becomes 7.
			// At 7 this eighth run wins.
			if (done == 6) {
				assertEquals("|5H|", columns(controller, 2));
				assertEquals(7, save(controller).getInt("Complete1"));
			} else {
				assertTrue(controller.get().game.isFinished());
				assertEquals(1, getInt("SpiderGamesFinished"));
			}
		}
	}
}
