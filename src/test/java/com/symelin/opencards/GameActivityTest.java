/*
 * Runs each of the three games through GameActivity: picking from the gallery, surviving
 * recreation, undo on back, menu dialogs, the loading dialog and ads. The arrays are indexed by
 * gallery position 0 to 2, Spider, Forty Thieves and Aces Up. makeMove taps the spot where each
 * view starts a move it records.
 */
package com.symelin.opencards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class GameActivityTest extends AppTestBase {

	/**
	 * Parallel arrays: the view class, started-games counter key and title for each gallery
	 * position.
	 */
	static final Class[] VIEWS = {SpiderGameView.class, FortyThievesView.class, AcesUpView.class};
	static final String[] STARTED = {"SpiderGamesStarted", "ThievesGamesStarted", "AcesUpGamesStarted"};
	static final int[] TITLES = {R.string.spider, R.string.fortythieves, R.string.acesup};

	static View gameView(GameActivity activity) {
		return (View) activity.game;
	}

	/**
	 * Looks only at direct children, not deeper descendants.
	 */
	static boolean holdsAd(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof AdView) {
				return true;
			}
		}
		return false;
	}

	/** A move that each game records: Spider's deal, Forty Thieves' draw, Aces Up's deal. */
	static void makeMove(int position, View view) {
		int width = field(view, "cardWidth");
		int height = field(view, "cardHeight");
		if (position == 0) {
			int margin = field(view, "margin");
			// Spider's deal pile: column 9 by margin and card width, on the view's bottom pixel
			// row.
			tap(view, margin + 9 * (margin + width) + width / 2, view.getHeight() - 1);
		} else if (position == 1) {
			// Forty Thieves' stock: column 9 at gap spacing, half a card down.
			tap(view, 9 * (field(view, "gap") + width) + width / 2, height / 2);
		} else {
			tap(view, field(view, "sourceX") + width / 2, height / 2);
		}
	}

	@Test
	public void pickingAGameLoadsIt() {
		for (int position = 0; position < 3; position++) {
			ActivityController<GameActivity> controller = pickGame(position);
			GameActivity activity = controller.get();
			assertTrue(VIEWS[position].isInstance(activity.game));
			assertTrue(activity.layout.indexOfChild(gameView(activity)) >= 0);
			// The game view sits in activity.layout, which is the content view's first child.
			assertEquals(activity.layout, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
			// AsyncTasks run inline from setUpDevice, so loading is already done and the dialog
			// closed.
			assertFalse(activity.progressDialog.isShowing());
			assertEquals(activity.getString(TITLES[position]), activity.getTitle().toString());
			// Each position is picked once in this test, so each counter reads 1.
			assertEquals(1, getInt(STARTED[position]));
			// ShowAdds is off by default, so no AdView is added.
			assertFalse(holdsAd(activity.layout));
			controller.destroy();
		}
	}

	@Test
	public void gameKeepsItsCardsAndHistoryAcrossRecreation() {
		for (int position = 0; position < 3; position++) {
			ActivityController<GameActivity> controller = pickGame(position);
			// Two moves leave something to undo after recreation.
			makeMove(position, gameView(controller.get()));
			makeMove(position, gameView(controller.get()));
			Bundle saved = save(controller);
			ActivityController<GameActivity> recreated = startGame(controller.get().getIntent(), saved);
			// The recreated activity must save exactly the same bytes it was given.
			assertEquals(describe(saved), describe(save(recreated)));
			// For Forty Thieves and Aces Up, one undo on each must give equal states that differ
			// from the saved one, so the history survived recreation.
			if (position > 0) {
				controller.get().onBackPressed();
				recreated.get().onBackPressed();
				assertEquals(describe(save(controller)), describe(save(recreated)));
				assertNotEquals(describe(saved), describe(save(recreated)));
			}
		}
	}

	@Test
	public void endGameAsksAndHelpShowsTheGamesRules() {
		GameActivity activity = pickGame(2).get();
		shadowOf(activity).clickMenuItem(R.id.endgame);
		idle();
		Fragment question = activity.getFragmentManager().findFragmentByTag("question");
		TextView text = (TextView) question.getView().findViewById(R.id.questiontext);
		assertEquals(activity.getString(R.string.reallyexit), text.getText().toString());
		// No closes the question and keeps the activity open.
		question.getView().findViewById(R.id.noquestionbutton).performClick();
		idle();
		assertNull(activity.getFragmentManager().findFragmentByTag("question"));
		assertFalse(activity.isFinishing());

		shadowOf(activity).clickMenuItem(R.id.endgame);
		idle();
		activity.getFragmentManager().findFragmentByTag("question").getView()
				.findViewById(R.id.yesquestionbutton).performClick();
		assertTrue(activity.isFinishing());

		// Position 2 is Aces Up, so help shows its rules.
		shadowOf(activity).clickMenuItem(R.id.help);
		idle();
		Fragment help = activity.getFragmentManager().findFragmentByTag("dialog");
		assertEquals(activity.getString(R.string.acesupshelp),
				((TextView) help.getView().findViewById(R.id.dialogtext)).getText().toString());
	}

	@Test
	public void leavingWhileTheGameLoadsClosesTheProgressDialog() {
		List<Runnable> loading = new ArrayList<Runnable>();
		// Holds the loading task instead of running it, so the game is still loading when the
		// activity leaves.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		ActivityController<GameActivity> controller = pickGame(0);
		assertTrue(controller.get().progressDialog.isShowing());
		// Leaving mid-load must dismiss the progress dialog.
		controller.pause().stop().destroy();
		assertFalse(controller.get().progressDialog.isShowing());
		// The held load then finishes on a destroyed activity; the test fails if this throws.
		loading.get(0).run();
		idle();
	}

	@Test
	public void backUndoesTheLastMoveOrSaysThereIsNothingToUndo() {
		ActivityController<GameActivity> controller = pickGame(1);
		String before = describe(save(controller));
		// At the start nothing can be undone: a toast appears and back does not finish the
		// activity.
		controller.get().onBackPressed();
		assertEquals(controller.get().getString(R.string.cannotundo), ShadowToast.getTextOfLatestToast());
		makeMove(1, gameView(controller.get()));
		assertNotEquals(before, describe(save(controller)));
		// Undoing the stock draw gives back the exact starting bytes.
		controller.get().onBackPressed();
		assertEquals(before, describe(save(controller)));
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void showAddsPutsTheAdViewInThePickerAndTheGame() {
		// With ShowAdds on, an AdView is placed next to Main's gallery and in the game layout
		// beside the game view.
		setPreference("ShowAdds", true);
		Main main = startMain();
		assertTrue(holdsAd((ViewGroup) main.findViewById(R.id.gallery).getParent()));
		GameActivity activity = pickGame(0).get();
		assertTrue(holdsAd(activity.layout));
		assertTrue(activity.layout.indexOfChild(gameView(activity)) >= 0);
		assertFalse(activity.progressDialog.isShowing());
	}
}
