/*
 * Supplies a gallery with one square picture per game from three drawable ids in fixed order. Each
 * item is the drawable id and each item id is its position; getView sizes every image from
 * Main.display.
 */
package com.symelin.opencards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

final class GameAdapter extends BaseAdapter {
	
	private Context context;
	private final int[] gameImages = {R.drawable.spidergame,
			R.drawable.thievesgame,
			R.drawable.acesupgame,};
	
	public GameAdapter(Context context) {
		this.context = context;
	}
	
	public final int getCount() {
		return gameImages.length;
	}
	
	public final Object getItem(int position) {
		return gameImages[position];
	}
	
	public final long getItemId(int position) {
		return position;
	}
	
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Takes a quarter of the longer display side and grows it by half. A 1280 by 800 display
		// gives 320, so each image is a 480-pixel square.
		final int cornerSize = (Main.display.getWidth() > Main.display.getHeight() ? 
				Main.display.getWidth() : Main.display.getHeight()) >> 2;
		final int size = cornerSize + (cornerSize >> 1);
		ImageView iv = new ImageView(context);
		iv.setImageResource(gameImages[position]);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setLayoutParams(new Gallery.LayoutParams(size, size));
		return iv;
	}	
}
