// Stand-in for the cloud SDK: its entry point, backed by the local cloud (com.accloud.service.LocalCloud).
package com.accloud.cloudservice;

import com.accloud.service.ACAccountMgr;
import com.accloud.service.ACFileMgr;
import com.accloud.service.ACMsg;
import com.accloud.service.ACNotificationMgr;
import com.accloud.service.LocalCloud;

/** Accounts, file store, push aliases and messages to the app's own cloud service. */
public class AC {

	private static final ACAccountMgr accountMgr = new ACAccountMgr();
	private static final ACFileMgr fileMgr = new ACFileMgr();
	private static final ACNotificationMgr notificationMgr = new ACNotificationMgr();

	public static ACAccountMgr accountMgr() {
		return accountMgr;
	}

	public static ACFileMgr fileMgr() {
		return fileMgr;
	}

	public static ACNotificationMgr notificationMgr() {
		return notificationMgr;
	}

	/** Sends a named message to the app's cloud service; the reply comes to the callback. */
	public static void sendToService(ACMsg req, PayloadCallback<ACMsg> callback) {
		LocalCloud.serve(req, callback);
	}
}
