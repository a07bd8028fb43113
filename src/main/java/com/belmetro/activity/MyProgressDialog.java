/*
 * Shows firmware-upgrade progress in a dialog that initDialog builds and shows. setProgress
 * updates the bar and the percent text, and colseDialog dismisses the dialog. Both do nothing
 * while dialog is still null, that is, before initDialog.
 */
package com.belmetro.activity;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmetro.healthtracker.R;

/**
 * 升级进度框: a bar and the percent of a firmware upgrade; events before initDialog are ignored.
 */
public class MyProgressDialog {

	private final Context context;
	private Dialog dialog;
	private ProgressBar bar;
	private TextView percent;

	public MyProgressDialog(Context context) {
		this.context = context;
	}

	public void initDialog() {
		dialog = new Dialog(context, R.style.DeleteDialogStyle);
		dialog.setContentView(R.layout.dialog_upgrade_progress);
		bar = (ProgressBar) dialog.findViewById(R.id.upgrade_progress_bar);
		percent = (TextView) dialog.findViewById(R.id.upgrade_progress_text);
		// Not cancelable, so the back key cannot hide it while the upgrade runs.
		dialog.setCancelable(false);
		dialog.show();
	}

	public void setProgress(int progress) {
		if (dialog != null) {
			bar.setProgress(progress);
			// For example, 45 sets the bar to 45 against its layout maximum and shows "45%".
			percent.setText(progress + "%");
		}
	}

	public void colseDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
