/*
 * Describes one card's flight: its target pile, its progress, and its start point and offset.
 */
package com.symelin.opencards;

final class CardMove {
	public int toPile;
	public float progress;
	public Card card;
	public int startX, startY, deltaX, deltaY;
	private AcesUpView view;
	
	CardMove(AcesUpView aView) {
		view = aView;
	}
}
