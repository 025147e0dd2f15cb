/*
 * Hosts one solitaire game chosen by the drawable id passed in the "Game" intent extra, applies
 * the fullscreen, orientation and background settings, and shows a progress dialog while a
 * GameLoader initializes the game from any saved state. Static fields hold the current activity,
 * preferences, animation flag and redraw loop so static code such as showToast can reach them. The
 * menu and back key route to the game for finishing, help and undo, and saving instance state is
 * delegated to the game while it is unfinished. Static helpers pack point stacks and card lists
 * into byte arrays for that saved state.
 */
package com.symelin.opencards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdView;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class GameActivity extends Activity {

	/**
	 * Overwritten by each onCreate, so it refers to the most recently created game screen.
	 */
	public static Activity activity;
	public static SharedPreferences preferences;
	public static boolean animationsEnabled;
	public static RedrawLoop redrawLoop;
	
	// Game data:
	AdView adView;
	RelativeLayout layout;
	Game game;
	ProgressDialog progressDialog;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		// Reset on each creation; onDestroy stops whatever loop is stored here when the screen
		// goes away.
		redrawLoop = null;
		preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		animationsEnabled = preferences.getBoolean("Animations", true);

		Intent intent = getIntent();
		// The extra carries the drawable id of the game picked in Main; 0 or any unknown id falls
		// to the default branch.
		switch (intent.getIntExtra("Game", 0)) {
		case R.drawable.spidergame:
			game = new SpiderGameView(this);
			break;
		case R.drawable.thievesgame:
			game = new FortyThievesView(this);
			break;
		case R.drawable.acesupgame:
			game = new AcesUpView(this);
			break;
		default:
			Log.e("GameActivity", "Invalid game ID selected");
			finish();
			break;
		}

		// Update screen title, fullscreen mode and orientation:
		int resid = game.getTitleResId();
		setTitle(resid);
		// Fullscreen defaults to on and the landscape lock to off when the preferences were never
		// set.
		if (preferences.getBoolean("Fullscreen", true)) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (preferences.getBoolean("Orientation", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Set background (for layout, overriding the window's):
		layout = new RelativeLayout(this);
		// Main.background is the table drawable chosen in Main's settings; null keeps the window's
		// own background.
		if (Main.background != null) {
			getWindow().setBackgroundDrawable(null);
			layout.setBackgroundDrawable(Main.background);
		}

		// Show progress bar:
		progressDialog = ProgressDialog.show(
				this, 
				getResources().getString(resid), 
				getResources().getString(R.string.loading), 
				true, 
				false);

		// Initialize game data
		new GameLoader(this).execute(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.gamemenu, menu);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			menu.getItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		return true;
	} 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.endgame:
			// A finished game closes at once; otherwise the user is asked first, with a fragment
			// dialog from Honeycomb on and an AlertDialog before it.
			if (game.isFinished()) {
				finish();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				QuestionDialog qd = new QuestionDialog();
				qd.yesListener = new FinishGameListener(this);
				qd.setMessage(R.string.reallyexit);
				qd.setTitle(R.string.exitingame);
				ft.addToBackStack(null);
				qd.show(ft, "question");
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Are you sure you want to exit?");
				// Not cancelable, so the dialog is left only through yes, which finishes the
				// activity, or no.
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.answer_yes, new ExitGameListener(this));
				builder.setNegativeButton(R.string.answer_no, new CancelExitListener(this));
				builder.show();
			}
			break;
		case R.id.help:
			Main.showMessageDialog(this, game.getTitleResId(), game.getHelpResId());
			break;
		// The home item is consumed without any action.
		case android.R.id.home:
			break;
		default:
			Log.d("Main", "Unrecognized ID" + item.getItemId());
			return false;
		}

		return true;
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// Setting stopped asks the redraw loop to end; the loop is not waited for here.
		if (redrawLoop != null) {
			redrawLoop.stopped = true;
		}
		// Dismissing here keeps the progress dialog from outliving the activity, whatever point
		// loading reached.
		progressDialog.dismiss();
		super.onDestroy();
	}
	
	/**
	 * Back never leaves the game: while it runs, back asks the game to undo and shows a toast when
	 * nothing can be undone; once finished it does nothing.
	 */
	public void onBackPressed() {
		if (!game.isFinished()) {
			if (!game.undo()) {
				showToast(R.string.cannotundo);
			}
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		// A finished game writes no state, so a recreated screen gets no saved game data from it.
		if (!game.isFinished()) {
			game.saveState(outState);
		}
	}

	/**
	 * Uses the application context of the last created game screen, so onCreate must have run
	 * first.
	 */
	public static void showToast(int resid) {
		Toast.makeText(activity.getApplicationContext(), resid, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Packs a stack of Points as a count byte followed by posX, posY pairs in iteration order,
	 * bottom to top; points (3,4) then (5,6) give [2, 3, 4, 5, 6]. Every value is cast to one
	 * byte, so counts and coordinates round-trip only within -128..127.
	 */
	public static byte[] encodeStack(Stack s) {
		byte[] buffer = new byte[1 + 2 * s.size()];
		buffer[0] = (byte) s.size();
		int i = 1;
		// i advances once in the body and once in the loop update, two slots per point.
		for (Iterator it = s.iterator(); it.hasNext(); i++) {
			Point p = (Point) it.next();
			buffer[i++] = (byte) p.posX;
			buffer[i]   = (byte) p.posY;
		}
		return buffer;
	}

	/**
	 * Reverses encodeStack: pushing the pairs in stored order rebuilds the stack with the same
	 * bottom-to-top order. A zero count yields an empty stack.
	 */
	public static Stack decodeStack(byte[] buffer) {
		Stack s = new Stack();
		int size = buffer[0];
		if (size != 0) {
			s.ensureCapacity(size);
			for (int i = 0; i < size; i++) {
				s.push(new Point(
						buffer[2 * i + 1], 
						buffer[2 * i + 2]));
			}
		}
		return s;
	}

	/**
	 * Same layout as encodeStack, but each pair is the card's suit ordinal then rank ordinal, so
	 * reordering the Suit or Rank enums changes what saved data decodes to.
	 */
	public static byte[] encodeMoveList(List moves) {
		byte[] buffer = new byte[1 + 2 * moves.size()];
		buffer[0] = (byte) moves.size();
		int i = 1;
		for (Iterator itr = moves.iterator(); itr.hasNext(); i++) {
			Card card = (Card) itr.next();
			buffer[i++] = (byte) card.suit.ordinal();
			buffer[i]   = (byte) card.rank.ordinal();
		}
		return buffer;
	}

	/**
	 * Ordinals map back through Suit.values() and Rank.values(). An empty list comes back as a
	 * growable LinkedList, but a non-empty one is a fixed-size Arrays.asList view, on which add
	 * and remove throw.
	 */
	public static List decodeMoveList(byte[] buffer) {
		List moves;
		int size = buffer[0];
		if (size == 0) {
			moves = new LinkedList();
		} else {
			Card[] cards = new Card[size];
			for (int i = 0; i < size; i++) {
				Suit suit = Suit.values()[buffer[2 * i + 1]];
				Rank rank = Rank.values()[buffer[2 * i + 2]];
				cards[i] = new Card(suit, rank);
			}
			moves = Arrays.asList(cards);
		}
		return moves;
	}

}
