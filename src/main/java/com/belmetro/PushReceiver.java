/*
 * Handles push broadcasts that carry a client id, a JSON payload for the friend-pairing feature,
 * or both. A client id is stored in the "sma" preferences and, while is_login is true, uploaded to
 * the cloud user profile; a successful upload then clears is_login. The payload's "method" field
 * selects one of four actions. It can show a friend request with agree and decline buttons,
 * forward a numeric key to the device interaction broadcast, report a request's outcome and save
 * the new friend, or clear the saved friend after unbinding. Account and nickname values parsed
 * from the payload sit in instance fields shared by these branches.
 */
package com.belmetro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.belmetro.activity.PairedActivity;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.healthtracker.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    NotificationManager nm;
    SharedPreferences preferences ;
    ClickBroadCastReceiver receiver;
	
	/**
	 * These are overwritten only when the payload contains the matching key, so an absent key
	 * leaves the value from an earlier assignment on this instance.
	 */
	private String userAccount = "";
	private String friendAccount = "";
	private String msgContent = "";
	private String nickName = "";
	private String fnickName = "";
	private String methodName = "";

	@Override
	public void onReceive(Context context, Intent intent) {

          try {
              Bundle bundle = intent.getExtras();
              nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
              String client_id = bundle.getString("clientid");
              preferences = context.getSharedPreferences("sma", Context.MODE_PRIVATE);
              // Defaults to true, so the first client id received is uploaded even if the key was
              // never written.
              boolean isLogin  = preferences.getBoolean("is_login",true);
              if (client_id!=null&&isLogin){
                  // The id is saved locally before and regardless of the upload result.
                  preferences.edit().putString("client_id",client_id).commit();
                  ACObject uprofile = new ACObject();
                  uprofile.put("client_id",client_id);
                  AC.accountMgr().setUserProfile(uprofile, new VoidCallback() {
                      @Override
                      public void success() {
                          // After a successful upload, later client ids are only stored locally
                          // while the flag stays false; an upload error leaves it true, so the
                          // next broadcast tries again.
                          preferences.edit().putBoolean("is_login",false).commit();
                          Log.e("ljh","成功获取client_id: "+client_id);
                      }

                      @Override
                      public void error(ACException e) {

                      }
                  });
              }

              byte[] payload = bundle.getByteArray("payload");
              if (payload != null) {
                  // The payload bytes are decoded with the platform default charset before JSON
                  // parsing.
                  String data = new String(payload);
                  JSONObject TotalJson = new JSONObject(data);
                  if (TotalJson != null) {

                      // getString throws JSONException when "method" is missing, which skips every
                      // branch and lands in the catch at the end.
                      methodName = TotalJson.getString("method");
                      if (TotalJson.has("uAccount")) {
                          // uAccount goes into friendAccount and fAccount into userAccount; the
                          // button intents and the responseAsk branch read these fields.
                          friendAccount = TotalJson.getString("uAccount");
                      }
                      if (TotalJson.has("fAccount")) {
                          userAccount = TotalJson.getString("fAccount");
                      }
                      //method = askFriend
                      if (methodName.equals("askFriend")) {
                          // No request notification is shown without a non-empty friendAccount.
                          if ((friendAccount != null) && !friendAccount.equals("")) {

                              // A local variable, separate from the fnickName field used by
                              // responseAsk.
                              String fnickName = TotalJson.getString("nickName");
                              Notification notification = new Notification();
                              RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                                      R.layout.push_notification);
                              remoteViews.setTextViewText(R.id.content, fnickName + context.getResources().getString(R.string.add_new_friend));
                              notification.contentView = remoteViews;
                              notification.tickerText = "Sma Pair";
                              notification.icon = R.drawable.notic_icon;
                              notification.flags |= Notification.FLAG_AUTO_CANCEL;
                              notification.defaults = Notification.DEFAULT_SOUND;
                              notification.when = System.currentTimeMillis();

                              Intent AskAgree = new Intent("matchAsk_Agree");

                              AskAgree.putExtra("friendAccount", friendAccount);

                              AskAgree.putExtra("userAccount", userAccount);

                              AskAgree.putExtra("FrnickName", fnickName);

                              // Both PendingIntents use request code 0 but differ by action, so
                              // they stay distinct; FLAG_CANCEL_CURRENT voids an earlier intent
                              // with the same action, leaving only the newest request's buttons
                              // live.
                              PendingIntent ApendingIntent =PendingIntent.getBroadcast(context, 0,AskAgree, PendingIntent.FLAG_CANCEL_CURRENT);

                              remoteViews.setOnClickPendingIntent(R.id.agree_btn, ApendingIntent);


                              Intent AskunAgree = new Intent("matchAsk_NAgree");

                              AskunAgree.putExtra("friendAccount", friendAccount);

                              AskunAgree.putExtra("userAccount", userAccount);

                              AskunAgree.putExtra("FrnickName", fnickName);

                              PendingIntent ANpendingIntent =PendingIntent.getBroadcast(context, 0,AskunAgree, PendingIntent.FLAG_CANCEL_CURRENT);

                              remoteViews.setOnClickPendingIntent(R.id.unagree_btn, ANpendingIntent);

                              // The fixed id 110 makes a new request replace any request
                              // notification still shown.
                              nm.notify(110, notification);
                          }
                      // method =dispatcherMsg
                      } else if (methodName.equals("dispatcherMsg")) {
                          // content_key must be an int; it is rebroadcast unchanged as "pair_key".
                          int key = TotalJson.getInt("content_key");
                          Intent pair_intent = new Intent();
                          pair_intent.setAction(CmdKeyValue.Action.InteractAction);
                          pair_intent.putExtra("pair_key", key);
                          context.sendBroadcast(pair_intent);

                          // method =responseAsk
                      } else if (methodName.equals("responseAsk")) {
                          Notification notification = new Notification();
                          notification.icon = R.drawable.notic_icon;
                          notification.defaults = Notification.DEFAULT_SOUND;
                          notification.flags |= Notification.FLAG_AUTO_CANCEL;
                          notification.when = System.currentTimeMillis();

                          // Only an agree value of 1 counts as accepted; any other integer takes
                          // the decline path.
                          int rt = TotalJson.getInt("agree");
                          fnickName = TotalJson.getString("nickName");

                          if (rt == 1) {//同意好友申请

                              Intent AgreeIntent = new Intent(context, PairedActivity.class);
                              // CLEAR_TOP brings an existing PairedActivity forward, closing
                              // activities above it, instead of stacking another copy.
                              AgreeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                              AgreeIntent.putExtra("nickName", fnickName);

                              AgreeIntent.putExtra("friendAccount", friendAccount);

                              PendingIntent OkayIntent = PendingIntent.getActivity(
                                      context, 0, AgreeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                              msgContent = fnickName + context.getResources().getString(R.string.add_agree_msg);

                              notification.setLatestEventInfo(context, "Sma Pair", msgContent, OkayIntent);

                              // Other components learn of the new friend from this broadcast, and
                              // the two preference keys keep the friend for later; unBondFriends
                              // clears the same keys.
                              Intent friendIntent = new Intent(CmdKeyValue.Action.FriendAskActionString);

                              friendIntent.putExtra("fnickName", fnickName);
                              friendIntent.putExtra("friendAccount", friendAccount);
                              context.sendBroadcast(friendIntent);
                              preferences.edit().putString("friendName", fnickName).commit();
                              preferences.edit().putString("friend_Account", friendAccount).commit();

                          } else {//不同意好友申请

                              msgContent = context.getResources().getString(R.string.add_unagree_msg)
                                      + fnickName + context.getResources().getString(R.string.agree_verify);
                              // The decline notice carries an intent with no target, so it links
                              // to no screen.
                              Intent notAgreeIntent = new Intent();
                              PendingIntent NoIntent = PendingIntent.getActivity(
                                      context, 0, notAgreeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                              notification.setLatestEventInfo(context, "Sma Pair", msgContent, NoIntent);

                          }
                          // The fixed id 120 makes a newer outcome replace an older one.
                          nm.notify(120, notification);
                      //method =unBondFriends
                      } else if (methodName.equals("unBondFriends")) {

                          String friendName = TotalJson.getString("nickName");

                          // A second manager from the same system service; the shared nm field
                          // would serve equally.
                          NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                          Notification notification = new Notification();

                          notification.flags |= Notification.FLAG_AUTO_CANCEL;
                          notification.defaults = Notification.DEFAULT_SOUND;
                          notification.ledARGB = Color.BLUE;
                          notification.ledOnMS = 5000; //闪光时间，毫秒
                          notification.flags |= Notification.FLAG_SHOW_LIGHTS;

                          notification.icon = R.drawable.notic_icon;
                          CharSequence contentTitle = context.getResources().getString(R.string.alert_title); // 通知栏标题
                          Intent notificationIntent = new Intent();
                          PendingIntent contentItent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                          notification.setLatestEventInfo(context, contentTitle, friendName+ context.getResources().getString(R.string.unbond_done_msg), contentItent);
                          // Id 0 is separate from the request (110) and outcome (120) ids, so the
                          // unbind notice does not replace them.
                          notificationManager.notify(0, notification);

                          // Empty strings, not removed keys, mark that no friend is paired.
                          preferences.edit().putString("friendName", "").commit();
                          preferences.edit().putString("friend_Account", "").commit();
                          // A plain action broadcast, so any receiver registered for
                          // "unBondIntent" can react to the unbind.
                          context.sendBroadcast(new Intent("unBondIntent"));
                      }

                  }

              }

          } catch (JSONException e) {
              // Only JSON errors are caught: a missing key or malformed payload stops the rest of
              // the payload handling, while the client id step above has already run.
              Log.e("ljh",e.getMessage());
          }
	}
}
