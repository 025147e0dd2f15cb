package com.symelin.opencards;

import android.view.View;

/**
 * Closes a dialog when the button is clicked.
 */
final class DismissClickListener implements View.OnClickListener {

	/**
	 * Dialog closed when the button is clicked.
	 */
	private QuestionDialog dialog;
	
	DismissClickListener (QuestionDialog questionDialog) {
		dialog = questionDialog;
	}

	@Override
	public final void onClick (View v) {
		dialog.dismiss();
	}

}
