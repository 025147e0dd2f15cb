/*
 * Mutable pair of integer coordinates; the empty constructor leaves both at zero.
 */
package com.symelin.opencards;

public final class Point {

	public int posX;
	public int posY;
	
	public Point(int x, int y) {
		posX = x;
		posY = y;
	}

	public Point() {
	}	
}
