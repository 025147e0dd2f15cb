/*
 * Plain dialog showing game statistics from the default shared preferences. Its constructor
 * inflates the layout and fills in the counts. It gives the three reset buttons and the close
 * button listeners that read this dialog's package-visible view and editor fields.
 */
package com.symelin.opencards;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

final class StatisticsDialog extends Dialog {

	View view;
	/**
	 * A single editor shared by all three reset listeners, taken from the same preferences the
	 * counts were read from.
	 */
	SharedPreferences.Editor editor;
	
	public StatisticsDialog(Context context) {
		super(context);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefs.edit();
		// Inflated without a parent because the dialog takes it as its whole content view below.
		view = getLayoutInflater().inflate(R.layout.statistics, null);

		Main.setStatisticsText(view, prefs);
		
        Button button = (Button)view.findViewById(R.id.statsclearspider);
        button.setOnClickListener(new ResetSpiderDialogListener(this));
        button = (Button)view.findViewById(R.id.statsclearthieves);
        button.setOnClickListener(new ResetThievesDialogListener(this));
        button = (Button)view.findViewById(R.id.statsclearacesup);
        button.setOnClickListener(new ResetAcesUpDialogListener(this));
        button = (Button)view.findViewById(R.id.statsclose);
        button.setOnClickListener(new DismissDialogListener(this));
        
        setContentView(view);
        setTitle(R.string.statistics);		
	}
	
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
}
