/*
 * Checks that Deck's bytes, the move-list codec and the point-stack codec each give back what went
 * in, and that takeRange removes only its range. Each test starts Main before building cards, as
 * position in the base class does.
 */
package com.symelin.opencards;

import static org.junit.Assert.assertEquals;

import java.util.Stack;

import org.junit.Test;

public class DeckTest extends AppTestBase {

	@Test
	public void savedCardsAndMovesComeBackAsTheyWere() {
		startMain();
		Deck deck = new Deck();
		deck.addAll(cards("-AH -KS QC 7D TH"));
		Deck loaded = new Deck();
		loaded.load(deck.toBytes());
		assertEquals("-AH -KS QC 7D TH", show(loaded.getCards()));
		// Loading an empty deck's bytes replaces the five loaded cards with none.
		loaded.load(new Deck().toBytes());
		assertEquals(0, loaded.size());

		// The move list keeps rank and suit but not face-down marks, so all five cards come back
		// face up.
		assertEquals("AH KS QC 7D TH", show(GameActivity.decodeMoveList(GameActivity.encodeMoveList(deck.getCards()))));
		Stack moves = new Stack();
		moves.push(new Point(4, 6));
		moves.push(new Point(19, 18));
		// Negative and large coordinates must also survive encodeStack and decodeStack, in push
		// order.
		moves.push(new Point(-1, 127));
		Stack decoded = GameActivity.decodeStack(GameActivity.encodeStack(moves));
		assertEquals(3, decoded.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(((Point) moves.get(i)).posX, ((Point) decoded.get(i)).posX);
			assertEquals(((Point) moves.get(i)).posY, ((Point) decoded.get(i)).posY);
		}
	}

	@Test
	public void takeRangeTakesJustThatRange() {
		startMain();
		Deck deck = new Deck();
		deck.addAll(cards("AH 2H 3H 4H 5H 6H"));
		// The end index is exclusive: (1, 4) takes indexes 1 to 3 and closes up the rest in order.
		assertEquals("2H 3H 4H", show(deck.takeRange(1, 4)));
		assertEquals("AH 5H 6H", show(deck.getCards()));
		assertEquals("5H 6H", show(deck.takeRange(1, 3)));
		assertEquals("AH", show(deck.getCards()));
	}
}
