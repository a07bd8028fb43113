/*
 * Shows a dialog that cannot be cancelled and holds only a spinner, until colseDialog dismisses
 * it.
 */
package com.belmetro.upgrade.ble.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.belmetro.healthtracker.R;

/**
 * 加载框: a spinner shown while the device to upgrade is looked for.
 */
public class ProgressDialog {

	private final Context context;
	private Dialog dialog;

	public ProgressDialog(Context context) {
		this.context = context;
	}

	public void initDialog() {
		dialog = new Dialog(context, R.style.DeleteDialogStyle);
		dialog.setContentView(new ProgressBar(context));
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Dismisses the dialog from the most recent initDialog, since each call replaces the
	 * reference. Before any initDialog it does nothing.
	 */
	public void colseDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
