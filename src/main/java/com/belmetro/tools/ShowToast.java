/*
 * Shows a short toast with the given text in one call.
 */
package com.belmetro.tools;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
