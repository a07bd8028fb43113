/*
 * Listens for notifications posted on the device and forwards selected ones inside the app as one
 * byte-array broadcast. onNotificationPosted reads the posting app's label and the notification's
 * title and text. It then checks a switch in the "sma" preferences: a single switch covers the
 * listed messaging packages, and every other app has its own switch. If the switch is on, it calls
 * sendMessage, which packs the shared tittle and message fields into a 16-byte title block
 * followed by up to 200 message bytes. showSms and getNameByNumber read the SMS inbox and contacts
 * to rebuild the message field as "sender:body", remembering the last inbox id seen.
 */
package com.belmetro;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.bestmafen.utils.L;
import com.belmetro.ble.CmdKeyValue;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class NotificationService extends NotificationListenerService {
    private static final int NOTIFICATION_TITLE_TYPE = 9;//Tittle
    private static final int NOTIFICATION_CONTENT_TYPE = 10;//Content
    /**
     * Package names treated as messaging apps: a match is gated by the single "msg_notic"
     * preference rather than by a preference keyed on the package name.
     */
    private static final String[] SMS ={"com.android.mms",
                                        "com.google.android.apps.messaging",
                                        "com.android.contacts",
                                        "com.sonyericsson.conversations",
                                        "com.samsung.android.messaging"};

    SharedPreferences preferences;

    /**
     * Inbox _id of the newest row showSms has visited; a later scan stops when it reaches this id
     * again, so an already handled SMS is not rebuilt.
     */
    private String smsID;
    private String tittle ="";
    private String message ="";
    /**
     * Set after a WhatsApp notification whose title holds both brackets; the next WhatsApp
     * notification with its switch on is then dropped and the flag cleared.
     */
    private boolean isContainBracket =false;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        String packageName = sbn.getPackageName().trim();
        L.i("onNotificationPosted " + packageName);
        if (packageName==null) return;
        // Preferences are read again on every posting, so a switch changed in settings applies
        // from the next notification on.
        preferences = getSharedPreferences("sma", Context.MODE_PRIVATE);

        tittle = getProgramNameByPackageName(this,packageName);
        String [] msgs = getNotificationText(notification);
        // Arrays.toString joins title and text with brackets, e.g. title "Ann" and text "Hi" give
        // "[Ann, Hi]", so message is never empty here.
        message = Arrays.toString(msgs);

        if (isContains(SMS,packageName)){
            boolean isMessageOpen  = preferences.getBoolean("msg_notic",false);
            if (isMessageOpen){sendMessage();}
        }else{
            // Any other app is forwarded only if a boolean stored under its exact package name is
            // true; a missing key counts as off.
            boolean value  = preferences.getBoolean(packageName,false);
            if (value){

                // Trace: a WhatsApp title "Team (3 messages)" is sent and sets the flag; the next
                // WhatsApp posting returns early and clears it.
                if (TextUtils.equals(packageName,"com.whatsapp")){
                    if (isContainBracket){
                        isContainBracket=false;
                        return;
                    }
                    if (msgs[0].contains("(")&&msgs[0].contains(")")){
                        isContainBracket=true;
                    }
                }
                L.e(packageName+" = "+true);
                sendMessage();
            }
        }
    }

    public void sendMessage(){
        // The title block is always 16 bytes; unused bytes keep their zero default, so a shorter
        // title is zero-padded.
        byte[] tittle_cmd = new byte[16];
        byte [] t_cmd = null;
        byte [] m_cmd = null;
        byte[] message_cmd;
        try {
            t_cmd = tittle.trim().getBytes("utf-8");
            m_cmd = message.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A 20-byte title keeps its first 16 bytes; a 5-byte title fills bytes 0 to 4 and leaves
        // the rest zero.
        if (t_cmd != null&&t_cmd.length>0){
            if (t_cmd.length>=16){
                for (int i = 0; i < 16; i++) {
                    tittle_cmd[i]=t_cmd[i];
                }
            }else {
                for (int i = 0; i < t_cmd.length; i++) {
                    tittle_cmd[i]=t_cmd[i];
                }
            }
        }
        // Nothing is broadcast when the message encodes to no bytes.
        if (m_cmd != null&&m_cmd.length>0){
            if (m_cmd.length>200){
                message_cmd = new byte[200];
                for (int i = 0; i < 200; i++) {
                    message_cmd[i]=m_cmd[i];
                }
            }else {
                message_cmd = new byte[m_cmd.length];
                for (int i = 0; i < m_cmd.length; i++) {
                    message_cmd[i]=m_cmd[i];
                }
            }

            // Layout: bytes 0 to 15 hold the title and the message starts at offset 16; a 250-byte
            // message is cut to 200, giving a 216-byte command.
            final byte[] cmd = new byte[message_cmd.length+tittle_cmd.length];

            int t_length = tittle_cmd.length;
            int m_length = message_cmd.length;
            for (int i = 0; i <t_length ; i++) {
                cmd[i]=tittle_cmd[i];
            }
            for (int i = 0; i <m_length ; i++) {
                // The fixed offset 16 equals tittle_cmd.length, so the message follows the padded
                // title directly.
                cmd[i+16]=message_cmd[i];
            }
            L.i("NotificationService >>>> sendMessage = "+tittle+","+message);

            // The packed bytes travel under the "message_btyes" extra, with the action key marking
            // the broadcast as a send-message request.
            Intent messageIntent = new Intent(CmdKeyValue.AskAction.AskActionString);
            messageIntent.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.send_message);
            messageIntent.putExtra("message_btyes", cmd);
            messageIntent.setPackage(getPackageName()); // the message text stays inside this app
            sendBroadcast(messageIntent);
        }
    }

    public boolean isContains(String[] arr,String targetValue){
        // Exact, case-sensitive match on the whole package name.
        return Arrays.asList(arr).contains(targetValue);
    }

    /**
     * Returns the app's user-visible label, or an empty string if the package is not installed,
     * which leaves the title block zero-filled.
     */
    public String getProgramNameByPackageName(Context context, String packageName){
        PackageManager pm = context.getPackageManager();
        String name = "";
        try{
            name = pm.getApplicationLabel(pm.getApplicationInfo(packageName,PackageManager.GET_META_DATA)).toString();
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return name;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    public void showSms(){

        Cursor cur = null;

        try{
            // Rows are sorted by _id descending, so the first row is the latest SMS.
            cur = getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, "_id desc");

            if (cur!=null) {

                while (cur.moveToNext()) {
                    String msgbody = cur.getString(cur.getColumnIndex("body"));
                    String mobile = cur.getString(cur.getColumnIndex("address"));
                    String ID = cur.getString(cur.getColumnIndex("_id"));
                    // On the first call smsID is null and no row matches; afterwards, meeting the
                    // remembered id means no newer message exists.
                    if (ID.equals(smsID)) break;
                    smsID = ID;
                    if (msgbody!=null&&mobile!=null) {
                        String name = getNameByNumber(mobile);
                        // A contact name replaces the number when one is found; a null or empty
                        // lookup keeps the raw address.
                        if (name!=null&&!"".equals(name)){
                            mobile = name;
                        }
                        message = mobile+":"+msgbody;
                        break;

                    }

                }
            }

        } catch(Exception e) {

            // Any failure leaves message unchanged, and the finally block still closes the cursor.
            return;

        } finally {

            if (cur != null) {
                cur.close();
            }

        }

    }

    /**
     * Returns null if the query yields no cursor, an empty string if no contact number matches
     * exactly, otherwise the display name of the first matching row.
     */
    private String getNameByNumber(String mobile){
        String name=null;
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        Cursor cursor = this.getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        projection,
                        ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                        new String[]{mobile}, null);
        if (cursor != null) {
            name = "";
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                int nameFieldColumnIndex = cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                name = cursor.getString(nameFieldColumnIndex);
            }
            cursor.close();
        }
        return name;
    }

    public String[] getNotificationText(Notification notification) {
        String tittle_text;
        String content_text;

        Bundle extras = notification.extras;

        tittle_text = extras.getString(Notification.EXTRA_TITLE);

        // Bundle.getString returns null when EXTRA_TITLE holds a non-String CharSequence, so this
        // fallback converts whatever object is stored with String.valueOf.
        if (TextUtils.isEmpty(tittle_text) && extras.get(Notification.EXTRA_TITLE) != null)
            tittle_text = String.valueOf(extras.get(Notification.EXTRA_TITLE));
        if (TextUtils.isEmpty(tittle_text)) tittle_text = "";

        CharSequence chatContent = extras.getCharSequence(Notification.EXTRA_TEXT);
        content_text = chatContent != null && !TextUtils.isEmpty(chatContent) ? chatContent.toString() : "";

        // Index 0 is the title and index 1 the body; both are non-null, possibly empty.
        return new String[]{tittle_text, content_text};
    }


}
