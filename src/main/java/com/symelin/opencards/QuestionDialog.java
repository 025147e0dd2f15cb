/*
 * Yes/no dialog whose title and message are resource ids set before it is shown; onCreateView
 * fills the text from them and wires the yes button to yesListener. The two ids are written to the
 * saved state and read back in onCreate, so a recreated dialog shows the same text.
 */
package com.symelin.opencards;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public final class QuestionDialog extends DialogFragment {
	int titleResId;
	int messageResId;
	/**
	 * The caller supplies this before the view is built; it is attached as-is to the yes button
	 * and is not part of the saved state.
	 */
	View.OnClickListener yesListener;

	final void setMessage(int resId) {
		messageResId = resId;
	}

	final void setTitle(int resId) {
		titleResId = resId;
	}
	
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			titleResId = savedInstanceState.getInt("TitleResId");
			messageResId = savedInstanceState.getInt("MessageResId");
		}
	}

	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("TitleResId", titleResId);
		outState.putInt("MessageResId", messageResId);
	}

	public final View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
	        View view = inflater.inflate(R.layout.question, container, false);
	        TextView messageText = (TextView)view.findViewById(R.id.questiontext);
	        messageText.setText(this.messageResId);	        
	        getDialog().setTitle(this.titleResId);
	        
	        Button button = (Button)view.findViewById(R.id.yesquestionbutton);
	        button.setOnClickListener(this.yesListener);	        
	        button = (Button)view.findViewById(R.id.noquestionbutton);
	        button.setOnClickListener(new DismissClickListener(this));
			
	        return view;
	}	
}
