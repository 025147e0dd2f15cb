/*
 * Plays Aces Up as a custom view, with four stacks numbered 0 to 3, a face-down source numbered 4
 * and a discard bucket numbered 5. A tap on the source deals one card onto each stack. A tap on a
 * stack calls autoMove, which either discards the top card or moves it to an empty stack. Every
 * move is pushed onto moveHistory so that undo can reverse it. With animations enabled, a moved
 * card leaves its pile at once but joins its target only when onDraw completes its CardMove, so
 * pile sizes are checked against in-flight moves. onSizeChanged sets the card positions and steps
 * that drawing and touch handling read.
 */
package com.symelin.opencards;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;

public class AcesUpView extends View implements Game {
	private Thread thread;
	/**
	 * Pending card flights. This is null when animations are disabled, and then every move is
	 * instant.
	 */
	private LinkedList animations;
	private int midX;
	private int height;
	private int displayWidth;
	private int cardWidth;
	private int cardHeight;
	/**
	 * Piles 0 to 3. The numbers 4 and 5 stand for source and bucket everywhere a pile index is
	 * used.
	 */
	private Stack[] stacks;
	private Stack source;
	private Stack bucket;
	/**
	 * Holds the flights that finished during one onDraw pass.
	 */
	private Stack doneMoves;
	private boolean useBucket;
	private boolean fillStack;
	/**
	 * Vertical pixel step between the cards of each stack, set by updateOffsets.
	 */
	private int[] stackOffsets;
	private int[] stackX;
	private int maxStep;
	private int bucketX;
	private int sourceX;
	private int pileGap = 10;
	private int margin = 50;
	private boolean finished = false;
	private DecelerateInterpolator interpolator;
	/**
	 * Each entry is a Point(from, to). A posY of 6 or more marks a deal from the source, which
	 * undo decodes.
	 */
	private Stack moveHistory;

	public AcesUpView(Context context) {
		super(context);
		stacks = new Stack[4];
		for (int i = 0; i < 4; i++) {
			stacks[i] = new Stack();
		}
		bucket = new Stack();
		source = new Stack();
		stackOffsets = new int[4];
		stackX = new int[4];
		// The animation list and the redraw thread exist only when animations are enabled. Other
		// methods test animations for null to choose between the two modes.
		if (GameActivity.animationsEnabled) {
			animations = new LinkedList();
			doneMoves = new Stack();
			interpolator = new DecelerateInterpolator(3);
			GameActivity.redrawLoop = new RedrawLoop(this);
			thread = new Thread(GameActivity.redrawLoop);
			thread.start();
		}		
		Activity activity = (Activity)context;
		Display display = activity.getWindowManager().getDefaultDisplay();
		displayWidth = display.getWidth();
		computeLayout();
	}

	private void moveCard(int fromPile, int toPile) {
		// The move is recorded as (from, to) so that undo can send the card back from toPile to
		// fromPile.
		moveHistory.push(new Point(fromPile, toPile));
		Card fromCard; 
		if (fromPile == 4)
			fromCard = (Card)source.pop();
		else
			fromCard = (Card) stacks[fromPile].pop();
		// Without animations the card lands on its target immediately.
		if (animations == null) {		
			if (toPile == 5)
				bucket.push(fromCard);
			else
				stacks[toPile].push(fromCard);
		} else {
			// The redraw loop is switched on by the first flight, and onDraw switches it off once
			// every flight has landed.
			if (animations.isEmpty())
				GameActivity.redrawLoop.setDirty(true);
			CardMove move = new CardMove(this);
			move.card = fromCard;
			move.toPile = toPile;
			move.progress = 0.0f;
			switch (fromPile) {
			case 4:
				move.startX = sourceX;
				move.startY = 0;
				break;
			case 5:
				move.startX = bucketX;
				move.startY = 0;
				break;
			default:
				move.startX = stackX[fromPile];
				move.startY = stackOffsets[fromPile] * stacks[fromPile].size();
			}
			switch (toPile) {
			case 4:
				move.deltaX = sourceX;
				move.deltaY = 0;
				break;
			case 5:
				move.deltaX = bucketX;
				move.deltaY = 0;
				break;
			default:
				// The destination is the slot after the target's current top card, because the
				// moving card is not on that pile yet.
				move.deltaX = stackX[toPile];
				move.deltaY = stackOffsets[toPile] * stacks[toPile].size();
			}
			// Stored as deltas so that onDraw can compute start + progress * delta.
			move.deltaX -= move.startX;
			move.deltaY -= move.startY;
			animations.add(move);
		}
	}

