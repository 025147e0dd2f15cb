/*
 * Background runnable that wakes about every 40 milliseconds and, while the dirty flag is set,
 * asks the view to redraw from off the UI thread. It loops until stopped is set and ignores
 * interrupts.
 */
package com.symelin.opencards;

import android.view.View;

public final class RedrawLoop implements Runnable {
	private final View view;
	private boolean dirty;
	public boolean stopped;
	
	public RedrawLoop(View view) {
		this.view = view;
		this.stopped = false;
		this.dirty = false;
	}

	public final void setDirty(boolean value) {
		synchronized(this) {
			this.dirty = value;
		}
	}
		
	public final void run() {
		while (!stopped) {
			try {				
				Thread.sleep(40);
			} catch (InterruptedException ie) {
				// ignored; keep looping				
			}
			synchronized(this) {	
				if (dirty) {
					view.postInvalidate();
				}
			}			
		}
	}	
}
