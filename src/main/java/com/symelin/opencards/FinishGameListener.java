/*
 * Click handler that finishes the game activity given at construction; GameActivity sets it as the
 * yes action of its exit question dialog.
 */
package com.symelin.opencards;

import android.view.View;

final class FinishGameListener implements View.OnClickListener {

	private GameActivity gameActivity;

	FinishGameListener(GameActivity gameActivity) {
		this.gameActivity = gameActivity;
	}

	public final void onClick(View v) {
		gameActivity.finish();
	}
}
