package com.symelin.opencards;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen for systems below API 11, which have no fragments.
 */
public final class OptionsCompat extends PreferenceActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
