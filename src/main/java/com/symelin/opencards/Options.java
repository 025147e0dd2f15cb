package com.symelin.opencards;

import android.app.Activity;
import android.os.Bundle;

/**
 * Settings screen for API 11 and later: shows PreferencesFragment.
 */
public final class Options extends Activity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new PreferencesFragment()).commit();
	}
}
