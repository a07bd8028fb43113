/*
 * Shows a short toast for a numeric error code by mapping it to a string resource. Codes 3501 to
 * 3509 select account, password, verification code, email, phone and abnormal-account messages.
 * Codes 3011 to 3013 select the service-disabled, timeout and network messages.
 */
package com.belmetro.tools;

import android.content.Context;
import android.widget.Toast;

import com.belmetro.healthtracker.R;

/**
 * 程序异常提示框
 * 
 * */
public class ShowErrorToast {

	/**
	 * Toast.makeText needs a thread with a Looper, so this is normally called from the UI thread.
	 */
	public static void showToast(Context context, int error_code) {
		switch (error_code) {
		case 3501:
			Toast.makeText(context, R.string.error_account_not_exist,
					Toast.LENGTH_SHORT).show();
			break;
		case 3502:
			Toast.makeText(context, R.string.error_account_exist,
					Toast.LENGTH_SHORT).show();
			break;
		case 3503:
			Toast.makeText(context, R.string.error_account_illegal,
					Toast.LENGTH_SHORT).show();
			break;
		case 3504:
			Toast.makeText(context, R.string.error_password_error,
					Toast.LENGTH_SHORT).show();
			break;
		case 3505:
			Toast.makeText(context, R.string.error_verification_code_error,
					Toast.LENGTH_SHORT).show();
			break;
		case 3506:
			Toast.makeText(context, R.string.error_verification_code_diseffect,
					Toast.LENGTH_SHORT).show();
			break;
		case 3507:
			Toast.makeText(context, R.string.error_email_illegal,
					Toast.LENGTH_SHORT).show();
			break;
		case 3508:
			Toast.makeText(context, R.string.error_phonenum_illegal,
					Toast.LENGTH_SHORT).show();
			break;	
		case 3509:
			Toast.makeText(context, R.string.error_account_abnormal,
					Toast.LENGTH_SHORT).show();
			break;
		// These codes are listed in descending order, but case order has no effect on which
		// message a code selects.
		case 3013:
			Toast.makeText(context, R.string.error_network_error,
					Toast.LENGTH_SHORT).show();
			break;
		case 3012:
			Toast.makeText(context, R.string.error_time_out,
					Toast.LENGTH_SHORT).show();
			break;
		case 3011:
			Toast.makeText(context, R.string.error_serve_disable,
					Toast.LENGTH_SHORT).show();
			break;
		// Any code not listed, including 0 or a negative value, falls back to the generic
		// verification failure message.
		default:
			Toast.makeText(context, R.string.error_verification_fail,
					Toast.LENGTH_SHORT).show();
			break;
		}

	}

}
