/*
 * Zeroes the Aces Up started and completed counts on screen and in stored preferences, using the
 * view and editor that StatisticsFragment sets in onCreateView.
 */
package com.symelin.opencards;

import android.view.View;
import android.widget.TextView;

final class ResetAcesUpFragmentListener implements View.OnClickListener {
	
	private StatisticsFragment fragment;
	
	ResetAcesUpFragmentListener(StatisticsFragment fragment) {
		this.fragment = fragment;
	}
	
	public final void onClick(View v) {
		TextView tv = (TextView)fragment.view.findViewById(R.id.acesupstarted);
		tv.setText("0");
		tv = (TextView)fragment.view.findViewById(R.id.acesupcomplete);
		tv.setText("0");
		fragment.editor.putInt("AcesUpGamesStarted", 0);
		fragment.editor.putInt("AcesUpGamesFinished", 0);
		// Edits are written only on commit, so the stored counts change here.
		fragment.editor.commit();
		
	}
}
