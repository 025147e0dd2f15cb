/*
 * Clears the Aces Up statistics in a StatisticsDialog: both counters on screen read 0 and their
 * stored preferences are zeroed through the dialog's editor.
 */
package com.symelin.opencards;

import android.view.View;
import android.widget.TextView;

final class ResetAcesUpDialogListener implements View.OnClickListener {
	
	private StatisticsDialog dialog;
	
	ResetAcesUpDialogListener(StatisticsDialog dialog) {
		this.dialog = dialog;
	}
	
	public final void onClick(View v) {
		TextView tv = (TextView)dialog.view.findViewById(R.id.acesupstarted);
		tv.setText("0");
		tv = (TextView)dialog.view.findViewById(R.id.acesupcomplete);
		tv.setText("0");
		dialog.editor.putInt("AcesUpGamesStarted", 0);
		dialog.editor.putInt("AcesUpGamesFinished", 0);
		// commit writes the edits synchronously; without it the stored counts would stay
		// unchanged.
		dialog.editor.commit();
		
	}
}
