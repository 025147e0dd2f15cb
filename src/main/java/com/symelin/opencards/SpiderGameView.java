/*
 * Runs a game of Spider solitaire as an Android view: ten tableau columns and a dealer pile, each
 * a Deck, plus a per-suit count of finished runs. A touch-down on a column finds the touched card
 * and, if the cards from it to the bottom form one run, snapshots the state and lifts them into
 * draggedCards. Moves only track the finger, and touch-up drops the run on a new column or puts it
 * back. Tapping the pack area at the bottom deals a card onto every column. writeState and
 * readState turn the board into a Bundle, which serves save/restore and the undo stack.
 * onSizeChanged sets all card and spacing sizes, so drawing and hit-testing give sensible
 * positions only after it has run.
 */
package com.symelin.opencards;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Card layout is horizontal slots of margin plus cardWidth, and vertical per-column spacings where
 * a face-down card takes half the space of a face-up one; onDraw, updateStackSpacings and the
 * touch hit-test all rely on that same rule.
 */
final class SpiderGameView extends View implements Game {
    /**
     * Upper limit for the gap between face-up cards in a column, and also the height of the bottom
     * strip that holds finished runs and undealt packs.
     */
    private int stackSpacing = 50;
    private int foundationSpacing = 50;
    private int margin = 10;
    private int viewWidth;
    private int viewHeight;
    private int cardWidth;
    private int cardHeight;
    private boolean allowEmptyStacks;
    private Deck dealer;
    private Deck[] stacks;
    /**
     * Current face-up card gap for each column, shrunk by updateStackSpacings so a long column
     * still fits the view height.
     */
    private int[] stackSpacings;
    /**
     * State written when a drag starts, pushed onto undoStack only if the drop is accepted.
     */
    private Bundle moveSnapshot;
    private int selectedColumn;
    /**
     * Touch position inside the grabbed card, set by columnAt and the hit-test so the dragged run
     * keeps its place under the finger.
     */
    private int grabOffsetX;
    private int grabOffsetY;
    /**
     * Cards lifted from selectedColumn during a drag, or null when nothing is being dragged.
     */
    private ArrayList draggedCards;
    private int touchX;
    private int touchY;
    /**
     * Number of finished Ace-to-King runs per suit, indexed by Suit ordinal.
     */
    private int[] completedSuits;
    private boolean gameOver;
    /**
     * Holds Bundles from writeState, one per accepted move or deal.
     */
    private Stack undoStack;
    private Bitmap[] suitBitmaps;
    private Matrix scaleMatrix;

    public SpiderGameView(Context context) {
        super(context);
        setFocusable(true);
        dealer = new Deck();
        stacks = new Deck[10];
        for (int i = 0; i < 10; i++) {
            stacks[i] = new Deck();
        }
        stackSpacings = new int[10];
        draggedCards = null;
        completedSuits = new int[4];
        gameOver = false;
        undoStack = new Stack();
        suitBitmaps = new Bitmap[Suit.values().length];
        scaleMatrix = new Matrix();
        viewWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        // Makes ten cards plus eleven margins fill the display width. onSizeChanged redoes this
        // with the view's real size.
        CardBitmaps.setScale(((float) viewWidth - (margin * 11)) / (10 * Card.unscaledWidth));
    }

    /**
     * Walks right one slot of margin plus cardWidth at a time and leaves grabOffsetX as the
     * position inside the slot. Example with margin 10 and cardWidth 100: x = 235 gives 225, then
     * 115, then 5, so the result is column 2 with grabOffsetX 5. A point in the gap between cards
     * returns -1.
     */
    private int columnAt(int x) {
        int col = 0;
        grabOffsetX = x - margin;
        while (grabOffsetX > margin + cardWidth) {
            col++;
            grabOffsetX -= margin + cardWidth;
        }
        if ((grabOffsetX >= 0) && (grabOffsetX < cardWidth)) {
            return col;
        }
        return -1;
    }

