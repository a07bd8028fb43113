// Stand-in for the cloud SDK: the cloud itself, kept in this process (accounts, verify codes, files, push aliases, the app's message service).
package com.accloud.service;

import android.os.Handler;
import android.os.Looper;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The cloud behind AC. It starts from the JSON file that the system property accloud.data names
 * (-Daccloud.data=path; unset: no records), read when first used and again on reset(), and from
 * what a run adds (addAccount, addRecord, setRecord). The file:
 *
 * <pre>
 * {"accounts": [{"account": "13800138000", "password": "123456", "name": "Ann",
 *                "profile": {"steps_Aim": 8000},
 *                "sport_sync_rt": [{"sport_id": 1, "user_account": "13800138000", ...}],
 *                "sma_data": {"long_min": 30, ...}}],
 *  "addresses": [{"device_mac": "D0:11:22:33:44:55", "watch_type": "SM07", "user_account": "13800138000"}]}
 * </pre>
 *
 * An account's keys other than account, password, name and profile are its records: a list of
 * objects or one object, sent back under the same key by the message that asks for it (sync_sport
 * sport_sync_rt, sync_sleep sleep_sync_rt, sync_rate ratelist, sync_clock clock_sync_rt, sync_sma
 * sma_data), their fields as the app reads them. Account ids (also push aliases) count from 1 in
 * the order accounts are added. "addresses" are the band addresses registered for WeChat.
 *
 * Files are kept under the folder that the system property accloud.files names (default
 * java.io.tmpdir/accloud-files), as bucket/name; download URLs are file: URLs.
 *
 * Messages (AC.sendToService), by name, with request fields and reply:
 * sync_sport, sync_sleep, sync_rate, sync_clock, sync_sma {user_account}: that account's records;
 * getMacAddress {}: mac_list, every registered address; isAddressInWx {address}: "address", an
 * object whose "address" is the address if registered (absent if not); addAddresToWx {address,
 * type}: registers it (device_mac, watch_type, user_account of the signed-in user);
 * dispatcherMsg {dis_account, content_key}: pushes {"method":"dispatcherMsg","content_key":k} to
 * dis_account; responseAsk {user_account, friend_account, agree} (the answer to a friend's
 * askFriend): pushes {"method":"responseAsk","agree":a,"nickName":user's name,"uAccount":user,
 * "fAccount":friend} to friend_account. Pushes are kept as JSON text per account: pushesTo().
 *
 * Each call does its work at once; its answer is posted to the main looper. State stays for the
 * whole process (a test calls reset() to start over); files stay in their folder.
 */
public final class LocalCloud {

	static final int NOT_LOGGED_IN = 3001;
	static final int NOT_FOUND = 3002;
	static final int NO_PERMISSION = 3003;
	static final int UNKNOWN_MESSAGE = 3004;
	static final int NO_SUCH_ACCOUNT = 3501;
	static final int WRONG_PASSWORD = 3504;
	static final int WRONG_CODE = 3505;
	static final int NO_CODE = 3506;
	static final int IO_ERROR = 3013;

	static class Account {
		long id;
		String account;
		String password;
		String name;
		final ACObject profile = new ACObject();
		final ACObject records = new ACObject();

		ACUserInfo info() {
			return new ACUserInfo(id, account, name);
		}
	}

	static class Owner {
		long userId;
		boolean publicRead;
		boolean publicWrite;
	}

	interface Call<T> {
		T run() throws ACException;
	}

	static final Map<String, Account> accounts = new HashMap<String, Account>();
	static final Map<String, String> codes = new HashMap<String, String>();
	static final Set<Long> aliases = new HashSet<Long>();
	static final Map<String, Owner> owners = new HashMap<String, Owner>();
	static final List<ACObject> addresses = new ArrayList<ACObject>();
	static final Map<String, List<String>> pushes = new HashMap<String, List<String>>();
	static Account current;
	private static long nextId;

	private static final Map<String, String> SYNC = new HashMap<String, String>();

	static {
		SYNC.put("sync_sport", "sport_sync_rt");
		SYNC.put("sync_sleep", "sleep_sync_rt");
		SYNC.put("sync_rate", "ratelist");
		SYNC.put("sync_clock", "clock_sync_rt");
		SYNC.put("sync_sma", "sma_data");
		reset();
	}

	private LocalCloud() {
	}

