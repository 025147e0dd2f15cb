/*
 * Preference screen built from the preferences XML resource, added once the superclass has created
 * the fragment.
 */
package com.symelin.opencards;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public final class PreferencesFragment extends PreferenceFragment {
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
	}	
}
