/*
 * Thirteen ranks, Ace low to King; ordinals drive sequencing and saving.
 */
package com.symelin.opencards;

public enum Rank
{
	Ace,
	Two,
	Three,
	Four,
	Five,
	Six,
	Seven,
	Eight,
	Nine,
	Ten,
	Jack,
	Queen,
	King;
}