    /**
     * True when every card from cardIndex down to the next-to-last is face up, is not an Ace, and
     * sits on a card of the same suit whose rank ordinal is exactly one lower. The last card
     * itself is not tested, so picking the last card is always allowed.
     */
    private boolean canMoveSequence(int column, int cardIndex) {
        Card bottom;
        Card top;
        for (int i = cardIndex; i != stacks[column].size() - 1; i++) {
            bottom = stacks[column].cardAt(i);
            if (bottom.faceUp && (bottom.rank != Rank.Ace)) {
                top = stacks[column].cardAt(i + 1);
                if ((bottom.suit != top.suit) || (bottom.rank.ordinal() != (top.rank.ordinal() + 1))) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes a finished run from the end of a column. The last card must be an Ace, and each of
     * the 12 cards above it must be face up, of the same suit and one rank ordinal higher. Example
     * with 20 cards: limit is 6, so indexes 18 down to 7 are checked, and takeRange(7, 20) removes
     * 13 cards.
     */
    private void collectCompletedRun(int column) {
        if (stacks[column].size() >= 13) {
            Card lastCard = stacks[column].peekLast();
            Suit lastSuit = lastCard.suit;
            int startCursor = lastCard.rank.ordinal();
            if (startCursor == Rank.Ace.ordinal()) {
                // Check if the previous 12 cards are in sequence
                int limit = stacks[column].size() - 14;
                for (int i = stacks[column].size() - 2; i != limit; i--) {
                    Card card = stacks[column].cardAt(i);
                    if (card.faceUp && (card.suit == lastSuit) && (card.rank.ordinal() == (startCursor + 1))) {
                        startCursor++;
                    } else {
                        return;
                    }
                }
                // Sequence is complete from Ace through King
                stacks[column].takeRange(stacks[column].size() - 13, stacks[column].size());
                completedSuits[lastSuit.ordinal()]++;
                // The card left on top after the run is removed is turned face up. A win is only
                // checked when the column has become empty.
                Card next = stacks[column].peekLast();
                if (next != null) {
                    next.faceUp = true;
                } else {
                    int total = 0;
                    for (int t : completedSuits) {
                        total += t;
                    }
                    // Eight runs of 13 use up the whole 104-card deck built in start, so all cards
                    // are cleared.
                    if (total == 8) {
                        int gamesFinished = GameActivity.preferences.getInt("SpiderGamesFinished", 0);
                        gamesFinished++;
                        GameActivity.preferences.edit().putInt("SpiderGamesFinished", gamesFinished).commit();
                        gameOver = true;
                        Main.showMessageDialog(GameActivity.activity, R.string.finishedgame, R.string.game_finish_text);
                    }
                }
            }
        }
    }

    /**
     * Only the cards and run counts are written. allowEmptyStacks is kept apart by saveState, so
     * undo never changes it.
     */
    private void writeState(Bundle state) {
        state.putByteArray("Dealer", dealer.toBytes());
        state.putByteArray("Stack0", stacks[0].toBytes());
        state.putByteArray("Stack1", stacks[1].toBytes());
        state.putByteArray("Stack2", stacks[2].toBytes());
        state.putByteArray("Stack3", stacks[3].toBytes());
        state.putByteArray("Stack4", stacks[4].toBytes());
        state.putByteArray("Stack5", stacks[5].toBytes());
        state.putByteArray("Stack6", stacks[6].toBytes());
        state.putByteArray("Stack7", stacks[7].toBytes());
        state.putByteArray("Stack8", stacks[8].toBytes());
        state.putByteArray("Stack9", stacks[9].toBytes());
        state.putInt("Complete0", completedSuits[0]);
        state.putInt("Complete1", completedSuits[1]);
        state.putInt("Complete2", completedSuits[2]);
        state.putInt("Complete3", completedSuits[3]);
    }

    private void readState(Bundle state) {
        dealer.load(state.getByteArray("Dealer"));
        stacks[0].load(state.getByteArray("Stack0"));
        stacks[1].load(state.getByteArray("Stack1"));
        stacks[2].load(state.getByteArray("Stack2"));
        stacks[3].load(state.getByteArray("Stack3"));
        stacks[4].load(state.getByteArray("Stack4"));
        stacks[5].load(state.getByteArray("Stack5"));
        stacks[6].load(state.getByteArray("Stack6"));
        stacks[7].load(state.getByteArray("Stack7"));
        stacks[8].load(state.getByteArray("Stack8"));
        stacks[9].load(state.getByteArray("Stack9"));
        completedSuits[0] = state.getInt("Complete0");
        completedSuits[1] = state.getInt("Complete1");
        completedSuits[2] = state.getInt("Complete2");
        completedSuits[3] = state.getInt("Complete3");
        // A restored layout may differ in card counts, so spacings are recomputed before
        // redrawing.
        updateStackSpacings();
        invalidate();
    }

    /**
     * Counts only the leading face-down cards and weighs them at half, then divides the free
     * height by the result and caps it at stackSpacing. Example: viewHeight 800, cardHeight 150,
     * 10 cards with 4 face down gives weight 8, so 650 / 8 = 81, capped to 50. Empty columns keep
     * their old value, and a non-empty column always has a weight of at least 1.
     */
    private void updateStackSpacings() {
        for (int i = 0; i < 10; i++) {
            int cardCount = stacks[i].size();
            if (cardCount != 0) {
                int faceDownCount = 0;
                for (int j = 0; j < cardCount; j++) {
                    if (!stacks[i].cardAt(j).faceUp) {
                        faceDownCount++;
                    } else {
                        break;
                    }
                }
                int weightCount = cardCount - (faceDownCount >> 1);
                stackSpacings[i] = (viewHeight - cardHeight) / weightCount;
                if (stackSpacings[i] > stackSpacing) {
                    stackSpacings[i] = stackSpacing;
                }
            }
        }
    }

    /**
     * Deals one card onto each of the ten columns, checking each column for a finished run right
     * after its card lands. The pile starts at 50 cards after the opening deal, so each deal takes
     * a full ten.
     */
    private void dealToColumns() {
        if (!dealer.isEmpty()) {
            int i = 0;
            for (Deck column : stacks) {
                column.appendCard(dealer.draw());
                collectCompletedRun(i);
                i++;
            }
            updateStackSpacings();
        }
    }

    @Override
    public final void start() {
        // When this is set, the hidden cards of the opening deal are placed face up.
        boolean flipCards = GameActivity.preferences.getBoolean("SpiderRevealStacks", false);
        allowEmptyStacks = GameActivity.preferences.getBoolean("SpiderAllowEmptyStacks", false);
        String suitPref = GameActivity.preferences.getString("SpiderSuitCount", "Spades");
        // Every option below adds 8 copies of each rank, giving 104 cards in 8 runs' worth.
        dealer.reserve(8 * Rank.values().length);
        if ("Spades and Hearts".equals(suitPref)) {
            for (int i = 0; i < 4; i++) {
                for (Rank rank : Rank.values()) {
                    dealer.addCard(new Card(Suit.Spades, rank));
                    dealer.addCard(new Card(Suit.Hearts, rank));
                }
            }
        } else if ("All Suits".equals(suitPref)) {
            for (int i = 0; i < 2; i++) {
                for (Rank rank : Rank.values()) {
                    dealer.addCard(new Card(Suit.Spades, rank));
                    dealer.addCard(new Card(Suit.Hearts, rank));
                    dealer.addCard(new Card(Suit.Diamonds, rank));
                    dealer.addCard(new Card(Suit.Clubs, rank));
                }
            }
        } else {
            // Any unrecognised value falls back to the one-suit deck after logging.
            if (!("Spades".equals(suitPref))) {
                Log.e("SpiderGame", "Unknown card value used in preferences");
            }
            for (int i = 0; i < 8; i++) {
                for (Rank rank : Rank.values()) {
                    dealer.addCard(new Card(Suit.Spades, rank));
                }
            }
        }
        dealer.shuffle();

        // Five cards to the first four stacks, four to the others, then one face-up card on each
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 4; j++) {
                Card card = dealer.draw();
                card.faceUp = flipCards;
                stacks[i].appendCard(card);
            }
        }
        for (int i = 0; i < 4; i++) {
            Card card = dealer.draw();
            card.faceUp = flipCards;
            stacks[i].appendCard(card);
        }
        for (Deck stack : stacks) {
            Card card = dealer.draw();
            card.faceUp = true;
            stack.appendCard(card);
        }
        updateStackSpacings();

        for (Suit suit : Suit.values()) {
            completedSuits[suit.ordinal()] = 0;
        }

        int gamesStarted = GameActivity.preferences.getInt("SpiderGamesStarted", 0);
        gamesStarted++;
        GameActivity.preferences.edit().putInt("SpiderGamesStarted", gamesStarted).commit();
    }

    @Override
    public final void saveState(Bundle state) {
        // A drag in progress is put back into its source column first, so the saved state holds
        // every card.
        if (draggedCards != null) {
            stacks[selectedColumn].addAll(draggedCards);
            draggedCards = null;
        }
        writeState(state);
        state.putBoolean("AllowEmptyStacks", allowEmptyStacks);
    }

    @Override
    public final void restoreState(Bundle state) {
        readState(state);
        allowEmptyStacks = state.getBoolean("AllowEmptyStacks", false);
    }

    @Override
    public final boolean undo() {
        // During a drag nothing is undone, but true is still returned. false means there was no
        // saved state left.
        if (draggedCards != null) {
            return true;
        } else if (!undoStack.isEmpty()) {
            readState((Bundle) undoStack.pop());
            return true;
        }
        return false;
    }

    @Override
    public final int getHelpResId() {
        return R.string.spiderhelp;
    }

    @Override
    public final int getTitleResId() {
        return R.string.spider;
    }

    @Override
    public final boolean isFinished() {
        return gameOver;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        int columnX = margin;

        // Draw column cards
        int columnIndex, i;
        ArrayList orderedCards;
        for (i = 0, columnIndex = 0; columnIndex < stacks.length; columnIndex++, i++) {
            orderedCards = stacks[columnIndex].getCards();
            if (!(orderedCards.isEmpty())) {
                // Positions follow the weighting of updateStackSpacings, so the cards fill the
                // height that was worked out for the column.
                int cardTop = 0; // face-up cards get the full spacing, face-down cards half of it
                for (Object o : orderedCards) {
                    Card card = (Card) o;
                    if (card.faceUp) {
                        canvas.drawBitmap(card.image, columnX, cardTop, null);
                        cardTop += stackSpacings[i];
                    } else {
                        canvas.drawBitmap(CardBitmaps.backCard, columnX, cardTop, null);
                        cardTop += stackSpacings[i] >> 1;
                    }
                }
            } else {
                // An empty column shows only the outline of a card.
                canvas.drawBitmap(CardBitmaps.cardBorder, columnX, 0, null);
            }
            columnX += margin + cardWidth;
        }
        // Draw foundation stacks
        int completeCursor = 0;
        // Finished runs are drawn left to right along the bottom strip as Ace images,
        // foundationSpacing apart.
        for (Suit suit : Suit.values()) {
            for (i = 0; i < completedSuits[suit.ordinal()]; i++) {
                canvas.drawBitmap(suitBitmaps[suit.ordinal()], (foundationSpacing * completeCursor), viewHeight - stackSpacing, null);
                completeCursor++;
            }
        }
        // Draw Additional Deal Packs
        for (i = 0; i < dealer.size() / 10; i++) {
            canvas.drawBitmap(CardBitmaps.backCard, viewWidth - cardWidth - (foundationSpacing * i), viewHeight - stackSpacing, null);
        }
        // Draw dragged cards stack
        if (draggedCards != null) {
            int dragLeft = touchX - grabOffsetX;
            int dragTop = touchY - grabOffsetY;
            for (Object o : draggedCards) {
                Card card = (Card) o;
                // setScale resets the matrix each time, so every dragged card is scaled by 1.1 and
                // then moved to its own position.
                scaleMatrix.setScale(1.1f, 1.1f);
                scaleMatrix.postTranslate(dragLeft, dragTop);
                canvas.drawBitmap(card.image, scaleMatrix, null);
                dragTop += stackSpacing;
            }
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        if ((w != oldw) || (h != oldh)) {
            viewWidth = w;
            viewHeight = h;
            // Margin is 1% of the width, and card size is read back from the rescaled back bitmap.
            // Example: width 1000 gives margin 10 and leaves 890 pixels across for ten cards.
            margin = viewWidth / 100;
            CardBitmaps.setScale(((float) viewWidth - (margin * 11)) / (10 * Card.unscaledWidth));
            cardWidth = CardBitmaps.backCard.getWidth();
            cardHeight = CardBitmaps.backCard.getHeight();
            stackSpacing = cardHeight / 3;
            foundationSpacing = cardWidth / 3;
            // Card images are rebuilt at the new scale for every card, including those still in
            // the dealer.
            for (Deck deck : stacks) {
                deck.refreshCards();
            }
            dealer.refreshCards();
            updateStackSpacings();
            for (Suit suit : Suit.values()) {
                // Each foundation marker is a rendered Ace of its suit.
                suitBitmaps[suit.ordinal()] = CardBitmaps.renderCard(suit, Rank.Ace);
            }
            CardBitmaps.clearSymbolCache();
        }
    }


    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!gameOver) { // Ignore input once the game is finished
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    selectedColumn = columnAt(x);
                    if (selectedColumn != -1) {
                        // Adds a twentieth of the card width to the grab offset set by columnAt,
                        // which moves where the dragged run is drawn relative to the finger.
                        grabOffsetX += cardWidth / 20;
                        int cardIndex;
                        // figure out index of clicked card
                        if (stacks[selectedColumn].isEmpty()) {
                            cardIndex = -1;
                        } else {
                            cardIndex = 0;
                            grabOffsetY = y;
                            int hiddenCount = 0;
                            int cardCount = stacks[selectedColumn].size();
                            while (hiddenCount < cardCount) {
                                Card card = stacks[selectedColumn].cardAt(hiddenCount);
                                if (!card.faceUp) {
                                    hiddenCount++;
                                } else {
                                    break;
                                }
                            }
                            // Converts y into an offset from the first face-up card by removing
                            // the half-height of each hidden card. Example: spacing 50, 3 hidden,
                            // 4 face up, cardHeight 150, y = 200 gives 125. That is not past the
                            // last card's top at 150, so the strips are walked: index 3 to 4 to 5,
                            // leaving grabOffsetY 25.
                            grabOffsetY -= (stackSpacings[selectedColumn] >> 1) * hiddenCount;
                            int weight = cardCount - hiddenCount;
                            // A touch below the bottom card gives -1. The same result is used for
                            // empty columns, and both cases lead to the deal check.
                            if (grabOffsetY > ((weight - 1) * (stackSpacings[selectedColumn])) + cardHeight) {
                                cardIndex = -1;
                            } else if (grabOffsetY > ((weight - 1) * (stackSpacings[selectedColumn]))) {
                                grabOffsetY -= ((weight - 1) * (stackSpacings[selectedColumn]));
                                cardIndex = stacks[selectedColumn].size() - 1;
                            } else {
                                cardIndex = hiddenCount;
                                while (grabOffsetY > stackSpacings[selectedColumn]) {
                                    grabOffsetY -= stackSpacings[selectedColumn];
                                    cardIndex++;
                                }
                            }
                        }
                        if (cardIndex != -1) {
                            if (canMoveSequence(selectedColumn, cardIndex)) {
                                // create save point
                                moveSnapshot = new Bundle();
                                writeState(moveSnapshot);
                                // remove lowest cards from stack
                                draggedCards = stacks[selectedColumn].takeRange(cardIndex, stacks[selectedColumn].size());
                                touchX = x;
                                touchY = y;
                            }
                        } else if ((x >= (viewWidth - cardWidth) - (foundationSpacing * (dealer.size() / 10))) && (y >= (viewHeight - stackSpacing))) {
                            if (!(allowEmptyStacks)) {
                                for (Deck stack : stacks) {
                                    if (stack.isEmpty()) {
                                        GameActivity.showToast(R.string.cannotdeal);
                                        return true;
                                    }
                                }
                            }
                            // The undo point is pushed before dealing, so one undo takes back the
                            // whole row of ten cards.
                            Bundle undoState = new Bundle();
                            writeState(undoState);
                            undoStack.push(undoState);
                            dealToColumns();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (draggedCards != null) {
                        touchX = x;
                        touchY = y;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (draggedCards != null) {
                        int chosenColumn = columnAt(x);
                        if (chosenColumn != -1) {
                            boolean accepted = false;
                            if (stacks[chosenColumn].isEmpty()) {
                                accepted = true;
                            } else {
                                Card bottom = (Card) draggedCards.get(0);
                                Card top = stacks[chosenColumn].peekLast();
                                // Any suit is accepted here: the first dragged card only needs a
                                // rank ordinal one below the target's last card. Any run may go
                                // onto an empty column.
                                if ((bottom.rank.ordinal() + 1) == top.rank.ordinal()) {
                                    accepted = true;
                                }
                            }
                            if (accepted) {
                                undoStack.push(moveSnapshot);
                                stacks[chosenColumn].addAll(draggedCards);
                                // The card now exposed in the source column is turned face up. The
                                // source is null-safe because the drag may have emptied it.
                                Card uncovered = stacks[selectedColumn].peekLast();
                                if (uncovered != null) {
                                    uncovered.faceUp = true;
                                }
                                collectCompletedRun(chosenColumn);
                                updateStackSpacings();
                            } else { // Not a valid movement
                                stacks[selectedColumn].addAll(draggedCards);
                            }
                        } else { // Put cards back on drop
                            stacks[selectedColumn].addAll(draggedCards);
                        }
                        draggedCards = null;
                    }
                    break;
                default:
                    break;
            }
            // Every handled event redraws, and returning true keeps the rest of the gesture coming
            // to this view.
            invalidate();
        }
        return true;
    }
}
