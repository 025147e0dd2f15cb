/*
 * Tests Forty Thieves, gallery position 1, by dragging and tapping at points worked out from the
 * view's private layout fields and from pile sizes in a fresh save. Piles are decoded from the
 * saved state and joined with bars. Animations are turned off before every test, so each move
 * lands at once.
 */
package com.symelin.opencards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FortyThievesTest extends AppTestBase {

	@Before
	public void animationsOff() {
		setPreference("Animations", false);
	}

	/**
	 * Columns step by cardWidth + gap from x = 0, and this gives the column's middle; e.g. width
	 * 40, gap 4, column 2: 2·44 + 20 = 108.
	 */
	static int columnX(View view, int column) {
		int width = field(view, "cardWidth");
		return column * (width + field(view, "gap")) + width / 2;
	}

	/** Where the top card of a tableau is drawn. */
	static int topCardY(View view, Bundle state, int column) {
		// An empty pile still splits into one empty string, so it counts as one card.
		int size = pile(state, "Stack" + column).split(" ").length;
		// Tableaus start below the top row, one card height and one gap down. Each card after the
		// first adds the column's spacing, and +1 lands one pixel into the top card; e.g. height
		// 60, gap 4, spacing 15, three cards: 60 + 4 + 30 + 1 = 95.
		return field(view, "cardHeight") + field(view, "gap") + (size - 1) * ((int[]) get(view, "stackSpacing"))[column] + 1;
	}

	/** Drags a tableau's top card to the top row (foundation) or onto another tableau. */
	static void move(ActivityController<GameActivity> controller, int from, int to, boolean topRow) {
		View view = (View) controller.get().game;
		// A top-row drop hits half a card down; a tableau drop hits one pixel below the tableau's
		// start.
		int toY = topRow ? field(view, "cardHeight") / 2 : field(view, "cardHeight") + field(view, "gap") + 1;
		drag(view, columnX(view, from), topCardY(view, save(controller), from), columnX(view, to), toY);
	}

	static String piles(ActivityController<GameActivity> controller, String... keys) {
		Bundle state = save(controller);
		String text = "";
		for (String key : keys) {
			text += pile(state, key) + "|";
		}
		return text;
	}

	@Test
	public void newGameDealsFortyAndTheStockTurnsOneCardOntoTheWaste() {
		ActivityController<GameActivity> controller = pickGame(1);
		Bundle state = save(controller);
		for (int i = 0; i < 10; i++) {
			// Ten tableaus of four make 40 cards, which leaves 64 of the two decks in the stock.
			assertEquals(4, pile(state, "Stack" + i).split(" ").length);
		}
		String stock = pile(state, "Source");
		assertEquals(64, stock.split(" ").length);
		View view = (View) controller.get().game;
		// y = 1 in column 9 hits the stock in the top row.
		tap(view, columnX(view, 9), 1);
		// The first listed stock card moves to the waste; substring(3) drops that card and its
		// space.
		assertEquals(stock.substring(3) + "|" + stock.substring(0, 2) + "|", piles(controller, "Source", "Bucket"));
		Card drawn = (Card) ((java.util.List) get(view, "waste")).get(0);
		assertEquals(CardBitmaps.backCard.getWidth(), drawn.image.getWidth());
	}

	@Test
	public void cardsBuildUpOnFoundationsAndDownInSuitOnTableaus() {
		ActivityController<GameActivity> controller = restoreGame(1, position(false, "Stack0", "AH", "Stack1", "2H",
				"Stack2", "6H", "Stack3", "5H", "Stack4", "5S", "Stack6", "3C"));
		String[] keys = {"Base0", "Stack0", "Stack1", "Stack2", "Stack3", "Stack4", "Stack6"};
		// AH goes up onto Base0. 2H, dropped in the top row over column 3, still lands on Base0.
		// 3C has no ace of its suit up, and 5S may not go on 6H, so both are refused.
		move(controller, 0, 0, true);
		assertEquals("AH||2H|6H|5H|5S|3C|", piles(controller, keys));
		move(controller, 1, 3, true);
		move(controller, 6, 0, true);
		move(controller, 4, 2, false);
		assertEquals("AH 2H|||6H|5H|5S|3C|", piles(controller, keys));
		// 5H goes on 6H, one lower in suit, and 5S fills the now empty Stack0.
		move(controller, 3, 2, false);
		move(controller, 4, 0, false);
		assertEquals("AH 2H|5S||6H 5H|||3C|", piles(controller, keys));
		controller.get().onBackPressed();
		controller.get().onBackPressed();
		assertEquals("AH 2H|||6H|5H|5S|3C|", piles(controller, keys));
	}

	@Test
	public void emptyStockTurnsTheWasteOverOnlyWithRedealAndBackTurnsItAgain() {
		// The stock is empty and the waste holds 2C 3C. With AllowRedeal a tap turns the waste
		// back into the stock; without it the tap does nothing.
		for (boolean redeal : new boolean[] {false, true}) {
			Bundle state = position(false, "Bucket", "2C 3C");
			state.putBoolean("AllowRedeal", redeal);
			ActivityController<GameActivity> controller = restoreGame(1, state);
			View view = (View) controller.get().game;
			tap(view, columnX(view, 9), 1);
			assertEquals(redeal ? "2C 3C||" : "|2C 3C|", piles(controller, "Source", "Bucket"));
			controller.get().onBackPressed();
			assertEquals("|2C 3C|", piles(controller, "Source", "Bucket"));
		}
	}

	@Test
	public void allCardsOnTheFoundationsWin() {
		// Eight foundation pairs plus Stack0 make 18 entries. Base i holds suit i % 4 from ace up;
		// Base7 stops at the queen, and KD waits on Stack0, for 104 cards.
		String[] piles = new String[18];
		for (int i = 0; i < 8; i++) {
			piles[2 * i] = "Base" + i;
			// Starts at "" so += never writes "null"; cards() skips the leading empty field.
			piles[2 * i + 1] = "";
			for (char rank : RANKS.substring(0, i == 7 ? 12 : 13).toCharArray()) {
				piles[2 * i + 1] += " " + rank + SUITS.charAt(i % 4);
			}
		}
		piles[16] = "Stack0";
		piles[17] = "KD";
		ActivityController<GameActivity> controller = restoreGame(1, position(false, piles));
		// KD dropped in the top row completes the eighth foundation.
		move(controller, 0, 7, true);
		assertTrue(controller.get().game.isFinished());
		assertEquals(1, getInt("ThievesGamesFinished"));
		// A new deal on the same view is neither won nor holds the old game's moves.
		controller.get().game.start();
		assertFalse(controller.get().game.isFinished());
		// start() cleared the history, so back has nothing to undo.
		controller.get().onBackPressed();
		assertEquals(controller.get().getString(R.string.cannotundo), ShadowToast.getTextOfLatestToast());
	}
}
