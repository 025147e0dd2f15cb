package com.symelin.opencards;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.LinkedList;
import java.util.Stack;

/**
 * The game screen
 */
class FortyThievesView extends View implements Game 
{
	//==DATA==
	
	private Stack[]  foundations;
	private Stack[] tableaus;
	private Card			 heldCard;
	private int				 selectedColumn;
	private boolean		 won;
	// For scaling cards
	private Matrix		 cardMatrix;
	private int				 cardWidth;
	private int				 cardHeight;
	private int				 maxStackSpacing = 50;
	private int[]			 stackSpacing;
	private int				 gap = 10;
	private int				 viewWidth;
	private int				 viewHeight;
	private int grabOffsetX, grabOffsetY;
	private boolean animating;
	private float animProgress;
	private DecelerateInterpolator interpolator;
	private int animStartX, animStartY, animEndX, animEndY;
	private int touchX, touchY;

	private Stack history;
	private LinkedList stock, waste;
	 
	/** 
	 * The thread that drives the redraws.
	 */
	private				Thread							gameThread;
	
	private boolean allowRedeal;

	//==ACCESSORS==
	
	/**
	 * @return true iff the game has been won.
	 */
	@Override
	public final boolean isFinished() 
	{
		return won;
	}
	
	/**
	 * Deals a new game.
	 */
	@Override
	public final void start() 
	{
		clearPiles();
		history = new Stack ();
		won = false;
		
		// Read on every deal, so a changed preference applies from the next game onward.
		allowRedeal = GameActivity.preferences.getBoolean ("FortyThievesRedeal", false);
		
		// Two full decks give 104 cards, the count checked for a win in onTouchEvent.
		Deck deck = new Deck (2);
		deck.shuffle();
		stock.addAll (deck.getCards());
		
		for (int i = 0; i < 10; i++)
		{
			// Deals four cards to each of the ten tableaus from the shuffled two-deck stock, 40
			// cards in all, leaving 64 in the stock.
			tableaus[i].push(stock.poll());
			tableaus[i].push(stock.poll());
			tableaus[i].push(stock.poll());
			tableaus[i].push(stock.poll());
		}
		updateStackSpacing();
		
		int gamesStarted = GameActivity.preferences.getInt ("ThievesGamesStarted", 0) + 1;
		GameActivity.preferences.edit().putInt ("ThievesGamesStarted", gamesStarted).commit();
	}
	
	/*
	 * Do necessary initialization here
	*/
	public FortyThievesView (Context context) 
	{
		super(context);
		
		this.setFocusable (true);
		
		interpolator = new DecelerateInterpolator(1);
		
		// set up the thread that does all the heavy lifting
		GameActivity.redrawLoop = new RedrawLoop (this);
		gameThread = new Thread (GameActivity.redrawLoop);
		gameThread.start();
		
		history = new Stack ();
		foundations	= new Stack [8];
		tableaus		= new Stack [10];
		stackSpacing = new int [10];
		stock   = new LinkedList();
		waste 		= new LinkedList();
		
		for(int i = 0; i < 8; i++)
		{
			foundations[i] = new Stack();
			foundations[i].ensureCapacity (13);
		}
		for (int i = 0; i < 10; i++)
		{
			tableaus[i] = new Stack();
			tableaus[i].ensureCapacity (13);
		}
		
		heldCard = null;
		won = false;
		
		cardMatrix = new Matrix();
		
		Activity activity = (Activity) context;
		Display display = activity.getWindowManager().getDefaultDisplay();
		viewWidth = display.getWidth();
		
		// scale the cards so that ten columns and nine gaps fit the width
		CardBitmaps.setScale (((float) viewWidth - 9*gap) / (10 * Card.unscaledWidth));
	}
	
	/**
	 * @return the screen column number from the X coordinate (throw out stray X too)
	 */
	private int columnAt(int screenX)
	{
		// Walks right one column plus gap at a time; what is left in grabOffsetX becomes the
		// horizontal grab offset inside the card.
		int column = 0;
		grabOffsetX = screenX;
		
		while (grabOffsetX > (gap + cardWidth))
		{
			++column;
			grabOffsetX -= (gap + cardWidth);
		}
		
		// Touches in the gap right of a card count as no column and return -1.
		if (grabOffsetX < 0 || grabOffsetX >= cardWidth)
			return -1;
		
		return column;
	}