	/** Forgets everything (signed-in user, codes, aliases, pushes) and reloads accloud.data. */
	public static synchronized void reset() {
		accounts.clear();
		codes.clear();
		aliases.clear();
		owners.clear();
		addresses.clear();
		pushes.clear();
		current = null;
		nextId = 1;
		String path = System.getProperty("accloud.data");
		if (path == null || path.length() == 0) {
			return;
		}
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
			JSONArray list = data.optJSONArray("accounts");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject entry = list.getJSONObject(i);
				Account account = newAccount(entry.getString("account"), entry.getString("password"), entry.optString("name"));
				Iterator<String> keys = entry.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					if (key.equals("profile")) {
						account.profile.fields.putAll(((ACObject) value(entry.get(key))).fields);
					} else if (!key.equals("account") && !key.equals("password") && !key.equals("name")) {
						account.records.put(key, value(entry.get(key)));
					}
				}
			}
			list = data.optJSONArray("addresses");
			for (int i = 0; list != null && i < list.length(); i++) {
				addresses.add((ACObject) value(list.get(i)));
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("accloud.data " + path + ": " + e.getMessage(), e);
		}
	}

	private static Object value(Object json) throws JSONException {
		if (json instanceof JSONObject) {
			JSONObject object = (JSONObject) json;
			ACObject result = new ACObject();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				result.put(key, value(object.get(key)));
			}
			return result;
		}
		if (json instanceof JSONArray) {
			JSONArray array = (JSONArray) json;
			List<Object> result = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				result.add(value(array.get(i)));
			}
			return result;
		}
		return json == JSONObject.NULL ? null : json;
	}

	private static Account newAccount(String account, String password, String name) {
		Account user = new Account();
		user.id = nextId++;
		user.account = account;
		user.password = password;
		user.name = name;
		accounts.put(account, user);
		return user;
	}

	/** Adds an account (phone number or email) and returns its user id. */
	public static synchronized long addAccount(String account, String password, String name) {
		return newAccount(account, password, name).id;
	}

	/** Appends a record to the account's list under key (sport_sync_rt, ratelist, ...). */
	@SuppressWarnings("unchecked")
	public static synchronized void addRecord(String account, String key, ACObject record) {
		ACObject records = accounts.get(account).records;
		if (records.get(key) == null) {
			records.put(key, new ArrayList<Object>());
		}
		((List<Object>) records.get(key)).add(record);
	}

	/** Sets the account's one record under key (sma_data). */
	public static synchronized void setRecord(String account, String key, ACObject record) {
		accounts.get(account).records.put(key, record);
	}

	/** The last verify code sent to the account, null if none is pending. */
	public static synchronized String lastVerifyCode(String account) {
		return codes.get(account);
	}

	/** The account's profile as the app set it. */
	public static synchronized ACObject profileOf(String account) {
		return accounts.get(account).profile;
	}

	/** The account's nickname. */
	public static synchronized String nameOf(String account) {
		return accounts.get(account).name;
	}

	/** The pushes sent to the account, oldest first, each as its JSON payload. */
	public static synchronized List<String> pushesTo(String account) {
		List<String> list = pushes.get(account);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	public static synchronized boolean isAliasBound(long userId) {
		return aliases.contains(userId);
	}

	/** Where the file store keeps a file. */
	public static File fileOf(String bucket, String name) {
		String folder = System.getProperty("accloud.files", new File(System.getProperty("java.io.tmpdir"), "accloud-files").getPath());
		return new File(new File(folder, bucket), name);
	}

	static Account account(String account) throws ACException {
		Account user = accounts.get(account);
		if (user == null) {
			throw new ACException(NO_SUCH_ACCOUNT, "no account " + account);
		}
		return user;
	}

	static Account user() throws ACException {
		if (current == null) {
			throw new ACException(NOT_LOGGED_IN, "not logged in");
		}
		return current;
	}

	private static void push(Account to, JSONObject payload) {
		List<String> list = pushes.get(to.account);
		if (list == null) {
			list = new ArrayList<String>();
			pushes.put(to.account, list);
		}
		list.add(payload.toString());
	}

	/** The app's cloud service: answers each message by its name (see the top of this class). */
	public static void serve(final ACMsg req, PayloadCallback<ACMsg> callback) {
		answer(callback, new Call<ACMsg>() {
			@Override
			public ACMsg run() throws ACException {
				String name = req.getName();
				ACMsg reply = new ACMsg();
				reply.setName(name);
				try {
					if (SYNC.containsKey(name)) {
						Object records = account(req.getString("user_account")).records.get(SYNC.get(name));
						if (records != null) {
							reply.put(SYNC.get(name), records);
						}
					} else if ("getMacAddress".equals(name)) {
						reply.put("mac_list", new ArrayList<ACObject>(addresses));
					} else if ("isAddressInWx".equals(name)) {
						ACObject found = new ACObject();
						if (findAddress(req.getString("address")) != null) {
							found.put("address", req.getString("address"));
						}
						reply.put("address", found);
					} else if ("addAddresToWx".equals(name)) {
						addresses.remove(findAddress(req.getString("address")));
						ACObject entry = new ACObject();
						entry.put("device_mac", req.getString("address"));
						entry.put("watch_type", req.getString("type"));
						entry.put("user_account", current == null ? "" : current.account);
						addresses.add(entry);
					} else if ("dispatcherMsg".equals(name)) {
						Account to = account(req.getString("dis_account"));
						push(to, new JSONObject().put("method", name).put("content_key", req.getInt("content_key")));
					} else if ("responseAsk".equals(name)) {
						Account user = account(req.getString("user_account"));
						Account asker = account(req.getString("friend_account"));
						push(asker, new JSONObject().put("method", name).put("agree", req.getInt("agree"))
								.put("nickName", user.name).put("uAccount", user.account).put("fAccount", asker.account));
					} else {
						throw new ACException(UNKNOWN_MESSAGE, "no message " + name);
					}
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				return reply;
			}
		});
	}

	private static ACObject findAddress(String address) {
		for (ACObject entry : addresses) {
			if (address != null && address.equals(entry.getString("device_mac"))) {
				return entry;
			}
		}
		return null;
	}

	/** Runs the call now and posts its value or error to the main looper. */
	static <T> void answer(final PayloadCallback<T> callback, Call<T> call) {
		T value = null;
		ACException error = null;
		synchronized (LocalCloud.class) {
			try {
				value = call.run();
			} catch (ACException e) {
				error = e;
			}
		}
		final T result = value;
		final ACException failure = error;
		post(new Runnable() {
			@Override
			public void run() {
				if (failure == null) {
					callback.success(result);
				} else {
					callback.error(failure);
				}
			}
		});
	}

	static void answer(final VoidCallback callback, Call<?> call) {
		ACException error = null;
		synchronized (LocalCloud.class) {
			try {
				call.run();
			} catch (ACException e) {
				error = e;
			}
		}
		final ACException failure = error;
		post(new Runnable() {
			@Override
			public void run() {
				if (failure == null) {
					callback.success();
				} else {
					callback.error(failure);
				}
			}
		});
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
