/*
 * Click listener that dismisses the MessageDialogFragment given to its constructor, whichever view
 * was clicked.
 */
package com.symelin.opencards;

import android.view.View;

final class DismissFragmentListener implements View.OnClickListener {
	
	private MessageDialogFragment dialog;
	
	DismissFragmentListener(MessageDialogFragment dialog) {
		this.dialog = dialog;
	}
	
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
