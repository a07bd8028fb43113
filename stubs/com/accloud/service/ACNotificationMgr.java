// Stand-in for the cloud SDK: the push aliases bound to this device (an alias is a user id).
package com.accloud.service;

import com.accloud.cloudservice.VoidCallback;

/** Errors: 3501 no account has the id, 3002 the alias is not bound. */
public class ACNotificationMgr {

	public void addAlias(final long userId, VoidCallback callback) {
		LocalCloud.answer(callback, new LocalCloud.Call<Void>() {
			@Override
			public Void run() throws ACException {
				for (LocalCloud.Account user : LocalCloud.accounts.values()) {
					if (user.id == userId) {
						LocalCloud.aliases.add(userId);
						return null;
					}
				}
				throw new ACException(LocalCloud.NO_SUCH_ACCOUNT, "no user " + userId);
			}
		});
	}

	public void removeAlias(final long userId, VoidCallback callback) {
		LocalCloud.answer(callback, new LocalCloud.Call<Void>() {
			@Override
			public Void run() throws ACException {
				if (!LocalCloud.aliases.remove(userId)) {
					throw new ACException(LocalCloud.NOT_FOUND, "alias " + userId + " not bound");
				}
				return null;
			}
		});
	}
}