	// Game Specific Methods
	/**
	 * @param column can be either a tableau number or base number + 10
	 * @return true if held card can be placed on the column, false otherwise.
	 */
	private boolean canPlaceOn (int column)
	{
		// Column numbering: 0-9 are tableaus, 10-17 are foundations; anything higher, such as the
		// waste at 18, never accepts a card.
		if(column >	17)		return false;
		if (column < 10)
		{
			// Any card may go on an empty tableau, a King included.
			if (tableaus[column].isEmpty())
				return true;
			
			// A King can only go on an empty tableau, since no rank follows it.
			if (heldCard.rank == Rank.King)
				return false;

			Card topCard = (Card) tableaus[column].peek();

			if(topCard.suit != heldCard.suit)
				return false;

			// Tableau builds down in suit: a Five goes only on a Six of the same suit.
			if ((heldCard.rank.ordinal() + 1) != topCard.rank.ordinal())
				return false;
		}
		else
		{
			column -= 10;
			if(foundations[column].isEmpty())
				return heldCard.rank == Rank.Ace;

			Card topCard = (Card) foundations[column].peek();

			if(heldCard.suit != topCard.suit)
				return false;	// Invalid suit

			if(heldCard.rank.ordinal() != topCard.rank.ordinal() + 1)
				return false;	// Invalid order
		}
		return true;
	}
	
	// Helper method for when a card has reached its animation target
	private void returnHeldCard()
	{
		// Replace held card in its column if it has not already been replaced
		assert (heldCard != null);
		
		// Uses the same numbering as canPlaceOn, with 18 meaning the waste pile.
		if (selectedColumn < 10)
			tableaus[selectedColumn].push(heldCard);
		else if (selectedColumn == 18)
			waste.add (heldCard);
		else
			foundations[selectedColumn - 10].push(heldCard);
		heldCard = null;
		animating = false;
	}
	
	// Helper method for calculating displayed card spacing
	private void updateStackSpacing()
	{
		for(int stackNumber = 0; stackNumber < 10; stackNumber++)
			if (tableaus[stackNumber].size() != 0)
			{
				// Splits the height left after two card heights among the column's cards, capped
				// at maxStackSpacing. Example: height 800, card height 120 and 10 cards give 56,
				// capped to 40 when card height is 120. Empty columns keep their old spacing.
				stackSpacing[stackNumber] = (viewHeight - 2 * cardHeight) /
								tableaus[stackNumber].size();
				if(stackSpacing[stackNumber] > maxStackSpacing)
					stackSpacing[stackNumber] = maxStackSpacing;
			}
		return;
	}
	
	// Clear any piles added in a previous game
	private void clearPiles()
	{
		stock.clear();
		waste.clear();
		for (int i = 0; i < tableaus.length; i++)
			tableaus[i].clear();
		for (int i = 0; i < foundations.length; i++)
			foundations[i].clear();
	}
	
	
	@Override
	public final void saveState (Bundle outState)
	{
		// A card in hand or mid-animation is put back first so it is not lost from the saved
		// piles.
		if (heldCard != null) {
			returnHeldCard();
		}
		outState.putByteArray ("Source", GameActivity.encodeMoveList (stock));
		outState.putByteArray ("Bucket", GameActivity.encodeMoveList (waste));
		outState.putByteArray ("Stack0", GameActivity.encodeMoveList(tableaus[0]));
		outState.putByteArray ("Stack1", GameActivity.encodeMoveList(tableaus[1]));
		outState.putByteArray ("Stack2", GameActivity.encodeMoveList(tableaus[2]));
		outState.putByteArray ("Stack3", GameActivity.encodeMoveList(tableaus[3]));
		outState.putByteArray ("Stack4", GameActivity.encodeMoveList(tableaus[4]));
		outState.putByteArray ("Stack5", GameActivity.encodeMoveList(tableaus[5]));
		outState.putByteArray ("Stack6", GameActivity.encodeMoveList(tableaus[6]));
		outState.putByteArray ("Stack7", GameActivity.encodeMoveList(tableaus[7]));
		outState.putByteArray ("Stack8", GameActivity.encodeMoveList(tableaus[8]));
		outState.putByteArray ("Stack9", GameActivity.encodeMoveList(tableaus[9]));
		outState.putByteArray ("Base0", GameActivity.encodeMoveList (foundations [0]));
		outState.putByteArray ("Base1", GameActivity.encodeMoveList (foundations [1]));
		outState.putByteArray ("Base2", GameActivity.encodeMoveList (foundations [2]));
		outState.putByteArray ("Base3", GameActivity.encodeMoveList (foundations [3]));
		outState.putByteArray ("Base4", GameActivity.encodeMoveList (foundations [4]));
		outState.putByteArray ("Base5", GameActivity.encodeMoveList (foundations [5]));
		outState.putByteArray ("Base6", GameActivity.encodeMoveList (foundations [6]));
		outState.putByteArray ("Base7", GameActivity.encodeMoveList (foundations [7]));
		outState.putBoolean ("AllowRedeal", allowRedeal);
		outState.putByteArray ("History", GameActivity.encodeStack (history));
	}
	
