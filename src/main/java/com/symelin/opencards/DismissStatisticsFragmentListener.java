/*
 * Click listener that dismisses its StatisticsFragment; the fragment attaches it to the close
 * button of the statistics layout.
 */
package com.symelin.opencards;

import android.view.View;

final class DismissStatisticsFragmentListener implements View.OnClickListener {
	
	private StatisticsFragment fragment;
	
	DismissStatisticsFragmentListener(StatisticsFragment fragment) {
		this.fragment = fragment;
	}
	
	public final void onClick(View v) {
		fragment.dismiss();
	}
}
