package com.symelin.opencards;

import android.content.DialogInterface;

/**
 * Button listener that cancels its dialog.
 */
final class CancelExitListener implements DialogInterface.OnClickListener {
	private GameActivity activity;
	
	CancelExitListener (GameActivity gameActivity) {
		activity = gameActivity;
	}

	/**
	 * Cancels the dialog whose button was clicked.
	 * @param dialog
	 * @param optionChosen index of the button that was clicked.
	 */
	@Override
	public final void onClick (DialogInterface dialog, int optionChosen) {
		// Cancels the dialog the button belongs to; the stored activity is not used.
		dialog.cancel();
	}

}
