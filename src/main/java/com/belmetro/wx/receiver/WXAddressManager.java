/*
 * Checks with the cloud backend whether a band's MAC address is already registered with WeChat
 * and, if not, registers it there. checkIfAddressUpload2AC saves the address in macAddres and
 * sends an isAddressInWx message. A missing or empty answer starts MacAddressAsync, which on a
 * worker thread fetches an access token, asks WeChat for a device id and posts the MAC to the
 * authorize_device endpoint. Only a response containing successflag makes it report the bonded
 * device address back to the backend and, on the UI thread, record the upload in MyApplication and
 * show a toast.
 */
package com.belmetro.wx.receiver;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.bestmafen.utils.L;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmetro.MyApplication;
import com.belmetro.ablecloud.SendMsgManager;
import com.belmetro.healthtracker.R;
import com.belmetro.wx.bean.DataBean;
import com.belmetro.wx.bean.DeviceIdBean;
import com.belmetro.wx.bean.DeviceListBean;
import com.belmetro.wx.bean.TokenBean;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class WXAddressManager {

	public static final String ACTION_UPLOAD_MAC_WX = "ACTION_UPLOAD_MAC_WX";
	/**
	 * Both fields hold the same application instance; mContext is only used for the toast.
	 */
	private MyApplication application = MyApplication.instance;
	private Context mContext = MyApplication.instance;
	/**
	 * Shared with MacAddressAsync: doInBackground reads whatever value the field holds when it
	 * runs, not the value at the time the task was created.
	 */
	private String macAddres = "";
	public static final String TAG = "TAG";

	/** The WeChat API server; the system property wx.api points it elsewhere (a local stand-in). */
	private String wxApi = System.getProperty("wx.api", "https://api.weixin.qq.com");
	/**
	 * Built once when the manager is created, so setting wx.api after that does not change these
	 * URLs.
	 */
	private String tokenUrl = wxApi + "/cgi-bin/token?grant_type=client_credential&appid=YOUR_APP_ID&secret=YOUR_APP_SECRET";
	/**
	 * The access token is appended at call time; getDeviceId also adds the product_id parameter.
	 */
	private String deviceIDUrl = wxApi + "/device/getqrcode?access_token=";
	private String authDeviceUrl = wxApi + "/device/authorize_device?access_token=";
	/**
	 * Matched as a substring of the raw response text, not parsed, so it only matches this exact
	 * key order with no spaces, e.g. {"errcode":0,"errmsg":"ok"}.
	 */
	private String successflag = "\"errcode\":0,\"errmsg\":\"ok\"";

	public void checkIfAddressUpload2AC(final String address) {
		macAddres = address;
		ACMsg msdMsg = new ACMsg();
		msdMsg.setName("isAddressInWx");
		msdMsg.put("address", address);
		SendMsgManager.getSendSerivceIntance().sendMsg(msdMsg,
				new PayloadCallback<ACMsg>() {
					@Override
					public void success(ACMsg msg) {
						// The reply carries a nested "address" object; a null or empty value
						// inside it is read as not yet uploaded.
						String addressInServer = (String) msg.getACObject("address").get("address");
						if (addressInServer == null
								|| addressInServer.equals("")) {
							L.w(TAG, "未上传 ");
							// A new task is created on each call because an AsyncTask instance can
							// be executed only once.
							MacAddressAsync macAddressAsync = new MacAddressAsync();
							macAddressAsync.execute();
						} else {
							L.w(TAG, "已经上传 ");
						}
					}

					@Override
					public void error(final ACException ret) {
						L.e(TAG, "find mac error " + ret.getErrorCode()
								+ "/errorMsg : " + ret.getMessage());
					}
				});
	}

	class MacAddressAsync extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Each step returns null on failure, and a null here makes onPostExecute do nothing.
			TokenBean tokenBean = getToken();
			if (tokenBean != null) {
				DeviceIdBean deviceIdBean = getDeviceId(tokenBean
						.getAccess_token());
				if (deviceIdBean != null) {
					String macPost = postMac2WX(tokenBean.getAccess_token(),
							deviceIdBean.getDeviceid(), macAddres);
					// The backend report is sent from the worker thread; its own result arrives
					// later through the callback.
					if (macPost != null && !macPost.equals("")
							&& macPost.contains(successflag)) {
						L.i(TAG, "start postMac 2 ablecloud");
						uploadMac2AC();
					}
					// The raw response is returned even when it lacks successflag, so
					// onPostExecute repeats the same check.
					return macPost;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && !result.equals("")
					&& result.contains(successflag)) {
				L.i(TAG, "postMac2WX result = " + result);
				// Persists the flag in the application; nothing in this class reads it back.
				application.editHasUploadMAC2WX(true);
				Toast.makeText(mContext, R.string.wx_attention,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private TokenBean getToken() {
		try {
			HttpGet httpGet = new HttpGet(tokenUrl);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(httpGet);
			String result = EntityUtils.toString(response.getEntity());
			if (result == null || result.equals("")) {
				return null;
			}
			// the response carries the access token, so only its size is logged
			L.i(TAG, "getToken result length = " + result.length());
			Gson gson = new Gson();
			// A JSON error body still parses into a non-null TokenBean, so the caller goes on to
			// request a device id with whatever token field it has.
			return gson.fromJson(result,
					new TypeToken<TokenBean>() {
					}.getType());
		} catch (ClientProtocolException e) {
			L.e(TAG, "getToken CLIENT error = " + e.getMessage());
			return null;
		} catch (ParseException e) {
			L.e(TAG, "getToken Parse error = " + e.getMessage());
			return null;
		} catch (IOException e) {
			L.e(TAG, "getToken IO error = " + e.getMessage());
			return null;
		}
	}

	private DeviceIdBean getDeviceId(String AccessToken) {
		int productCode = 5275;
		if (application.getWatchType().equals("SM07")) {
			productCode = 5275;
		}
		try {
			HttpGet httpGet = new HttpGet(deviceIDUrl + AccessToken
					+ "&product_id=" + productCode);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(httpGet);
			String result = EntityUtils.toString(response.getEntity());
			if (result == null || result.equals("")) {
				return null;
			}
			// Unlike the token, the full device id response is logged.
			L.i(TAG, "getDeviceId result = " + result);
			Gson gson = new Gson();
			return gson.fromJson(result,
					new TypeToken<DeviceIdBean>() {
					}.getType());
		} catch (ClientProtocolException e) {
			L.e(TAG, "getDeviceId CLIENT error = " + e.getMessage());
			return null;
		} catch (ParseException e) {
			L.e(TAG, "getDeviceId PARSE error = " + e.getMessage());
			return null;
		} catch (IOException e) {
			L.e(TAG, "getDeviceId IO error = " + e.getMessage());
			return null;
		}
	}

	private String postMac2WX(String AccessToken, String deviceId,
			String macString) {
		// One device entry whose fields are serialised by Gson under their field names into the
		// authorize_device request body.
		DeviceListBean deviceListBean = new DeviceListBean();
		deviceListBean.setId(deviceId);
		deviceListBean.setMac(macString);
		deviceListBean.setConnect_protocol("3");
		deviceListBean.setAuth_key("1234567890ABCDEF1234567890ABCDEF");
		deviceListBean.setClose_strategy("1");
		deviceListBean.setConn_strategy("1");
		deviceListBean.setCrypt_method("1");
		deviceListBean.setAuth_ver("1");
		deviceListBean.setManu_mac_pos("-1");
		deviceListBean.setSer_mac_pos("-2");
		deviceListBean.setBle_simple_protocol("1");
		ArrayList<DeviceListBean> arrayList = new ArrayList<DeviceListBean>();
		arrayList.add(deviceListBean);
		DataBean dataBean = new DataBean();
		// Set to "1" to match the single entry added to the list above.
		dataBean.setDevice_num("1");
		dataBean.setDevice_list(arrayList);
		dataBean.setOp_type("1");
		String result = null;
		try {
			Gson gson = new Gson();
			// This string is only logged; the body is serialised again for the entity below.
			String json = gson.toJson(dataBean);
			Log.e(TAG, "json = " + json);
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(authDeviceUrl + AccessToken);
			StringEntity stringEntity = new StringEntity(gson.toJson(dataBean),
					"UTF-8");
			stringEntity.setContentType("text/json");
			stringEntity.setContentEncoding(new BasicHeader("Content-Type",
					"application/json"));
			httpPost.setEntity(stringEntity);
			HttpResponse response = httpClient.execute(httpPost);
			result = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			L.e(TAG, "postMac2WX error = " + e.getMessage());
			return null;
		}
		return result;
	}

	private void uploadMac2AC() {
		L.i(TAG, "uploadMac2AC");
		// Uses the bonded device address, not macAddres; an empty address skips the report.
		String address = application.getBondedDeviceAddress();
		if (!"".equals(address)) {
			String type;
			// Exact matches only: "SM07B" and "SM07" map to themselves, and any other watch type
			// is reported as "SM0204".
			if (application.getWatchType().equals("SM07B")) {
				type = "SM07B";
			} else if (application.getWatchType().equals("SM07")) {
				type = "SM07";
			} else {
				type = "SM0204";
			}
			L.w(TAG, "同步MAC地址数据到服务器");
			ACMsg msMsg = new ACMsg();
			msMsg.setName("addAddresToWx");
			msMsg.put("address", address);
			msMsg.put("type", type);
			// The callback only logs the outcome; nothing is retried and no state changes.
			SendMsgManager.getSendSerivceIntance().sendMsg(msMsg, new PayloadCallback<ACMsg>() {

                @Override
                public void success(ACMsg msg) {
                    L.w(TAG, "同步MAC地址数据到服务器成功");
                }

                @Override
                public void error(ACException e) {
                    L.e("同步MAC地址数据到服务器失败 error = " + e.getMessage());
                }
            });
		}
	}
}
