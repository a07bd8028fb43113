package com.belmetro;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.bestmafen.utils.L;
import com.belmetro.ablecloud.SendMsgManager;

/**
 * The agree / refuse buttons of PushReceiver's friend-request notification (matchAsk_Agree,
 * matchAsk_NAgree): answers the request through the cloud, which pushes the answer to the asker,
 * and keeps the asker as the friend once an agree has gone through.
 */
public class ClickBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final boolean agree = "matchAsk_Agree".equals(intent.getAction());
		final String friendAccount = intent.getStringExtra("friendAccount");
		final String friendName = intent.getStringExtra("FrnickName");
		final SharedPreferences preferences = context.getSharedPreferences("sma", Context.MODE_PRIVATE);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(110);

		ACMsg msg = new ACMsg();
		msg.setName("responseAsk");
		msg.put("user_account", intent.getStringExtra("userAccount"));
		msg.put("friend_account", friendAccount);
		msg.put("agree", agree ? 1 : 0);
		SendMsgManager.getSendSerivceIntance().sendMsg(msg, new PayloadCallback<ACMsg>() {
			@Override
			public void success(ACMsg reply) {
				if (agree) {
					preferences.edit().putString("friendName", friendName).commit();
					preferences.edit().putString("friend_Account", friendAccount).commit();
				}
			}

			@Override
			public void error(ACException e) {
				L.e("responseAsk error " + e.getErrorCode() + "/errorMsg : " + e.getMessage());
			}
		});
	}
}
