package com.symelin.opencards;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Gives the device a wallpaper, runs AsyncTasks inline and starts activities as the app does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public abstract class AppTestBase {

	@Before
	public void setUpDevice() throws Exception {
		Bitmap wallpaper = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		wallpaper.eraseColor(0xFF405060);
		WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setBitmap(wallpaper);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void setPreference(String key, Object value) {
		android.content.SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.commit();
	}

	static int getInt(String key) {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt(key, 0);
	}

	static Main startMain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle();
		return main;
	}

	/** Picks the gallery's game at this position, as a tap does, and starts what Main asked for. */
	static ActivityController<GameActivity> pickGame(int position) {
		Main main = startMain();
		main.onItemClick(null, null, position, position);
		return startGame(shadowOf(main).getNextStartedActivity(), null);
	}

	/** Starts the game of this intent, restoring the state when there is one. */
	static ActivityController<GameActivity> startGame(Intent intent, Bundle state) {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent);
		if (state == null) {
			controller.setup();
		} else {
			controller.setup(state);
		}
		idle();
		return controller;
	}

	static Bundle save(ActivityController<GameActivity> controller) {
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		return state;
	}

	/** Starts the gallery's game at this position from a saved state, as a recreated activity does. */
	static ActivityController<GameActivity> restoreGame(int position, Bundle state) {
		Context context = RuntimeEnvironment.getApplication();
		return startGame(new Intent(context, GameActivity.class)
				.putExtra("Game", (Integer) new GameAdapter(context).getItem(position)), state);
	}

	static final String RANKS = "A23456789TJQK";
	static final String SUITS = "HSCD";

	/** Cards written as rank and suit, such as "AS TH"; a leading - marks a card face down. */
	static List<Card> cards(String spec) {
		List<Card> cards = new ArrayList<Card>();
		for (String text : spec.split(" ")) {
			if (!text.isEmpty()) {
				String name = text.replace("-", "");
				Card card = new Card(Suit.values()[SUITS.indexOf(name.charAt(1))],
						Rank.values()[RANKS.indexOf(name.charAt(0))]);
				card.faceUp = !text.startsWith("-");
				cards.add(card);
			}
		}
		return cards;
	}

	static String show(List cards) {
		StringBuilder text = new StringBuilder();
		for (Object object : cards) {
			Card card = (Card) object;
			text.append(text.length() == 0 ? "" : " ").append(card.faceUp ? "" : "-")
					.append(RANKS.charAt(card.rank.ordinal())).append(SUITS.charAt(card.suit.ordinal()));
		}
		return text.toString();
	}

	/** A pile saved as a move list (Forty Thieves, Aces Up) or, for Spider, as a Deck. */
	static String pile(Bundle state, String key) {
		if (key.equals("Dealer") || state.containsKey("AllowEmptyStacks")) {
			Deck deck = new Deck();
			deck.load(state.getByteArray(key));
			return show(deck.getCards());
		}
		return show(GameActivity.decodeMoveList(state.getByteArray(key)));
	}

	/** A saved game with the given piles (key, cards, key, cards...) and every other pile empty. */
	static Bundle position(boolean spider, String... piles) {
		startMain();
		Bundle state = new Bundle();
		for (String key : "Source Bucket Dealer History".split(" ")) {
			state.putByteArray(key, new byte[1]);
		}
		for (int i = 0; i < 10; i++) {
			state.putByteArray("Stack" + i, new byte[1]);
			state.putByteArray("Base" + i, new byte[1]);
		}
		for (int i = 0; i < piles.length; i += 2) {
			Deck deck = new Deck();
			deck.addAll(cards(piles[i + 1]));
			state.putByteArray(piles[i], spider ? deck.toBytes() : GameActivity.encodeMoveList(deck.getCards()));
		}
		return state;
	}

	/** A private field of a view, such as where it draws a pile. */
	static Object get(Object view, String name) {
		try {
			Field field = view.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(view);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static int field(Object view, String name) {
		return (Integer) get(view, name);
	}

	static void touch(View view, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(View view, int x, int y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	static void drag(View view, int fromX, int fromY, int toX, int toY) {
		touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(view, MotionEvent.ACTION_MOVE, toX, toY);
		touch(view, MotionEvent.ACTION_UP, toX, toY);
	}

	/** Every byte array of a saved game, to compare two states. */
	static String describe(Bundle state) {
		StringBuilder text = new StringBuilder();
		for (String key : new java.util.TreeSet<String>(state.keySet())) {
			Object value = state.get(key);
			text.append(key).append('=').append(value instanceof byte[] ? Arrays.toString((byte[]) value) : value).append(';');
		}
		return text.toString();
	}
}
