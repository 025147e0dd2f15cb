/*
 * Shows a dialog whose title and text are string resource IDs, with a button that dismisses it;
 * the two IDs are carried through the saved instance state so a recreated fragment shows the same
 * message.
 */
package com.symelin.opencards;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

// Simple text message dialog
public final class MessageDialogFragment extends DialogFragment
{
	private int titleResId, textResId;

	/**
	 * The IDs are set on the fields directly, so only the bundle written in onSaveInstanceState
	 * brings them back after the fragment is recreated.
	 */
	static MessageDialogFragment newInstance (int title, int text)
	{
		MessageDialogFragment returnVal = new MessageDialogFragment();
		returnVal.textResId = text;
		returnVal.titleResId = title;
		return returnVal;
	}
		
	@Override
	public final void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		// On first creation there is no bundle and the IDs from newInstance stay in place.
		if (savedInstanceState != null)
		{
			titleResId = savedInstanceState.getInt ("TitleResId");
			textResId = savedInstanceState.getInt ("TextResId");
		}
	}

	@Override
	public final void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState (outState);
		// These keys must match the ones read in onCreate.
		outState.putInt ("TitleResId", titleResId);
		outState.putInt ("TextResId", textResId);
	}

	@Override
	public final View onCreateView (LayoutInflater inflater, ViewGroup container, 
				Bundle savedInstanceState)
	{
		View v = inflater.inflate (R.layout.dialog, container, false);
		TextView text = ((TextView) v.findViewById (R.id.dialogtext));
		text.setText (textResId);
		getDialog().setTitle (titleResId);
		
		((Button) v.findViewById (R.id.dialogbutton)).setOnClickListener (new DismissFragmentListener (this));
		return v;
	}
}
