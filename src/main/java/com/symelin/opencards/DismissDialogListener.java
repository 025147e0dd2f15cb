/*
 * Click listener that dismisses the StatisticsDialog it was built with; that dialog attaches it to
 * its close button.
 */
package com.symelin.opencards;

import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
	
	private StatisticsDialog dialog;
	
	DismissDialogListener(StatisticsDialog dialog) {
		this.dialog = dialog;
	}
	
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
