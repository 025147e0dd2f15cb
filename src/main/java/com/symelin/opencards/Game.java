/*
 * What each game view provides: start or restore a deal, save it, undo, help, title and finished
 * state.
 */
package com.symelin.opencards;

import android.os.Bundle;

public interface Game {
	void start();
	void saveState(Bundle state);
	void restoreState(Bundle state);
	/** Un-does the latest move. */
	boolean undo();
	int getHelpResId();
	int getTitleResId();
	boolean isFinished();
}