	@Override
	public final void restoreState (Bundle savedState)
	{
		// delete any piles from the immediate previous game
		clearPiles();
		
		stock.addAll (GameActivity.decodeMoveList (savedState.getByteArray ("Source")));
		waste.addAll (GameActivity.decodeMoveList (savedState.getByteArray ("Bucket")));
		tableaus[0].addAll (GameActivity.decodeMoveList (savedState.getByteArray ("Stack0")));
		tableaus[1].addAll (GameActivity.decodeMoveList (savedState.getByteArray ("Stack1")));
		tableaus[2].addAll (GameActivity.decodeMoveList (savedState.getByteArray ("Stack2")));
		tableaus[3].addAll (GameActivity.decodeMoveList (savedState.getByteArray ("Stack3")));
		tableaus[4].addAll (GameActivity.decodeMoveList (savedState.getByteArray ("Stack4")));
		tableaus[5].addAll (GameActivity.decodeMoveList (savedState.getByteArray ("Stack5")));
		tableaus[6].addAll (GameActivity.decodeMoveList (savedState.getByteArray ("Stack6")));
		tableaus[7].addAll (GameActivity.decodeMoveList (savedState.getByteArray ("Stack7")));
		tableaus[8].addAll (GameActivity.decodeMoveList (savedState.getByteArray ("Stack8")));
		tableaus[9].addAll (GameActivity.decodeMoveList (savedState.getByteArray ("Stack9")));
		foundations[0]	.addAll (GameActivity.decodeMoveList (savedState.getByteArray ("Base0")));
		foundations[1]	.addAll (GameActivity.decodeMoveList (savedState.getByteArray ("Base1")));
		foundations[2]	.addAll (GameActivity.decodeMoveList (savedState.getByteArray ("Base2")));
		foundations[3]	.addAll (GameActivity.decodeMoveList (savedState.getByteArray ("Base3")));
		foundations[4]	.addAll (GameActivity.decodeMoveList (savedState.getByteArray ("Base4")));
		foundations[5]	.addAll (GameActivity.decodeMoveList (savedState.getByteArray ("Base5")));
		foundations[6]	.addAll (GameActivity.decodeMoveList (savedState.getByteArray ("Base6")));
		foundations[7]	.addAll (GameActivity.decodeMoveList (savedState.getByteArray ("Base7")));
		
		updateStackSpacing();
		
		allowRedeal = savedState.getBoolean ("AllowRedeal", false);
		
		history = GameActivity.decodeStack (savedState.getByteArray ("History"));
	}
	
