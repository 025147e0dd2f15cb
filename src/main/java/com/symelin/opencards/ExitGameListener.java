/*
 * Dialog button handler that closes the game activity it was built with, so confirming in the
 * older-style exit dialog ends the current game.
 */
package com.symelin.opencards;

import android.content.DialogInterface;

final class ExitGameListener implements DialogInterface.OnClickListener {

	private GameActivity gameActivity;

	ExitGameListener(GameActivity gameActivity) {
		this.gameActivity = gameActivity;
	}

	public final void onClick(DialogInterface dialog, int id) {
		gameActivity.finish();
	}

}
