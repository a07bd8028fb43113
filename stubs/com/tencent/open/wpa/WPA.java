package com.tencent.open.wpa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.connect.auth.QQToken;

/**
 * Stand-in for the QQ SDK's WPA chat (the QQ service is not rebuilt): hands the chat to an app
 * that handles the mqqwpa link. Returns 0 when one takes it, -1 when the QQ number is empty and
 * -2 when no app handles it.
 */
public class WPA {

	private final QQToken token;

	public WPA(Context context, QQToken token) {
		this.token = token;
	}

	public int startWPAConversation(Activity activity, String uin, String message) {
		if (uin == null || uin.length() == 0) {
			return -1;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin="
				+ Uri.encode(uin) + "&version=1&src_type=web&appid=" + token.getAppId()));
		if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
			return -2;
		}
		activity.startActivity(intent);
		return 0;
	}
}
