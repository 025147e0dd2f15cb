/*
 * A playing card that pairs a suit and a rank with a face-up flag, which starts true, and a bitmap
 * fetched from CardBitmaps at construction. CardBitmaps.initialize must therefore run before any
 * card is built.
 */
package com.symelin.opencards;

import android.graphics.Bitmap;

public final class Card {

	public final Suit suit;
	public final Rank rank;
	public boolean faceUp;
	public Bitmap image;

	public static int unscaledWidth = 0;
	public static int unscaledHeight = 0;
	
	Card(Suit suit, Rank rank) {
		this.suit = suit;
		this.rank = rank;
		this.faceUp = true;
		this.image = CardBitmaps.renderCard(suit, rank);
	}

	public final void refreshImage() {
		// call after CardBitmaps.setScale called
		this.image = CardBitmaps.renderCard(this.suit, this.rank);
	}

	@Override
	public final String toString() {
		return rank.toString() + " of " + suit.toString();
	}	
}