	// Reverse the last move
	@Override
	public final boolean undo()
	{
		// Undo is refused while a card is held, but reports true so the caller treats it as
		// handled.
		if (heldCard != null)
			return true;
		if (history.isEmpty())
			return false;

		// Each entry holds the source in posX and the destination in posY, both with the column
		// numbering used by canPlaceOn; the stock-to-waste draw is stored as 19 to 18.
		Point lastMove = (Point) history.pop();
		// A redeal is recorded as a draw but leaves the waste empty; undoing it turns the stock back.
		if (lastMove.posY == 18 && waste.isEmpty())
		{
			LinkedList swap = waste;
			waste = stock;
			stock = swap;
			invalidate();
			return true;
		}
		
		// search for an id greater than 9
		Card cardToUndo;
		if (lastMove.posY > 9)
		{
			// -10 to get the base number
			lastMove.posY -= 10;	
			assert (lastMove.posY != 9);
			if (lastMove.posY == 8)
			{
				assert (lastMove.posX == 9);
				// A posY of 18 means the card went to the waste, so it comes off the end of the
				// waste.
				cardToUndo = (Card) waste.removeLast();
			}
			else
				cardToUndo = (Card) foundations [lastMove.posY].pop();
		}
		else
			cardToUndo = (Card) tableaus [lastMove.posY].pop();
			
		assert cardToUndo != null;
		
		// search for an id greater than 9
		if (lastMove.posX > 9)
		{
			assert (lastMove.posY != 19);
			lastMove.posX -= 10;
			
			// A stock draw is undone by putting the card back at the front, where poll takes the
			// next card from.
			if (lastMove.posX == 9)
				stock.add (0, cardToUndo);
			else if (lastMove.posX == 8)
				waste.add (cardToUndo);
			else
				foundations [lastMove.posX].push (cardToUndo);
		}
		else
			tableaus[lastMove.posX].push (cardToUndo);
		
		updateStackSpacing();
		invalidate();
		
		return true;
	}
	
	/**
	 * @return A help text resource ID unique to this game.
	 */
	@Override
	public final int getHelpResId()	{
		return R.string.fortythieveshelp;
	}
	/**
	 * @return A title resource ID unique to this game.
	 */
	@Override
	public final int getTitleResId(){
		return R.string.fortythieves;
	}
	
	
	
	//==METHODS FROM VIEW==
	/*
	 * Draw the game screen
	 */
	@Override 
	public void onDraw ( Canvas canvas ) 
	{
		canvas.drawColor (Color.TRANSPARENT);
		
		if (animating)
		{
			if (animProgress >= 1)
			{				
				returnHeldCard();
				// Once the return animation ends, the redraw loop is told it no longer needs to
				// keep redrawing.
				GameActivity.redrawLoop.setDirty (false);
			}
		}
		
		int grabbedCardX = 0, grabbedCardY = 0;
		
		int cardX = 0;
		// draw foundations
		for (Stack pile : foundations)
		{
			if (pile.isEmpty())
				canvas.drawBitmap (CardBitmaps.cardBorder, cardX, 0, null);
			else
				canvas.drawBitmap (((Card) pile.peek()).image, cardX, 0, null);
			cardX += cardWidth + gap;
		}
		
		// draw dump pile
		if (waste.isEmpty())
			canvas.drawBitmap (CardBitmaps.cardBorder, cardX, 0, null);
		else
			canvas.drawBitmap (((Card) waste.get (waste.size() - 1)).image, cardX, 0, null);
		cardX += cardWidth + gap;
		
		// draw stack pile
		if (stock.isEmpty())
			canvas.drawBitmap (CardBitmaps.cardBorder, cardX, 0, null);
		else
			canvas.drawBitmap (CardBitmaps.backCard, cardX, 0, null);
		
		int stack = 0, cardY;
		cardX = 0;
		for (Stack column : tableaus)
		{
			cardY = cardHeight + gap;
			if (column.isEmpty())
			{
				canvas.drawBitmap (CardBitmaps.cardBorder, cardX, cardY, null);
			}
			else
			{
				for (Object object : column)
				{
					Card card = (Card) object;
					canvas.drawBitmap (card.image, cardX, cardY, null);
					cardY += stackSpacing[stack];
				}
			}
			cardX += cardWidth + gap;
			++stack;
		}

		// draw grabbed card
		if (heldCard != null)
		{
			if (animating)
			{
				// interpolate animProgress and use it for x and y values
				float interpolatedProgress = interpolator.getInterpolation (animProgress);
				// The card moves from where it was dropped back to where it was picked up, slowing
				// down toward the end.
				grabbedCardX = animStartX +
						(int) ((animEndX - animStartX) * interpolatedProgress);
				grabbedCardY = animStartY +
						(int) ((animEndY - animStartY) * interpolatedProgress);
				// About 14 frames take the animation from 0 to past 1.
				animProgress += 0.075;
				cardMatrix.setScale (1, 1);
			}
			else
			{
				grabbedCardX = touchX - grabOffsetX;
				grabbedCardY = touchY - grabOffsetY;
				// A dragged card is drawn 10% larger to show it is lifted.
				cardMatrix.setScale (1.1f, 1.1f);
			}
			// setScale resets the matrix each frame, so this translation does not add up across
			// frames.
			cardMatrix.postTranslate (grabbedCardX, grabbedCardY);
			canvas.drawBitmap (heldCard.image, cardMatrix, null);
		}
		return;
	}
	
