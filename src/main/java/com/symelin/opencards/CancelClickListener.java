/*
 * Dialog button handler that simply cancels whichever dialog it is attached to.
 */
package com.symelin.opencards;

import android.content.DialogInterface;

/**
 * Just cancels the dialog.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
