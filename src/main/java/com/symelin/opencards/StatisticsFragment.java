/*
 * Dialog-fragment form of the statistics screen: onCreateView inflates the layout, reads the
 * counts from the default shared preferences, and wires the reset and close buttons. The reset
 * listeners read the view and editor fields, so those hold values only after onCreateView has run.
 */
package com.symelin.opencards;

import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public final class StatisticsFragment extends DialogFragment {
	SharedPreferences.Editor editor;
	View view;
	
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public final View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.statistics, container, false);
	        
	        getDialog().setTitle(R.string.statistics);
	        
	        // Preferences come from the activity's base context, so the fragment must be attached
	        // here; the editor is kept for the reset listeners.
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getBaseContext());
	        editor = prefs.edit();
	        Main.setStatisticsText(view, prefs);
	        
	        Button button = (Button)view.findViewById(R.id.statsclearspider);
	        button.setOnClickListener(new ResetSpiderFragmentListener(this));
	        button = (Button)view.findViewById(R.id.statsclearthieves);
	        button.setOnClickListener(new ResetThievesFragmentListener(this));
	        button = (Button)view.findViewById(R.id.statsclearacesup);
	        button.setOnClickListener(new ResetAcesUpFragmentListener(this));
	        button = (Button)view.findViewById(R.id.statsclose);
			button.setOnClickListener(new DismissStatisticsFragmentListener(this));
			
	        return view;
	}
	
}
