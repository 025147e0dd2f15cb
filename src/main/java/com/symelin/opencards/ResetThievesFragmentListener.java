/*
 * Zeroes the Thieves started and completed counts on screen and in stored preferences, using the
 * view and editor that StatisticsFragment sets in onCreateView.
 */
package com.symelin.opencards;

import android.view.View;
import android.widget.TextView;

final class ResetThievesFragmentListener implements View.OnClickListener {
	
	private StatisticsFragment fragment;
	
	ResetThievesFragmentListener(StatisticsFragment fragment) {
		this.fragment = fragment;
	}
	
	public final void onClick(View v) {
		TextView tv = (TextView)fragment.view.findViewById(R.id.thievesstarted);
		tv.setText("0");
		tv = (TextView)fragment.view.findViewById(R.id.thievescomplete);
		tv.setText("0");
		fragment.editor.putInt("ThievesGamesStarted", 0);
		fragment.editor.putInt("ThievesGamesFinished", 0);
		// Edits are written only on commit, so the stored counts change here.
		fragment.editor.commit();
		
	}
}
