package com.belmetro.ablecloud;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACMsg;

/**
 * Sends named messages to the app's cloud service; the reply (or error) comes to the callback on
 * the main thread.
 */
public class SendMsgManager {

	private static SendMsgManager instance;

	public static synchronized SendMsgManager getSendSerivceIntance() {
		if (instance == null) {
			instance = new SendMsgManager();
		}
		return instance;
	}

	public void sendMsg(ACMsg msg, PayloadCallback<ACMsg> callback) {
		AC.sendToService(msg, callback);
	}
}
