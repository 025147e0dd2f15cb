/*
 * Four suits; their ordinals are the suit bytes that Deck saves.
 */
package com.symelin.opencards;

public enum Suit
{
	Hearts,
	Spades,
	Clubs,
	Diamonds;
}
