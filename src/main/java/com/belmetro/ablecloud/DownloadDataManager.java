/*
 * Pulls a user's saved sport, sleep, heart-rate, alarm and band-setting records from the cloud and
 * stores them on the phone. Each download method builds an ACMsg named for one sync kind, tags it
 * with the account given to the constructor, sends it through the shared SendMsgManager and
 * handles the reply later in a PayloadCallback. List replies become entity rows marked with sync
 * flag 1 and written through SmaDao; the settings reply is written into the "sma" shared
 * preferences. The methods share no state beyond these objects and need no call order, and a
 * failed request is only logged. Date strings not already in yyyy-MM-dd form are rewritten through
 * isyyyy_MM_dd and formatDate.
 */
package com.belmetro.ablecloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACObject;
import com.bestmafen.utils.L;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.RateEntity;
import com.belmetro.db.entity.SleepEntity;
import com.belmetro.db.entity.SportEntity;
import com.belmetro.entity.ClockEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadDataManager {

    private SmaDao dao;
    private String userAccount;
    private SendMsgManager sendManager;
    private SharedPreferences preferences;

    /**
     * Every download writes through this one SmaDao and the private "sma" preferences file, and
     * tags its request with this account.
     */
    public DownloadDataManager(String user_Account, Context mContext) {
        userAccount = user_Account;
        dao = new SmaDao(mContext);
        sendManager = SendMsgManager.getSendSerivceIntance();
        preferences = mContext.getSharedPreferences("sma", Context.MODE_PRIVATE);
    }

    // 同步运动数据
    public void downloadSport() {
        ACMsg msg = new ACMsg();
        msg.setName("sync_sport");
        msg.put("user_account", userAccount);
        sendManager.sendMsg(msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg msg) {
                // A missing or empty "sport_sync_rt" list writes nothing and leaves local sport
                // data as it was.
                List<ACObject> aclist = msg.getList("sport_sync_rt");
                if (aclist != null && aclist.size() > 0) {
                    for (ACObject obj : aclist) {
                        SportEntity sport = new SportEntity();
                        sport.setSport_id(obj.getLong("sport_id"));
                        sport.setUserAccount(obj.get("user_account").toString());
                        String macAddress = obj.get("mac_Address").toString();
                        sport.setMacAddress(macAddress);
                        // Numbers arrive as generic values and are parsed from their text; a value
                        // that is not a decimal integer makes parseInt throw, which ends the loop
                        // and skips the remaining rows.
                        sport.setOffSet(Integer.parseInt(obj.get("offset").toString()));
                        sport.setSteps(Integer.parseInt(obj.get("steps").toString()));
                        sport.setDistance(Float.parseFloat(obj.get("distance").toString()));
                        sport.setCalorie(Float.parseFloat(obj.get("calorie").toString()));
                        String str = obj.get("count_date").toString();
                        // An eight-digit yyyyMMdd value gets its dashes inserted by formatDate; a
                        // value that already matches yyyy-MM-dd is kept as is.
                        if (!isyyyy_MM_dd(str)) {
                            str = formatDate(str);
                        }
                        sport.setCountDate(str);
                        sport.setSync(1);

                        // The row is stored under this manager's account, not under the
                        // user_account read from the row.
                        dao.addSportData(sport, userAccount);
                    }
                }
            }

            @Override
            public void error(ACException e) {
                L.e("download sport error " + e.getErrorCode() + "/errorMsg : " + e.getMessage());
            }
        });
    }

    // 同步睡眠数据
    public void downloadSleep() {
        ACMsg msg = new ACMsg();
        msg.setName("sync_sleep");
        msg.put("user_account", userAccount);
        sendManager.sendMsg(msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg msg) {
                List<ACObject> aclist = msg.getList("sleep_sync_rt");
                if (aclist != null && aclist.size() > 0) {
                    for (ACObject obj : aclist) {
                        SleepEntity sleep = new SleepEntity();
                        String str = obj.getString("sleep_date").toString();
                        if (!isyyyy_MM_dd(str)) {
                            str = formatDate(str);
                        }
                        sleep.setSleep_date(str);
                        sleep.setSleep_id(obj.getLong("sleep_id"));
                        sleep.setUserAccount(obj.getString("user_account"));
                        // The cast to Object selects String.valueOf(Object), so a missing
                        // action_time is stored as the text "null" instead of throwing.
                        sleep.setActionTime(String.valueOf((Object) obj.get("action_time")));
                        // The server's time_type becomes the sleep model; both longs are narrowed
                        // to int.
                        sleep.setSleep_model((int) obj.getLong("time_type"));
                        sleep.setSleep_type((int) obj.getLong("sleep_type"));
                        String macAddress = obj.getString("mac_Address");
                        sleep.setMacAddress(macAddress);
                        sleep.setSync(1);
                        dao.addSleepData(userAccount, sleep);
                    }
                }
            }

            @Override
            public void error(ACException e) {
                L.e("download sleep error " + e.getErrorCode() + "/errorMsg : " + e.getMessage());
            }
        });
    }

    // 同步心率数据
    public void downloadRate() {
        ACMsg msg = new ACMsg();
        msg.setName("sync_rate");
        msg.put("user_account", userAccount);
        sendManager.sendMsg(msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg msg) {
                List<ACObject> aclist = msg.getList("ratelist");
                if (aclist != null && aclist.size() > 0) {
                    for (ACObject obj : aclist) {
                        RateEntity rate = new RateEntity();
                        rate.setUserAccount(obj.getString("user_account"));
                        rate.setRate_Id(obj.getLong("rate_id"));
                        rate.setRate_value(obj.getInt("rate_value"));
                        // rate_time is read as a string and parsed to a long, so it must hold only
                        // decimal digits.
                        rate.setRate_time(Long.parseLong(obj.getString("rate_time")));
                        rate.setRate_status(obj.getInt("rate_status"));
                        rate.setRate_date(obj.getString("rate_date"));
                        rate.setSync(1);
                        dao.addRateData(rate, userAccount);
                        // Every stored row is logged at error level.
                        L.e("rate data = [" + rate.toString() + "]");
                    }
                }
            }

            @Override
            public void error(ACException e) {
                L.e("download rate error " + e.getErrorCode() + "/errorMsg : " + e.getMessage());
            }
        });
    }

    // 同步闹钟
    public void downloadClock() {
        ACMsg msg = new ACMsg();
        msg.setName("sync_clock");
        msg.put("user_account", userAccount);
        sendManager.sendMsg(msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg msg) {
                List<ACObject> aclist = msg.getList("clock_sync_rt");
                if (aclist != null && (aclist.size() > 0)) {
                    // Local clocks are deleted only when the reply holds at least one clock, so an
                    // empty or missing list keeps the alarms already on the phone.
                    dao.delAllClocks(userAccount);
                    for (ACObject obj : aclist) {
                        ClockEntity clock = new ClockEntity();
                        clock.setAccount(obj.getString("user_account"));
                        clock.setClockName(obj.getString("name"));
                        // The key used here is whatever CmdKeyValue.BLE.MacAddress holds when the
                        // reply arrives, not a fixed string.
                        clock.setMacAddress(obj.getString(CmdKeyValue.BLE.MacAddress));
                        clock.setClock_time(obj.get("clock_time").toString());
                        clock.setOpenOrClose((int) obj.getLong("clockOpen"));
                        clock.setRepeat((int) obj.getLong("repeat"));
                        clock.setYear((int) obj.getLong("year"));
                        clock.setMonth((int) obj.getLong("month"));
                        clock.setDay((int) obj.getLong("day"));
                        clock.setMon_day((int) obj.getLong("mon_day"));
                        clock.setTues_day((int) obj.getLong("tues_day"));
                        clock.setWes_day((int) obj.getLong("wes_day"));
                        clock.setThur_day((int) obj.getLong("thur_day"));
                        clock.setFrid_day((int) obj.getLong("frid_day"));
                        clock.setSta_day((int) obj.getLong("sta_day"));
                        clock.setSun_day((int) obj.getLong("sun_day"));
                        // The server's clock_id becomes the local _id, so it decides which row
                        // addNewClock writes.
                        clock.set_id((int) obj.getLong("clock_id"));

                        clock.setSync(1);

                        dao.addNewClock(userAccount, clock);
                    }
                }
            }

            @Override
            public void error(ACException e) {
                L.e("download clock error " + e.getErrorCode() + "/errorMsg : " + e.getMessage());
            }
        });
    }

    // 同步sma数据
    public void downloadSma() {
        ACMsg msg = new ACMsg();
        msg.setName("sync_sma");
        msg.put("user_account", userAccount);
        sendManager.sendMsg(msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg msg) {
                // The settings come back as one object, not a list; if it is absent the
                // preferences are left untouched.
                ACObject obj = (ACObject) msg.get("sma_data");
                if (obj != null) {
                    // Cloud and local names differ, for example long_min is stored as
                    // long_sit_time. Each value is committed with its own editor, so each write is
                    // finished before the next starts.
                    preferences.edit().putInt("long_sit_time", (int) obj.getLong("long_min")).commit();
                    preferences.edit().putInt("long_sit_start", (int) obj.getLong("long_sit_start")).commit();
                    preferences.edit().putInt("long_sit_end", (int) obj.getLong("long_sit_end")).commit();
                    preferences.edit().putString("long_sit_weekDays", obj.getString("weeks")).commit();
                    boolean open_lost = false;
                    // Only a stored 1 turns a switch on; 0 or any other number turns it off.
                    open_lost = obj.getLong("lost_open") == 1;
                    preferences.edit().putBoolean("lost_notice", open_lost).commit();
                    boolean msg_notic = false;
                    msg_notic = obj.getLong("msg_notic") == 1;
                    preferences.edit().putBoolean("msg_notic", msg_notic).commit();
                    boolean tel_notic = false;
                    tel_notic = obj.getLong("tel_notic") == 1;
                    preferences.edit().putBoolean("call_notic", tel_notic).commit();
                    boolean long_sit_open = false;
                    long_sit_open = obj.getLong("long_sit_open") == 1;
                    preferences.edit().putBoolean("long_sit", long_sit_open).commit();
                }
            }

            @Override
            public void error(ACException e) {
                L.e("download sma error " + e.getErrorCode() + "/errorMsg : " + e.getMessage());
            }
        });
    }

    /**
     * matches() requires the whole string to fit four digits, a dash, two digits, a dash and two
     * digits; month and day ranges are not checked, so "9999-99-99" passes.
     */
    public boolean isyyyy_MM_dd(String date) {
        String pat = "\\d{4}-\\d{2}-\\d{2}";
        Pattern p = Pattern.compile(pat);
        Matcher m = p.matcher(date);
        return m.matches();
    }

    /**
     * Reads the string as yyyyMMdd and writes it back as yyyy-MM-dd. If parsing fails, the stack
     * trace is printed and the empty string is returned.
     */
    public String formatDate(String str) {
        java.text.SimpleDateFormat sf1 = new java.text.SimpleDateFormat(
                "yyyyMMdd", Locale.getDefault());
        java.text.SimpleDateFormat sf2 = new java.text.SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault());
        String sfstr = "";
        try {
            sfstr = sf2.format(sf1.parse(str));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sfstr;
    }
}
