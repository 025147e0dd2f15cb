/*
 * Prepares the game's state on a background thread, then builds the screen on the UI thread.
 * doInBackground restores from the Bundle passed as the first argument, or starts a fresh deal
 * when the Bundle is null. onPostExecute fills the layout, adds a bottom-centred banner ad when
 * the ShowAdds preference is set, attaches the game view, dismisses the progress dialog and shows
 * the layout.
 */
package com.symelin.opencards;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

final class GameLoader extends AsyncTask {
	private GameActivity activity;
	GameLoader(GameActivity gameActivity) {
		activity = gameActivity;
	}
	
	private Object loadState(Bundle ...args) {
		Bundle state = args[0];
		if (state == null) {
			activity.game.start();
		} else {
			try {
				activity.game.restoreState(state);
			} catch (Exception ex) {
				activity.game.start();
			}
		}	
		return null;
	}

	@Override
	protected final Object doInBackground(Object ...objects) {
		return loadState((Bundle) objects[0]);
	}

	@Override
	protected final void onPostExecute(Object result) {
		activity.layout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		if (GameActivity.preferences.getBoolean("ShowAdds", false)) {
			RelativeLayout.LayoutParams adLayout =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
			adLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			activity.adView = new AdView(GameActivity.activity, AdSize.BANNER,
					"xxxxxxxxxxxxxxx");
			activity.adView.loadAd(new AdRequest());
			activity.layout.addView(activity.adView, adLayout);
		}
		activity.layout.addView((View)activity.game);
		activity.progressDialog.dismiss();
		activity.setContentView(activity.layout);
	}
}
