/*
 * Draws card faces and caches them for the current scale. initialize loads the blank face and
 * creates empty caches. setScale builds the scale matrix, rescales the back and border images, and
 * discards the card cache whenever the scale changes. renderCard composes a face on a copy of the
 * blank card from cached suit and rank symbols, pip layouts and face pictures, then scales it and
 * keeps the result. The expected order is initialize, then setScale, then renderCard or
 * loadBackImage; the pip helpers only draw onto the canvas that renderCard passes in.
 */
package com.symelin.opencards;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class CardBitmaps {

	/**
	 * Back image scaled by scaleMatrix; each loadBackImage call and each scale change replaces it.
	 */
	public static Bitmap backCard;
	private static Bitmap blankCard;
	public static Bitmap cardBorder;	
	/**
	 * One slot per suit and rank pair, filled lazily by renderCard and replaced as a whole by
	 * setScale, so a null slot means that card has not been drawn at the current scale.
	 */
	private static Bitmap[] cardCache; // 52
	/**
	 * Unscaled symbols: the suits fill the first slots by ordinal, and the ranks follow them,
	 * offset by the number of suits.
	 */
	private static Bitmap[] symbolCache; // 4 suits + 13 ranks
	private static BitmapFactory.Options decodeOptions;
	private static Resources resources;
	/**
	 * Built by setScale and applied to every finished card, to the back and to the border.
	 */
	private static Matrix scaleMatrix;
	/**
	 * Built from the first card drawn and reused unchanged for every later card.
	 */
	private static Matrix cornerMatrix;
	/**
	 * Remembered so that setScale can reload the same back at a new scale.
	 */
	private static int backResourceId;
	private static Paint redOnlyPaint;
	private static Paint noRedPaint;
	/**
	 * initialize sets this to 1; setScale compares against it to skip rescaling when the value is
	 * unchanged.
	 */
	private static float scale;

	/**
	 * Returns the cached bitmap for this card at the current scale and composes it only on the
	 * first request. It needs initialize to have set resources, blankCard and both caches.
	 */
	public static Bitmap renderCard(Suit suit, Rank rank) {
		// Row-major index over suit then rank; with 13 ranks, Spades (ordinal 1) Ace (ordinal 0)
		// lands at 13.
		int index = suit.ordinal() * Rank.values().length  + rank.ordinal();
		Bitmap cardImage = cardCache[index];
		if (cardImage == null) {
			// The rank and suit ids are used only when a symbol is missing from symbolCache, to
			// pick the drawable to decode.
			int rankId = 0;
			switch(rank) {
			case Ace: rankId = R.drawable.ace; break;
			case Two: rankId = R.drawable.two; break;
			case Three: rankId = R.drawable.three; break;
			case Four: rankId = R.drawable.four; break;
			case Five: rankId = R.drawable.five; break;
			case Six: rankId = R.drawable.six; break;
			case Seven: rankId = R.drawable.seven; break;
			case Eight: rankId = R.drawable.eight; break;
			case Nine: rankId = R.drawable.nine; break;
			case Ten: rankId = R.drawable.ten; break;
			case Jack: rankId = R.drawable.j; break;
			case Queen: rankId = R.drawable.q; break;
			case King: rankId = R.drawable.k; break;
			default:
				break;
			}
			
			int suitId = 0;
			switch(suit) {
			case Diamonds: suitId = R.drawable.diamonds; break;
			case Hearts: suitId = R.drawable.hearts; break;
			case Spades: suitId = R.drawable.spades; break;
			case Clubs: suitId = R.drawable.clubs; break;
			default:
				break;
			}
	
			Bitmap suitBitmap = symbolCache[suit.ordinal()];
			// With four suits, Ace (rank ordinal 0) uses slot 4 and King (ordinal 12) uses slot
			// 16.
			Bitmap rankBitmap = symbolCache[rank.ordinal() + Suit.values().length];
			
			if (suitBitmap == null) {
				suitBitmap = BitmapFactory.decodeResource(resources, suitId);
				symbolCache[suit.ordinal()] = suitBitmap;
			}
			
			if (rankBitmap == null) {
				rankBitmap = BitmapFactory.decodeResource(resources, rankId);
				symbolCache[rank.ordinal() + Suit.values().length] = rankBitmap;
			}		
			// Draws on a mutable copy so that the shared blank card is never altered.
			Bitmap scratchPad = blankCard.copy(blankCard.getConfig(), true);
			
			Canvas canvas = new Canvas(scratchPad);

			// Shrinks the suit to 70 percent and sets its left edge at card width minus suit width
			// minus 10, and its top at 30. For a 200-pixel card and a 40-pixel suit, x is 150.
			if (cornerMatrix == null) {
				cornerMatrix = new Matrix();
				cornerMatrix.setScale(0.7f, 0.7f);
				cornerMatrix.postTranslate(scratchPad.getWidth()-suitBitmap.getWidth()-10, 30);
			}
			canvas.drawBitmap(suitBitmap, cornerMatrix, null);		
			
			Paint paint = new Paint();
			ColorMatrix colorMatrix = new ColorMatrix();
		
			// Red suits keep only the red channel plus alpha, so the rank symbol turns red. Other
			// suits zero every colour channel but keep alpha, so the rank draws black with its
			// shape intact.
			if (suit == Suit.Diamonds || suit == Suit.Hearts) {
				colorMatrix.setScale(1, 0, 0, 1);
			} else {
				colorMatrix.setScale(0, 0, 0, 1);
			}
			
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			
			
			// The tinted rank symbol goes at the top left, 20 pixels in from each edge.
			canvas.drawBitmap(rankBitmap, 20f, 20f, paint);			
			
			// place pips
			switch(rank) {
			case Ace:
				// one pip in center
				drawCenterPip(canvas, suitBitmap);
				break;
			case Two:
				drawTwoPips(canvas, suitBitmap);
				break;
			case Three:
				drawThreePips(canvas, suitBitmap);
				break;
			case Four:
				drawFourPips(canvas, suitBitmap);
				break;
			case Five:
				drawCenterPip(canvas, suitBitmap);
				drawFourPips(canvas, suitBitmap);
				break;
			case Six: {
				// Two columns at one and two thirds of the width and three rows a quarter of the
				// height apart. With a height of 300 and a 40-pixel pip, the rows start at 75, 150
				// and 225.
				int pipsX = canvas.getWidth() /3;
				int halfWidth = suitBitmap.getWidth() >> 1;
				int pipsY = canvas.getHeight() /4;
				int offset = pipsY + 20 - (suitBitmap.getHeight()  >> 1);
				canvas.drawBitmap(suitBitmap, pipsX - halfWidth, offset, null);
				canvas.drawBitmap(suitBitmap, pipsX * 2 - halfWidth, offset, null);
				
				offset += pipsY;
				canvas.drawBitmap(suitBitmap, pipsX - halfWidth, offset, null);
				canvas.drawBitmap(suitBitmap, pipsX * 2 - halfWidth, offset, null);
				
				offset += pipsY;
				canvas.drawBitmap(suitBitmap, pipsX - halfWidth, offset, null);
				canvas.drawBitmap(suitBitmap, pipsX * 2 - halfWidth, offset, null);
			}
				break;
			case Seven: {
				
				// Six side pips plus one centre-column pip, centred a third of the way down plus
				// 20.
				drawSidePips(canvas, suitBitmap);
				canvas.drawBitmap(suitBitmap, (canvas.getWidth() >> 1) - (suitBitmap.getWidth() >> 1),
						(canvas.getHeight() / 3) + 20 - (suitBitmap.getHeight() >> 1), null);				
				}
				break;
			case Eight:
				// two pips
				drawSidePips(canvas, suitBitmap);
				drawTwoPips(canvas, suitBitmap);
				break;
			case Nine:
				// three pips
				drawSidePips(canvas, suitBitmap);
				drawThreePips(canvas, suitBitmap);
				break;
			case Ten:
				// four pips
				drawSidePips(canvas, suitBitmap);
				// A centre column of four pips spaced a fifth of the height apart, between the two
				// side columns.
				int pipsX = (canvas.getWidth() >> 1) - (suitBitmap.getWidth() >> 1);
				int len = canvas.getHeight() / 5;
				int offset = len - (suitBitmap.getHeight() >> 1) + 20;
				canvas.drawBitmap(suitBitmap, pipsX, offset, null);				
				canvas.drawBitmap(suitBitmap, pipsX, offset+len, null);
				canvas.drawBitmap(suitBitmap, pipsX, offset+len*2, null);
				canvas.drawBitmap(suitBitmap, pipsX, offset+len*3, null);					
			
				break;
			case Jack: {
				// Face pictures are chosen by suit, decoded on every render without caching, and
				// centred 20 pixels below the middle.
				int resId = 0;
				switch (suit) {
				case Clubs:
					resId = R.drawable.jack0;
					break;
				case Spades:
					resId = R.drawable.jack1;
					break;
				case Hearts:
					resId = R.drawable.jack2;
					break;
				case Diamonds:
					resId = R.drawable.jack3;
					break;
				default:
					break;
				}
				Bitmap face = BitmapFactory.decodeResource(resources, resId);
				canvas.drawBitmap(face, (canvas.getWidth() >> 1) - (face.getWidth() >> 1), 
						(canvas.getHeight() >> 1) - (face.getHeight() >> 1) + 20, null);
			}
				break;
			case Queen: {
				int resId = 0;
				switch (suit) {
				case Clubs:
					resId = R.drawable.queen0;
					break;
				case Spades:
					resId = R.drawable.queen1;
					break;
				case Hearts:
					resId = R.drawable.queen2;
					break;					
				case Diamonds:
					resId = R.drawable.queen3;
					break;
				default:
					break;
				}
				
				Bitmap face = BitmapFactory.decodeResource(resources, resId);
				canvas.drawBitmap(face, (canvas.getWidth() >> 1) - (face.getWidth() >> 1), 
						(canvas.getHeight() >> 1) - (face.getHeight() >> 1) + 20, null);
			}
				break;
			case King: {
				int resId = 0;				
				switch (suit) {
				case Clubs:
					resId = R.drawable.king0;
					break;
				case Spades:
					resId = R.drawable.king1;
					break;
				case Hearts:
					resId = R.drawable.king2;
					break;					
				case Diamonds:
					resId = R.drawable.king3;
					break;
				default:
					break;
				}
				
				Bitmap face = BitmapFactory.decodeResource(resources, resId);
				canvas.drawBitmap(face, (canvas.getWidth() >> 1) - (face.getWidth() >> 1), 
						(canvas.getHeight() >> 1) - (face.getHeight() >> 1) + 20, null);				
			}
				break;
			default:
				break;
			}
						
			// Scales the finished face with scaleMatrix and filtering, then stores it so later
			// calls for this card skip drawing until setScale clears the cache.
			cardImage = Bitmap.createBitmap(scratchPad, 0, 0, scratchPad.getWidth(), 
					scratchPad.getHeight(), scaleMatrix, true);
			cardCache[index] = cardImage;
		}
		return cardImage;
	}

	/**
	 * Frees the decoded symbols but keeps cards already rendered; later renders of uncached cards
	 * decode the symbols again.
	 */
	public static void clearSymbolCache() {
		// reset only the suit and rank symbol cache
		symbolCache = new Bitmap[Rank.values().length + Suit.values().length];
		System.gc();
	}
	
	/**
	 * Does nothing when the value matches the current scale. Otherwise it drops every cached card
	 * so each one renders anew, and rebuilds the back and border images. Existing Card objects
	 * keep their old bitmaps until refreshImage is called.
	 */
	public static void setScale(float value) {
		if (scale != value) {
			cardCache = new Bitmap[Suit.values().length * Rank.values().length];
			scale = value;
			
			// Must be rebuilt before loadBackImage and the border are created, because both read
			// it.
			scaleMatrix = new Matrix();
			scaleMatrix.postScale(value, value);

			loadBackImage(backResourceId);
			Bitmap temp = BitmapFactory.decodeResource(resources, R.drawable.cardborder);
			cardBorder = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), 
					temp.getHeight(), scaleMatrix, true);
			System.gc();
		}
		
		
	}
	
	/**
	 * Needs setScale to have built scaleMatrix first; the id is remembered for later rescaling.
	 */
	public static void loadBackImage(int resourceId) {
		Bitmap tempBitmap = BitmapFactory.decodeResource(resources, resourceId);
		backCard = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), 
				tempBitmap.getHeight(), scaleMatrix, true);
		
		backResourceId = resourceId;
	}

	/**
	 * Scale is set to 1 without building scaleMatrix, so setScale with 1 as its first call does
	 * nothing.
	 */
	public static void initialize(Resources res) {
		
		// Must run before any other call, because renderCard, setScale and loadBackImage all
		// decode through these resources.
		resources = res;
		scale = 1;
		blankCard = BitmapFactory.decodeResource(res, R.drawable.blankcard, decodeOptions);
		cardCache = new Bitmap[Suit.values().length * Rank.values().length];
		symbolCache = new Bitmap[Rank.values().length + Suit.values().length];
		redOnlyPaint = new Paint();
		noRedPaint = new Paint();
		ColorMatrix redOnlyMatrix = new ColorMatrix();
		ColorMatrix noRedMatrix = new ColorMatrix();
		redOnlyMatrix.setScale(1, 0, 0, 1);
		noRedMatrix.setScale(0, 0, 0, 1);
		redOnlyPaint.setColorFilter(new ColorMatrixColorFilter(redOnlyMatrix));
		noRedPaint.setColorFilter(new ColorMatrixColorFilter(noRedMatrix));
		
	}
	
	/**
	 * Centres one pip horizontally, with its centre 20 pixels below the middle of the canvas.
	 */
	private static void drawCenterPip(Canvas canvas, Bitmap suitImage) {
		canvas.drawBitmap(suitImage, (canvas.getWidth() >> 1) - (suitImage.getWidth() >> 1), 
				(canvas.getHeight() >> 1) - 
				(suitImage.getHeight() >> 1) + 20, 
				null);
	}
	
	/**
	 * Two centre-column pips, centred at one and two thirds of the height plus 20. With a height
	 * of 300 and a 40-pixel pip, they start at 100 and 200.
	 */
	private static void drawTwoPips(Canvas canvas, Bitmap suitImage) {
		int pipsX = (canvas.getWidth() >> 1) - (suitImage.getWidth() >> 1);
		int len = canvas.getHeight() / 3;
		int offset = len - (suitImage.getHeight() >> 1) + 20;
		canvas.drawBitmap(suitImage, pipsX, offset, null);
		canvas.drawBitmap(suitImage, pipsX, len + offset, null);		
	}
	
	/**
	 * Three centre-column pips at quarter, half and three-quarter height plus 20. The third is
	 * drawn at len plus offset after offset has already advanced once, giving 75, 150 and 225 for
	 * a height of 300.
	 */
	private static void drawThreePips(Canvas canvas, Bitmap suitImage) {
		int pipsX = (canvas.getWidth() >> 1) - (suitImage.getWidth() >> 1);

		int len = canvas.getHeight() / 4;
		int offset = len - (suitImage.getHeight() >> 1) + 20;
		canvas.drawBitmap(suitImage, pipsX, offset, null);		
		offset += len;
		canvas.drawBitmap(suitImage, pipsX, offset, null);
		canvas.drawBitmap(suitImage, pipsX, len + offset, null);		
	}
	
	/**
	 * A square of pips: columns at one and two thirds of the width, rows at one and two thirds of
	 * the height plus 20.
	 */
	private static void drawFourPips(Canvas canvas, Bitmap suitImage) {
		int pipsX = canvas.getWidth() / 3;
		int len = canvas.getHeight() / 3;
		int offset = len - (suitImage.getHeight() >> 1) + 20;
		canvas.drawBitmap(suitImage, pipsX - (suitImage.getWidth() >> 1), offset, null);
		canvas.drawBitmap(suitImage, pipsX * 2 - (suitImage.getWidth() >> 1), offset, null);
		offset += len;
		canvas.drawBitmap(suitImage, pipsX - (suitImage.getWidth() >> 1), offset, null);
		canvas.drawBitmap(suitImage, pipsX * 2 - (suitImage.getWidth() >> 1), offset, null);
	}
	
	/**
	 * Six pips in columns at a quarter and three quarters of the width, in three rows a quarter of
	 * the height apart. Seven through Ten start from this and add centre pips.
	 */
	private static void drawSidePips(Canvas canvas, Bitmap suitImage) {
		int pipsX = canvas.getWidth() / 4;
		int halfWidth = suitImage.getWidth() >> 1;
		int pipsY = canvas.getHeight() /4;
		int offset = pipsY + 20 - (suitImage.getHeight() >> 1);
		canvas.drawBitmap(suitImage, pipsX - halfWidth, offset, null);
		canvas.drawBitmap(suitImage, pipsX * 3 - halfWidth, offset, null);
		
		offset += pipsY;
		canvas.drawBitmap(suitImage, pipsX - halfWidth, offset, null);
		canvas.drawBitmap(suitImage, pipsX * 3 - halfWidth, offset, null);
		
		offset += pipsY;
		canvas.drawBitmap(suitImage, pipsX - halfWidth, offset, null);
		canvas.drawBitmap(suitImage, pipsX * 3 - halfWidth, offset, null);		
	}
}