	/**
	 * Lands a finished flight on its target pile. It is called from onDraw and from saveState.
	 */
	private void applyMove(CardMove move) {
		switch (move.toPile) {
		case 4:
			source.push(move.card);
			break;
		case 5:
			bucket.push(move.card);
			break;
		default:
			stacks[move.toPile].push(move.card);
		}
	}

	/**
	 * True when a card is flying onto the pile, which means the pile's size is one short of its
	 * final size.
	 */
	private boolean isPileAnimating(int pile) {
		if (animations == null)
			return false;
		Iterator it = animations.iterator();
		while (it.hasNext()) {
			if (((CardMove)it.next()).toPile == pile)
				return true;
		}
		return false;
	}

	/**
	 * Returns whether the tapped stack's top card moved. A non-ace is discarded when another stack
	 * that has no card flying onto it shows a card of the same suit that is an ace or has a higher
	 * ordinal. With the bucket option, the bucket's top card is compared the same way. Failing
	 * both, any card goes to the first empty stack. Example: a five of hearts is discarded while
	 * another stack shows the ace of hearts.
	 */
	private boolean autoMove(int touchedPile) {
		if (stacks[touchedPile].isEmpty())
			return false;
		if (isPileAnimating(touchedPile)) {
			// We don't support more than one card in flight onto a pile.
			return false;
		}
		Card card = (Card)stacks[touchedPile].peek();
		if (card.rank != Rank.Ace) {
			for  (int i = 0; i < 4; i++) {
				if ((i != touchedPile) && (!stacks[i].isEmpty()
						&& !isPileAnimating(i))) {
					Card topCard = (Card)stacks[i].peek();
					if ((topCard.suit == card.suit) 
							&& ((topCard.rank == Rank.Ace) ||
									(topCard.rank.ordinal() >
									card.rank.ordinal()))) {
						moveCard(touchedPile, 5);
						return true;
					}
				}
			}
			// While flights are pending, the bucket-bound flight with the least progress was
			// launched last, so it counts as the bucket's top card. Otherwise the bucket's own top
			// card is used.
			Card topBucketCard = null;
			if (animations == null) {				
				if (!bucket.isEmpty())
					topBucketCard = (Card)bucket.peek();
			} else {
				float leastProgress = 1.0f;
				Iterator it = animations.iterator();
				CardMove move;
				while (it.hasNext()) {
					move = (CardMove)it.next();
					if (move.toPile == 5 && move.progress < leastProgress) {
						leastProgress = move.progress;	
						topBucketCard = move.card;
					}
				}
				if (topBucketCard == null && !bucket.empty()) {
					topBucketCard = (Card)bucket.peek();
				}
			}
			if (useBucket && topBucketCard != null) {
				if (topBucketCard.suit == card.suit
						&& (topBucketCard.rank == Rank.Ace ||
								topBucketCard.rank.ordinal() >
								card.rank.ordinal())) {
					moveCard(touchedPile, 5);
					return true;
				}
			}
		}
		// Aces, and cards that cannot be discarded, go to the first empty stack that has nothing
		// landing on it.
		for (int i = 0; i < 4; i++) {
			if (stacks[i].isEmpty() && !isPileAnimating(i)) {
				moveCard(touchedPile, i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Scales cards so that six card widths (four stacks, the source and the bucket) fit beside
	 * three gaps and four margins. Example: a width of 700 gives pileGap 10, margin 20, and a
	 * scale of 590 over six unscaled card widths. The scale is capped at 1.
	 */
	private void computeLayout() {
		pileGap = displayWidth / 70;
		margin = pileGap * 2;
		float scale = ((float)displayWidth - (3 * pileGap) -
				margin * 4) / (Card.unscaledWidth * 6);
		if (scale > 1) {
			scale = 1;
		}
		CardBitmaps.setScale(scale);
	}

	/**
	 * Spreads each stack over the height left below one card, but by at most maxStep per card.
	 * Example: height 480, card height 90 and 13 cards give 390 / 13 = 30. With 5 cards the step
	 * of 78 is capped at maxStep, which is 30. Empty stacks keep their previous step.
	 */
	private void updateOffsets() {
		for (int i = 0; i < 4; i++) {			
			int size = stacks[i].size();
			if (size != 0)
				stackOffsets[i] = (height - cardHeight) / size;
			else
				continue;
			if (stackOffsets[i] > maxStep) {
				stackOffsets[i] = maxStep;
			}
		}
	}

	@Override
	public final void start() {
		// One shuffled deck fills the source, then each of the four stacks takes one card from it.
		Deck deck = new Deck(1);
		deck.shuffle();
		source.addAll(deck.getCards());
		useBucket = GameActivity.preferences.getBoolean("AcesUpUseBucket", false);
		fillStack = GameActivity.preferences.getBoolean("AcesUpFillStack", false);
		moveHistory = new Stack();
		for (Stack s : stacks)
			s.push(source.pop());
		int gamesStarted = 
			GameActivity.preferences.getInt("AcesUpGamesStarted", 0);
		gamesStarted++;
		GameActivity.preferences.edit().putInt("AcesUpGamesStarted",
				gamesStarted).commit();
	}

	@Override
	public final void saveState(Bundle state) {
		// Every pending flight is landed first, so the saved piles include the cards that were in
		// the air.
		if (animations != null) {
			Iterator it = animations.iterator();
			CardMove move;
			while (it.hasNext()) {
				move = (CardMove) it.next();
				applyMove(move);
			}
			animations.clear();
		}
		state.putByteArray("Source",
				GameActivity.encodeMoveList(source));
		state.putByteArray("Stack0",
				GameActivity.encodeMoveList(stacks[0]));
		state.putByteArray("Stack1",
				GameActivity.encodeMoveList(stacks[1]));
		state.putByteArray("Stack2",
				GameActivity.encodeMoveList(stacks[2]));
		state.putByteArray("Stack3",
				GameActivity.encodeMoveList(stacks[3]));
		state.putByteArray("Bucket",
				GameActivity.encodeMoveList(bucket));
		state.putByteArray("History",
				GameActivity.encodeStack(moveHistory));
		state.putBoolean("UseBucket", useBucket);
		state.putBoolean("FillStack", fillStack);
	}

	@Override
	public final void restoreState(Bundle state) {
		// Decoded cards are added on top of whatever the piles already hold.
		source.addAll(GameActivity.decodeMoveList(
				state.getByteArray("Source")));
		stacks[0].addAll(GameActivity.decodeMoveList(
				state.getByteArray("Stack0")));
		stacks[1].addAll(GameActivity.decodeMoveList(
				state.getByteArray("Stack1")));
		stacks[2].addAll(GameActivity.decodeMoveList(
				state.getByteArray("Stack2")));
		stacks[3].addAll(GameActivity.decodeMoveList(
				state.getByteArray("Stack3")));
		bucket.addAll(GameActivity.decodeMoveList(
				state.getByteArray("Bucket")));
		moveHistory = GameActivity.decodeStack(
				state.getByteArray("History"));
		useBucket = state.getBoolean("UseBucket", false);
		fillStack = state.getBoolean("FillStack", false);
	}
	
	@Override
	public final boolean undo() {
		// While cards are flying nothing is undone, yet true is returned.
		if ((animations != null) && (animations.isEmpty() == false))
			return true;
		if (moveHistory.empty())
			return false;
		Point pointMove = (Point)moveHistory.pop();
		// A posY below 6 is a single move. The card returns from pile posY (5 is the bucket) to
		// pile posX (4 is the source).
		if (pointMove.posY < 6) {
			Card fromCard;
			if (pointMove.posY == 5)
				fromCard = (Card)bucket.pop();
			else
				fromCard = (Card) stacks[pointMove.posY].pop();
			if (pointMove.posX == 4)
				source.push(fromCard);
			else
				stacks[pointMove.posX].push(fromCard);
		}
		else if (pointMove.posY == 6) {
			// A full deal. Stack 3 gives its card back first, so stack 0's card ends up on top of
			// the source, as it was before the deal.
			assert(pointMove.posX == 4);
			source.push(stacks[3].pop());
			source.push(stacks[2].pop());
			source.push(stacks[1].pop());
			source.push(stacks[0].pop());
		}
		else {
			// A partial deal of num = posY - 6 cards went to stacks 0 to num-1, and they return
			// last stack first. Example: posY 8 takes stacks[1] and then stacks[0].
			int num = pointMove.posY-6;
			for (int i = 0; i < num; i++)
				source.push(stacks[num-1-i].pop());
		}
		updateOffsets();
		invalidate();
		return true;
	}

	@Override
	public final int getHelpResId() {
		return R.string.acesupshelp;
	}

	@Override
	public final int getTitleResId() {
		return R.string.acesup;
	}

	@Override
	public final boolean isFinished() {
		return finished;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Each stack's cards step down by that stack's offset. An empty pile shows a border
		// instead.
		int i = 0;
		for (Stack stack : stacks) {
			if (stack.isEmpty()) {				
				canvas.drawBitmap(CardBitmaps.cardBorder,
						stackX[i], 0, null);
			} else {
				int top = 0;
				for (Card card: (Iterable<Card>) stack) {
					canvas.drawBitmap(card.image, stackX[i], top,
							null);
					top += stackOffsets[i];
				}
			}
			i++;
		}
		if (bucket.isEmpty())
			canvas.drawBitmap(CardBitmaps.cardBorder, bucketX, 0,
					null);
		else
			canvas.drawBitmap(((Card)bucket.peek()).image,
					bucketX, 0, null);
		if (source.isEmpty())
			canvas.drawBitmap(CardBitmaps.cardBorder,
					sourceX, 0, null);
		else
			canvas.drawBitmap(CardBitmaps.backCard, sourceX, 0, null);
		if (animations != null) {
			CardMove move;
			Iterator it = animations.iterator();
			int x, y;
			while (it.hasNext()) {
				move = (CardMove) it.next();
				// DecelerateInterpolator(3) eases the linear progress, so a flight slows as it
				// nears its target.
				float progress = interpolator.getInterpolation(move.progress);
				x = move.startX + (int)(progress * move.deltaX);
				y = move.startY + (int)(progress * move.deltaY);
				canvas.drawBitmap(move.card.image, x, y, null);
				// Each frame advances a flight by 0.05, so a flight lasts 20 frames.
				move.progress += 0.05f;
				if (move.progress >= 1.0f) {
					doneMoves.push(move);
				}
			}
			// Finished flights are removed and landed after the loop, because removing items
			// during the iteration would break the iterator.
			it = doneMoves.iterator();
			while (it.hasNext()) {
				move = (CardMove) it.next();
				animations.remove(move);
				applyMove(move);
			}
			if (animations.isEmpty())
				GameActivity.redrawLoop.setDirty(false);
			doneMoves.clear();
		}
	}

	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		if (newWidth != oldWidth || newHeight != oldHeight) {
			displayWidth = newWidth;
			height = newHeight;
			computeLayout();
			cardWidth = CardBitmaps.backCard.getWidth();
			cardHeight = CardBitmaps.backCard.getHeight();
			midX = (displayWidth >> 1);

			// The stacks sit symmetrically about midX, pileGap apart. The source sits margin to
			// the left of stack 0 and the bucket margin to the right of stack 3. Example: width
			// 700, pileGap 10 and card width 80 give stacks at 175, 265, 355 and 445, the source
			// at 75 and the bucket at 545.
			stackX[1] = midX - (pileGap >> 1) - cardWidth;
			stackX[2] = midX + (pileGap >> 1);

			stackX[0] = stackX[1] - pileGap - cardWidth;
			stackX[3] = stackX[2] + pileGap + cardWidth;

			sourceX = stackX[0] - margin - cardWidth;
			bucketX = stackX[3] + cardWidth + margin;

			maxStep = cardHeight / 3;

			// After the scale changes, every card image is refreshed, including the images of
			// cards in flight.
			for (Card card : (Stack<Card>)source) {
				card.refreshImage();
			}

			for  (Stack s : stacks) {				
				for (Card card : (Iterable<Card>)s)
					card.refreshImage();
			}
			for (Card card : (Stack<Card>)bucket)
				card.refreshImage();
			if (animations != null)
				for (Object move : animations)
					((CardMove) move).card.refreshImage();

			updateOffsets();		
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Once the game is finished, touches are consumed and ignored.
		if (finished)
			return true;
		int touchedPile = -1;
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		switch (event.getAction()) {
		// Only the lift of a finger acts. Down and move events are consumed without effect.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			return true;
		case MotionEvent.ACTION_UP:
			// The left half holds the source and stacks 0 and 1. The right half holds stacks 2 and
			// 3.
			if (x < midX) {
				boolean cancel = true;
				if (x < sourceX + cardWidth) {
					if (!source.isEmpty() && y <= cardHeight) {
						if (x > sourceX) {
							boolean[] piles = new boolean[4];
							for (int i = 0; i < 4; i++)
								piles[i] = isPileAnimating(i);
							boolean foundFree = false;
							// With the fill option, a source tap moves one card to the first free
							// stack instead of dealing a row.
							if (fillStack) {
								for (int i = 0; i < 4; i++) {
									if (stacks[i].empty() && !piles[i]) {
										moveCard(4, i);
										foundFree = true;
										break;
									}
								}
							}
							if (!foundFree) {
								// A deal is recorded as Point(4, 6) when four or more cards
								// remain, or as Point(4, n + 6) when n < 4 remain. Example: with 2
								// left the entry is Point(4, 8), which matches undo's decoding.
								if (source.size() >= 4) {
									moveHistory.push(new Point(4, 6));
								} else {
									moveHistory.push(new Point(4, source.size()+6));
								}
								if (animations != null &&
										animations.size() == 0)
									GameActivity.redrawLoop.setDirty(true);
								int i = 0;
								for (Stack stack : stacks) {
									if (source.empty()) {
										break;
									}
									Card nextSource = (Card)source.pop();
									if (animations == null) {
										stack.push(nextSource);
									}
									else {
										CardMove move = new CardMove(this);
										move.toPile = i;
										move.startX = sourceX;
										move.startY = 0;
										move.deltaX = stackX[i] - sourceX;
										// The target is the slot after the stack's cards, one step
										// lower if a card is already flying onto that stack.
										move.deltaY = stackOffsets[i]
										                           * stacks[i].size();
										if (piles[i])
											move.deltaY += stackOffsets[i];
										move.card = nextSource;
										animations.add(move);
										i++;
									}
								}
							}
							cancel = false;
							updateOffsets();
						}
					}
				} else {
					// Stack 0 needs x inside its card. Anything else left of midX and beyond
					// stackX[1] counts as stack 1.
					if (x > stackX[0] && x < stackX[0] + cardWidth) {						
						touchedPile = 0;
						if (autoMove(touchedPile))
							cancel = false;
					} else if (x > stackX[1]) {
						touchedPile = 1;
						cancel = !autoMove(touchedPile);
					}
				}
				// A tap that missed or made no move stops here. A tap that moved a card falls
				// through into default.
				if (cancel)
					return true;
			} else {
				// Anything right of midX up to the right edge of stack 2 counts as stack 2.
				if (x < stackX[2] + cardWidth) {
					touchedPile = 2;
					if (!autoMove(touchedPile))
						return true;
				} else if (x >= stackX[3] && x < stackX[3] + cardWidth) {
					touchedPile = 3;
					if (!autoMove(touchedPile))
						return true;
				} else
					return true;
			}
		// Reached by fall-through after a successful tap, and directly for any other action.
		default:
			updateOffsets(); 
			// Cards still flying to the bucket count as in it, so animations don't hide the win.
			int toBucket = 0;
			if (animations != null)
				for (Object move : animations)
					if (((CardMove) move).toPile == 5)
						toBucket++;
			if (bucket.size() + toBucket == 48) { // All cards except the four aces are in the bucket
				finished = true;
				// Counts the finished game and shows the finish dialog. Because finished now
				// blocks further touches, this happens once.
				int gamesFinished = 
					GameActivity.preferences.getInt("AcesUpGamesFinished", 0);
				gamesFinished++;
				GameActivity.preferences.edit().putInt("AcesUpGamesFinished",
						gamesFinished).commit();
				Main.showMessageDialog(GameActivity.activity, R.string.finishedgame, R.string.game_finish_text);
			}
			invalidate();
		}
		return true;
	}
}
