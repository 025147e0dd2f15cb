/*
 * Shows the game picker: a gallery of games over the chosen table background, with the selected
 * game's name shown and a tap starting GameActivity with that game's id. Creation also loads the
 * card back image and records the unscaled card size, applies fullscreen and orientation
 * preferences, shows help on first launch and optionally adds an ad banner. The static background
 * is also read by GameActivity. Changing the Background or ShowAdds preference marks a restart,
 * carried out the next time the activity resumes so a fresh onCreate applies the new setting.
 */
package com.symelin.opencards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Main activity. Creates a menu with the card games for the user to choose.
 */

public class Main extends Activity implements AdapterView.OnItemClickListener,
			AdapterView.OnItemSelectedListener, SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Default display of the window manager, set again on every onCreate.
	 */
	public static Display display;
	/**
	 * Null means the window's default background is kept. Only recognized preference names
	 * reassign it, so an unknown name keeps the value from the previous onCreate.
	 */
	public static BitmapDrawable background;
	private GameAdapter gameAdapter;
    private TextView gameNameView;
    private View selectorView;
    private AdView adView = null;
    
	/**
	 * Set by the preference listener and acted on in onResume.
	 */
	private boolean restartPending = false;

	/**
	 * From Honeycomb on, a MessageDialogFragment is added to the back stack so back dismisses it;
	 * older versions build an AlertDialog whose OK button cancels it.
	 */
	public static void showMessageDialog(Activity activity, int titleResId, int messageResId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
			DialogFragment hf = MessageDialogFragment.newInstance(titleResId, messageResId);
			ft.addToBackStack(null);
			hf.show(ft, "dialog");
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(titleResId);
			builder.setMessage(messageResId);
			builder.setPositiveButton("OK", new CancelClickListener());
			builder.show();
		}
	}

	// Fills the statistics view with the started/finished counters of each game
	static void setStatisticsText(View view, SharedPreferences preferences) {
		((TextView) view.findViewById(R.id.spiderstarted)).setText("" + preferences.getInt("SpiderGamesStarted", 0));
		((TextView) view.findViewById(R.id.spidercomplete)).setText("" + preferences.getInt("SpiderGamesFinished", 0));
		((TextView) view.findViewById(R.id.thievesstarted)).setText("" + preferences.getInt("ThievesGamesStarted", 0));
		((TextView) view.findViewById(R.id.thievescomplete)).setText("" + preferences.getInt("ThievesGamesFinished", 0));
		((TextView) view.findViewById(R.id.acesupstarted)).setText("" + preferences.getInt("AcesUpGamesStarted", 0));
		((TextView) view.findViewById(R.id.acesupcomplete)).setText("" + preferences.getInt("AcesUpGamesFinished", 0));
	}
	
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Card back bitmap loads on each creation, but the unscaled size is captured at scale 1.0
		// only while Card.unscaledWidth is still 0.
		display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		
		CardBitmaps.initialize(getResources());
		CardBitmaps.loadBackImage(R.drawable.cardback);
		if (Card.unscaledWidth == 0) {
			// Need to set scaling. Save sizes.
			CardBitmaps.setScale(1.0f);
			Card.unscaledWidth = CardBitmaps.backCard.getWidth();
			Card.unscaledHeight = CardBitmaps.backCard.getHeight();
		}

		if (preferences.getBoolean("Fullscreen", true)) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Window features must be requested before setContentView at the end of this method, or
		// Android throws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		}
		if (preferences.getBoolean("Orientation", false)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Registered so later Background and ShowAdds changes mark a restart while this activity
		// exists.
		preferences.registerOnSharedPreferenceChangeListener(this);

		// Help user choosing a game:
		selectorView = getLayoutInflater().inflate(R.layout.selector, null);
		
		// Set table background (for the Layout, which overrides the Window):
		String backgroundName = preferences.getString("Background", "System wallpaper");
		// System wallpaper is the default when nothing is stored; the bundled table images tile,
		// while the wallpaper is centered.
		if ("System wallpaper".equals(backgroundName)) {
			background = (BitmapDrawable) WallpaperManager.getInstance(this).getDrawable();
			background.setGravity(Gravity.CENTER);
		} else if ("Default background".equals(backgroundName)) {
			background = null;
		} else if ("Blue table".equals(backgroundName)) {
			background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.blue));
			background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		} else if ("Green table".equals(backgroundName)) {
			background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.green));
			background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		} else if ("Wood".equals(backgroundName)) {
			background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.wood));
			background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
		// The drawable goes on the selector view and the window background is cleared, so only the
		// chosen table is drawn.
		if (background != null) {
			getWindow().setBackgroundDrawable(null);
			selectorView.setBackgroundDrawable(background);
		}
		
		Gallery gallery = (Gallery) selectorView.findViewById(R.id.gallery);
		gameNameView = (TextView) selectorView.findViewById(R.id.gamename);

	    gameAdapter = new GameAdapter(this);
        gallery.setAdapter(gameAdapter);
        gallery.setOnItemClickListener(this);
        gallery.setOnItemSelectedListener(this);
				
		// The flag is cleared before the dialog appears, so help is shown automatically only on
		// the first launch even if the user leaves at once.
		boolean firstLaunch = preferences.getBoolean("FirstLaunch", true);
		preferences.edit().putBoolean("FirstLaunch", false).commit();
		if (firstLaunch) {
			showMessageDialog(this, R.string.mainhelptitle, R.string.mainhelp);
		}

		// Ads stay off unless the preference is set; the banner is appended to the selector, whose
		// root must be a LinearLayout for the cast below.
		if (preferences.getBoolean("ShowAdds", false)) {
			// Create the adView
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

			// Initiate a generic request to load it with an ad
			adView.loadAd(new AdRequest());

			// Add the AdView to the view hierarchy.
			LinearLayout layout = (LinearLayout) selectorView;
			layout.addView(adView);
		}
		
		// Content is set last, after the background, gallery listeners and optional banner are in
		// place.
		setContentView(selectorView);
	}
	
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * The adapter item is the game's drawable id, which GameActivity matches against spidergame,
	 * thievesgame and acesupgame.
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// position is the used to identify which game to start
        int gameId = (Integer) gameAdapter.getItem(position);

		// Start game activity:
        Intent gameIntent = new Intent(getBaseContext(), GameActivity.class);
		gameIntent.putExtra("Game", gameId);
        startActivity(gameIntent);
    }

	/**
	 * Positions 0, 1 and 2 must follow the adapter's game order; any other position shows a
	 * placeholder and logs an error.
	 */
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		switch (position) {
		case 0:
			gameNameView.setText(R.string.spider);
			break;
		case 1:
			gameNameView.setText(R.string.fortythieves);
			break;
		case 2:
			gameNameView.setText(R.string.acesup);
			break;
		default:
			gameNameView.setText("(unknown game)");
			Log.e("OpenCards", "No matching string for game in position " + position);
		}
	}

	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Relaunching with the same intent runs onCreate again, which rereads the background and
		// ad preferences; the pending flag ends with the finished instance.
		if (restartPending) {
			// Need to restart activity:)
  		    final Intent intent = getIntent();
  		    finish();
  		    startActivity(intent);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		// From Honeycomb on, the first three items go to the action bar when there is room.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			menu.getItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			menu.getItem(2).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays false for home and unknown ids, so those are reported as unhandled.
		boolean answer = false;
		switch (item.getItemId()) {
		case R.id.options:
			final Intent optionsIntent;
			// Picks Options or OptionsCompat by platform version.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				optionsIntent = new Intent(getBaseContext(), Options.class);
			} else {
				optionsIntent = new Intent(getBaseContext(), OptionsCompat.class);
			}
			startActivity(optionsIntent);
			answer = true;
			break;
		case R.id.stats:
			// Statistics follow the same split: a fragment on the back stack from Honeycomb on, a
			// plain dialog before.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				StatisticsFragment sd = new StatisticsFragment();
				ft.addToBackStack(null);
				sd.show(ft, "dialog");
			} else {
				StatisticsDialog sd = new StatisticsDialog(this);
				sd.show();
			}
			answer = true;
			break;
		case R.id.help:
			showMessageDialog(this, R.string.mainhelptitle, R.string.mainhelp);
			answer = true;
			break;
		case android.R.id.home:
			break;
		default:
			Log.d("Main", "Unrecognized ID" + item.getItemId());
		}
		return answer;
	}

	/**
	 * Only these two keys mark a restart; other keys are not acted on here.
	 */
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if ("Background".equals(key) || "ShowAdds".equals(key)) {
			restartPending = true;
		}
	}

}