	@Override
	protected void onSizeChanged (int newWidth, int newHeight,
				int oldWidth, int oldHeight)
	{
		if (newWidth != oldWidth || newHeight != oldHeight)
		{
			viewWidth = newWidth;
			viewHeight = newHeight;
			// make the gap as big as it looks like
			gap = viewWidth / 100;
			// set the scale to the max width for the card size to fit
			CardBitmaps.setScale (((float) viewWidth - 9*gap) / (10 * Card.unscaledWidth));
			// set the card and stack properties
			cardWidth = CardBitmaps.backCard.getWidth();
			cardHeight = CardBitmaps.backCard.getHeight();
			// Cards in a column are never spaced more than a third of a card height apart.
			maxStackSpacing = cardHeight / 3;
			// update the card images
			for (Stack column: tableaus)
			{
				for (Object object : column)
				{
					Card card = (Card) object;
					card.refreshImage();
				}
			}
			// The other piles' cards were drawn at the constructor's scale as well.
			for (Stack pile : foundations)
				for (Object object : pile)
					((Card) object).refreshImage();
			for (Object object : stock)
				((Card) object).refreshImage();
			for (Object object : waste)
				((Card) object).refreshImage();
			updateStackSpacing();
		}
	}
	
	/**
	 * Handle player actions on the screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Touches are ignored once the game is won or while a card flies back.
		if (won || animating)
			return true;
		
		Card  clickedCard;
		int x				= (int) event.getX();
		int y				= (int) event.getY();
		int cardIndex	= -1;

		switch(event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			
			selectedColumn = columnAt (x);
			// If clicked on a space between piles
			if (selectedColumn == -1)
				return true;
			
			// 5% forgiving
			grabOffsetX += cardWidth / 20;
		
			if(y < cardHeight)
			{
				grabOffsetY = y;
				
				if (selectedColumn == 9)
				{
					if (stock.isEmpty())
					{
						if (allowRedeal)
						{
							// With redeal allowed, an empty stock swaps with the waste, so the
							// waste order becomes the new stock order.
							LinkedList swap = waste;
							waste = stock;
							stock = swap;
						}
						else
							return true;
					}
					else
					{
						// draw a card
						clickedCard = (Card) stock.poll();
						waste.add (clickedCard);
					}
					// A redeal is recorded as the same move as a draw.
					Point lastMove = new Point();
					lastMove.posX = 19;
					lastMove.posY = 18;
					history.push (lastMove);
					
					break;
				}
				else if (selectedColumn == 8)
				{
					if (waste.isEmpty())
						return true;
					else
					{
						// mark the held card as taken from the waste pile
						selectedColumn = 18;
						heldCard = (Card) waste.removeLast();
						
						animEndX = x - grabOffsetX;
						animEndY = y - grabOffsetY;
						
						break;
					}
				}

				// Foundation cards may be picked back up; selectedColumn becomes 10-17 so the card
				// returns to its foundation.
				if (foundations[selectedColumn].isEmpty())
					return true;
				heldCard = (Card) foundations[selectedColumn].pop();
				// temporarily show the held card in a base pile
				selectedColumn += 10;
				animEndX = x - grabOffsetX;
				animEndY = y - grabOffsetY;
				break;
			} // end if heldCards tested true
			else if (y >= (cardHeight + gap))
			{
				if (tableaus[selectedColumn].isEmpty())
				{
					break;
				}
				int column = selectedColumn;
				assert (column < 10);
				
				// This can never be true, since empty columns break out just above.
				if (tableaus[column].isEmpty())
				{
					cardIndex = -1;
				}
				else
				{
					cardIndex = 0;
					grabOffsetY = y - (cardHeight + gap);
					
					// check if pile is not clicked
					if (grabOffsetY > (tableaus[column].size()-1) * stackSpacing[column] + cardHeight)
					{
						cardIndex = -1;
					}
					// check if topmost card was clicked
					else if (grabOffsetY > (tableaus[column].size()-1) * stackSpacing[column])
					{
						grabOffsetY -= (tableaus[column].size()-1) * stackSpacing[column];
						cardIndex = tableaus[column].size() - 1;
					}
					// otherwise find clicked card
					else while (grabOffsetY > stackSpacing[column])
					{
						grabOffsetY -= stackSpacing[column];
						++cardIndex;
					}
					
				}
				if (cardIndex == -1)
					return true;
				
				// Only the top card of a tableau can be picked up; touching a lower card grabs
				// nothing.
				if (cardIndex == tableaus[column].size() - 1) /* If clicked card is at the top*/
				{
					heldCard = (Card) tableaus[selectedColumn].pop();
					
					animEndX = x - grabOffsetX;
					animEndY = y - grabOffsetY;
				}
				
