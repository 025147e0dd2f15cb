/*
 * Keeps an ordered list of Card objects that can be built from whole decks, shuffled, drawn from
 * the front or taken out in ranges. toBytes and load share one layout: a count byte, then three
 * bytes per card holding the suit ordinal, the rank ordinal and a face-up flag.
 */
package com.symelin.opencards;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/*
 * Organized collection of cards.
 */
public final class Deck {
	
	/**
	 * Four suits times thirteen ranks gives 52 cards per deck.
	 */
	private static final int cardsPerDeck = Suit.values().length * Rank.values().length;
	private ArrayList cards;

	/**
	 * Create an empty deck.
	 */
	public Deck() {
		cards = new ArrayList();
	}

	/*
	 * Create an ordered deck made of the given number of full decks.
	 */
	public Deck(int deckCount) {
		
		// Presized for every card, so two decks reserve room for 104 without regrowing.
		cards = new ArrayList (cardsPerDeck*deckCount);
		
		for(int i = 0; i < deckCount; i++)
		{
			for (Suit suit: Suit.values())
			{
				for (Rank rank: Rank.values())
				{
					cards.add(new Card(suit, rank));
				}
			}
		}
	}

	public final ArrayList takeRange (int start, int end)
	{
		// The sublist is copied first because it is a view over cards; the loop then removes end
		// minus start cards at index start, so start 2 and end 5 removes three.
		ArrayList returnVal = new ArrayList (cards.subList (start, end));
		for (int i = end; i != start; i--)
		{
			cards.remove (start);
		}
		return returnVal;
	}
	
	// Grow the backing list so it can hold at least the given number of cards
	public final void reserve (int capacity)
	{
		if (capacity > cards.size())
			cards.ensureCapacity (capacity);
	}
	
	public final void addCard (Card newCard) {
		cards.add (newCard);
	}
	
	public final void addAll (List newCards)
	{
		cards.addAll (newCards);
	}
	
	// Rehydrate object
	public final void load (byte[] data) {

		// The first byte is the card count; card i then sits at bytes i*3+1 to i*3+3.
		int cardCount = data[0];
		
		if(cardCount == 0)
			cards.clear();
		else {
			Suit currentSuit;
			Rank currentRank;
			boolean isFaceUp;
			
			cards = new ArrayList (cardCount);
			
			for(int i = 0; i < cardCount; i++)
			{
				// Ordinals index back into the enums, so reordering Suit or Rank changes what
				// saved bytes mean.
				currentSuit = Suit.values()[data[i*3 + 1]];
				currentRank	= Rank.values()[data[i*3 + 2]];
				Card card = new Card (currentSuit, currentRank);
				
				if(data[i*3 + 3] != 0)
					card.faceUp = true;
				else
					card.faceUp = false;
				
				cards.add (card);
			}
			
		}
		
		return;
	}

	//Return byte representation of object
	public final byte[] toBytes() {
		byte data[] = new byte[3 * cards.size() + 1];

		data[0] = (byte)cards.size();
		int i = 1;
		for (Object object : cards) {
			Card card = (Card) object;
			data[i++] = (byte)card.suit.ordinal();
			data[i++] = (byte)card.rank.ordinal();
			// 255 is stored as the byte -1; load treats any nonzero byte as face up.
			data[i++] = (byte)(card.faceUp ? 255 : 0);
		}
		return data;
	}

	public final Card cardAt (int position)
	{
		// A position at or past the end gives null instead of throwing.
		if (cards.size() <= position)
			return null;
		return (Card) cards.get (position);
	}
	
	public final ArrayList getCards()
	{
		// The backing list itself is returned, so changes made by callers change the deck.
		return cards;
	}
	
	public final void appendCard (Card cardToAppend) {
		cards.add (cardToAppend);
	}

	/** Refresh the image of every card. */
	public final void refreshCards()
	{
		for (Object object : cards)
		{
			Card card = (Card) object;
			card.refreshImage();
		}
	}

	// Randomize the order of the cards in the deck
	public final void shuffle() {
		Random generator = new Random();
		int size = cards.size();
		ArrayList newCards = new ArrayList(size);
		
		int position;

		for(int i = 0; i < size; i++) {
			// Picks from the size minus i cards still left and moves that card over, so each card
			// is taken exactly once.
			position = generator.nextInt(size - i);
			newCards.add(cards.get(position));
			cards.remove(position);
		}

		cards = newCards;
		return;
	}


	
	public final boolean isEmpty() {
		return cards.isEmpty();
	}
	public final Card draw() {
		if(cards.isEmpty())
			return null;
		Card card = (Card)cards.get(0);
		cards.remove(0);
		return card;
	}
	public final Card peekLast() {
		return cards.isEmpty() ? null : (Card)cards.get(cards.size() - 1);
	}

	final int size() {
		return cards.size();
	}

}