				break;
			}
			
			else
				return true;
			
		case MotionEvent.ACTION_UP:
			
			if(heldCard != null)
			{
				// Set starting point for the animation
				animStartX = x - grabOffsetX;
				animStartY = y - grabOffsetY;

				// Attempt replacement
				
				int selectedPile = columnAt (x);
				int destinationPile = -1;
				if (y < cardHeight)
				{
					// Over the top row, the foundation under the finger is tried first, then the
					// first foundation that accepts the card.
					if (selectedPile != -1 && canPlaceOn (selectedPile + 10))
						destinationPile = 10 + selectedPile;
					else
						for (int i = 10; i < 18; i++)
							if (canPlaceOn(i))
							{
								destinationPile = i;
								break;
							}
				}
				else if (selectedPile != -1)
				{
					if(canPlaceOn (selectedPile))
						destinationPile = selectedPile;
				}

				if(destinationPile != -1 && canPlaceOn (destinationPile))
				{
					Point lastMove = new Point();
					lastMove.posX = selectedColumn;
					lastMove.posY = destinationPile;
					history.push (lastMove);
					
					if(destinationPile < 10)
						tableaus[destinationPile].push (heldCard);
					else
						foundations[destinationPile - 10].push (heldCard);
					updateStackSpacing();
					
					int cardCount = 0;
					for (Stack stack : foundations)
						cardCount += stack.size();
					// All 104 cards on the foundations means the game is won.
					if (cardCount == 104)
					{
						won = true;
						int gamesFinished = GameActivity.preferences.getInt ("ThievesGamesFinished", 0) + 1;
						GameActivity.preferences.edit().putInt ("ThievesGamesFinished", gamesFinished).commit();
						Main.showMessageDialog (GameActivity.activity, R.string.finishedgame, R.string.game_finish_text);
					}
					heldCard = null;
					break;
				}


				// A card with no legal target flies back when animations are on, or returns at
				// once when they are off.
				if (GameActivity.animationsEnabled) {
					animating = true;
					animProgress = 0;
					GameActivity.redrawLoop.setDirty (true);
				}
				else
					// Replace held card in its column
					returnHeldCard();
				
				break;
			}
			return true;
			
		case MotionEvent.ACTION_MOVE:
			if(heldCard == null)
				return true;
			break;

		default: // Just redraw the game board
			break;
		}
		
		// Kept for drawing the held card under the finger.
		touchX = x;
		touchY = y;
		
		invalidate();
		return true;
	}
}
