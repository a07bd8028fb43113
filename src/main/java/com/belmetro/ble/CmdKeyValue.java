/*
 * Holds the shared constants of the Bluetooth LE link to the device: message and action codes,
 * command and key bytes for each protocol area, GATT UUIDs and string names. It also has a few
 * mutable static fields for connection and sport state. The nested classes only group values and
 * have no behavior; the only method, intToBytes2, turns an int into four big-endian bytes. Byte
 * values from different groups overlap, for example 5 is sport_cmd, sleep_cmd and rate_cmd, so a
 * value only has meaning together with the group it is read in.
 */
package com.belmetro.ble;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public class CmdKeyValue {

    /**
     * Integer message codes from 0 to 16 plus string keys; ble_msg and firmware_msg both hold 9,
     * so a comparison against one also matches the other.
     */
    public class MessageID {
        public static final String sport_key = "sport_data";
        public static final String sleep_key = "sleep_data";
        public static final String battery_key = "battery_key";
        public static final String clock_list_key = "clock_list_key";
        public static final String ota_key = "ota_key";
        public static final String contral_key = "contral_key";

        public static final int login_msg = 0;
        public static final int bong_msg = 1;
        public static final int sport_msg = 2;
        public static final int sleep_msg = 3;
        public static final int sleep_set_msg = 4;
        public static final int contral_msg = 5;
        public static final int clock_list_msg = 6;
        public static final int battery_msg = 7;
        public static final int system_ota = 8;
        public static final int ble_msg = 9;
        public static final int firmware_msg = 9;
        public static final int ask_login_msg = 10;
        public static final int ask_login_http_error = 11;
        public static final int ask_login_msg_error = 12;
        public static final int unbond = 16;

    }

    /**
     * The action codes are hexadecimal literals, so tel_notic_disable at 0x20 is 32 and follows
     * 0x19, which is 25. No two int codes in this class share a value.
     */
    public static class AskAction {
        public static final String AskActionString ="AskAction";
        public static final int systemtime_action = 0x12;
        public static final int unbond_action = 0x10;
        public static final int clock_action = 0x13;
        public static final int clock_list_action = 0x14;
        public static final int sync_open_action = 0x15;//同步开
        public static final int sync_close_action = 0x16; //同步关
        public static final int loveshow = 0x17; // 爱秀
        public static final int lovecall = 0x18; // 爱秀应答
        public static final int tel_notic_enable = 0x19; // 电话提醒开
        public static final int tel_notic_disable = 0x20; //电话提醒关
        public static final int msg_notic_enable = 0x21; //短信提醒开
        public static final int msg_notic_disable = 0x22; //短信提醒关
        public static final int long_notic = 0x25; //久坐提醒
        public static final int user_info = 0x26 ;//用户信息
        public static final int step_aim =0x27; //步数目标
        public static final int lost_notic_enable=0x23; //失联提醒开
        public static final int lost_notic_disable=0x24; //失联提醒关

        public static final String Action_key = "action_key";

        public static final int send_message = 0x33; //发送消息
        public static final int set_sleep =0x34; //设置睡眠时间

        public static final int  firmware = 0x35; //固件升级
        public static final int  rate =0x36; //心率设置
        public static final int  disturb =0x37; //勿扰设置
        public static final int backlight = 0x38; //背光设置

        public static final int camera = 0x39; //拍照设置

        public static final int system_up = 0x30; //系统更新
        public static final int system_ota = 0x31; //系统ota

        public static final int  setsystem_time=0x40;
        public static final int  setshoct_time=0x41;

        public static final int  sport_shouhuan=0x42;
        public static final int  rate_shouhuan=0x43;
        public static final int  disturb_shouhuan=0x48;
        public static final int  rate_set=0x44; //手环心率设置
        public static final int  light_hand_set=0x45; //灯光设置
        public static final int  screen_set=0x46; //灭屏设置
        public static final int  language_set=0x47; //语言设置

        public static final int sleep_detection=0x51; //睡眠模式检测
        public static final int battery_level=0x50; // 电池电量
    }

    /**
     * sport_cmd and sleep_setKey are both 0x05. The _shouhuan codes lie between 0x41 and 0x46, all
     * below 0x80, so their (byte) casts do not change the value.
     */
    public static class SprotCMD {
        public static final byte sport_cmd = 0x05;
        public static final byte ask_sport_key = 0x01;
        public static final byte sport_back = 0x02;
        public static final byte sleep_setKey = 0x05;
        public static final byte sleep_back = 0x03;
        public static final byte sync_key = 0x06; //同步数据
        public static final byte sync_start = 0x07; //同步开始
        public static final byte sync_end = 0x08; //同步结束
        public static final byte sport2watch=0x09;//运动数据发送到手表

        public static final byte ask_sport_key_shouhuan=(byte)0x41;
        public static final byte sport_back_shouhuan=(byte)0x42;
        public static final byte ask_sleep_key_shouhuan=(byte)0x45; //ask同步数据
        public static final byte sleep_back_shouhuan=(byte)0x46;
    }

    public static class SystemCMD {
        public static final byte OTA_cmd = 1;
        public static final byte OTA_key = 1;
        public static final byte OTA_back = 2;

        /**
         * Erase and write use different request codes, 0x45 and 0x55, but both reply constants
         * equal 0x4F.
         */
        public static final byte OTA05_erase=(byte)0x45;
        public static final byte OTA05_eraseback=0x4f;
        public static final byte OTA05_write=(byte)0x55;
        public static final byte OTA05_writeback=0x4f;

    }

    public static class Sleep {
        public static final byte sleep_cmd = 5;
        public static final byte sleep_key = 0x10;
    }

    /**
     * Unlike the other groups these are plain static ints, not final. That means they are not
     * compile-time constants, cannot be used as switch case labels, and any code can reassign
     * them.
     */
    public static class ContralCMD {
        public static int  contral_cmd = 7;
        public static int  contral_key = 1;
        public static int  short_press1 = 1;
        public static int  long_press1 = 2;
        public static int  shor_press2 = 0x11;
        public static int  long_press2 = 0x12;
    }

    public static class NormalKey{
        public static final String shouhuan="SM07";
        public static final String shouhuan_b="SM07B";
    }

    public static class FirmType{
        public static final String ARROW="Arrow";
    }


    /**
     * Each reply is one above its request: bond 1 is answered by 2 and login 3 by 4. Unbond has no
     * reply constant here.
     */
    public static class BondLoginCMD {
        public static final byte bondLogin_cmd = 3;
        public static final byte bond_Key = 1;
        public static final byte bond_back = 0x2;
        public static final byte login_Key = 3;
        public static final byte login_back = 4;
        public static final byte unBond_Key = 5;
    }

    /**
     * Setting keys with their replies: list_key 3 is answered by list_back_key 4, battery_key 8 by
     * 9, and systemTime_key 1 by 7.
     */
    public static class SettingCMD {
        public static final byte setting_cmd = 2;
        public static final byte systemTime_key = 1;
        public static final byte systemTime_back = 7;
        public static final byte systemTime = 6;

        public static final byte clock_key = 2;
        public static final byte clock_key_2 = 0x2C;
        public static final byte list_key = 3;
        public static final byte list_back_key = 4;
        public static final byte step_key = 5;

        public static final byte battery_key = 8;
        public static final byte battery_Back_key = 9;

        public static final byte camera =0x42;

        public static final byte setshock=0x33;

        public static final byte set_24h=0x3b; //24小时

        public static final byte enable_call = 0x26;
        public static final byte enable_sms= 0x27;

        public static final byte sleep_detection = 0x39;

        public static final byte long_key = 0x21;
        public static final byte long_key_2=0x2a;
        public static final byte lost_key=0x20;

        public static final byte user_key = 0x10;

        public static final byte set_language_key=0x34; //设置语言

        public static final byte set_light_hand_key=0x35; //设置灯光

        public static final byte set_screen_key=0x36;

        public static final byte nodisturb_shouhuan=0x2b; //勿扰

        public static final byte disturb=0x28; //勿扰

        public static final byte backlight=0x29; //背光

        public static final byte set_rate_key=0x44; //心率设置

    }

    /**
     * Standard 16-bit Bluetooth UUIDs written out on the base
     * 0000xxxx-0000-1000-8000-00805f9b34fb. They are 0x180A Device Information with its 0x2A26
     * firmware and 0x2A27 hardware revision strings, and 0x180F Battery Service with its 0x2A19
     * Battery Level. UUID.fromString ignores hex case, so the upper-case entries equal their
     * lower-case forms.
     */
    public static class Uuid {
        // device
        public static final UUID DEVICE_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
        public static final UUID DEVICE_VERSION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
        public static final UUID HARDWARE_VERSION = UUID.fromString(
                "00002a27-0000-1000-8000-00805f9b34fb");
        //service
        public static final UUID BATTERY_SERVICE=UUID
                .fromString("0000180F-0000-1000-8000-00805f9b34fb");

        //Character
        public static final UUID BATTERY_LEVEL_CHARACTERISTIC=UUID
                .fromString("00002A19-0000-1000-8000-00805f9b34fb");

        /**
         * Vendor-specific 128-bit UUIDs that share one base and differ only in the first group:
         * 0001 for the service, and 0002 and 0003 for its two characteristics.
         */
        public static final UUID RX_SERVICE_UUID = UUID.fromString(
                "6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        public static final UUID WX_CHAR_UUID = UUID.fromString(
                "6e400002-b5a3-f393-e0a9-e50e24dcca9e");
        public static final UUID RX_CHAR_UUID = UUID.fromString(
                "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        /**
         * 0x2902 is the standard Client Characteristic Configuration descriptor, which is written
         * to turn notifications or indications on for a characteristic.
         */
        public static final UUID CCCD = UUID.fromString(
                "00002902-0000-1000-8000-00805f9b34fb");
    }

    /**
     * firware_key 10 is answered by firware_back 11 under command byte 2, the same byte as
     * SettingCMD.setting_cmd.
     */
    public static class FirmWare {
        public static final byte firware_cmd = 2;
        public static final byte firware_back = 11;
        public static final byte firware_key = 10;
    }

    /**
     * rate_key and rate_result are given in decimal as 32 and 33. The _shouhuan pair are char
     * literals, 'C' being 67 and 'D' 68.
     */
    public static class Rate {
        public static final byte rate_cmd = 5;
        public static final byte rate_key = 32;
        public static final byte rate_result = 33;
        public static final byte rate_key_shouhuan= 'C';
        public static final byte rate_result_shouhuan= 'D';

    }

    public static class Message {
        public static final byte message_cmd = 4;
        public static final byte message_key =(byte)0x51;
    }

    /**
     * Decimal and hex are mixed here: show_key 32 pairs with show_key_back 0x30, which is 48, and
     * lovecall_key 33 pairs with lovecall_key_back 49, so each reply is the request plus 16.
     */
    public static class NoticCMD
    {
        public static final byte notic_cmd = 4;
        public static final byte  call_in_key = 1;
        public static final byte  pick_up_ley = 2;
        public static final byte  call_end_key = 3;
        public static final byte  msg_key = 4;
        public static final byte  lovecall_key = 33;
        public static final byte show_key = 32;
        public static final byte show_key_back = 0x30;
        public static final byte lovecall_key_back = 49;
    }

    /**
     * Mutable connection state kept in plain static fields and shared by all code in the process
     * that reads or writes them. battery_level starts at 100 and user_id at -1 until something
     * sets them.
     */
    public static class BLE {
        public static  boolean ble_hasOpen = false;
        public static boolean isRun = false;
        public static int battery_level = 100;
        public static byte user_id = -1;
        public static boolean firstBonded = false;
        public static String MacAddress = "";
        public static BluetoothDevice BONDDevice = null;
        public static boolean bondNoResult=false;
    }

    /**
     * Action and result names. Some field names and their values are spelled differently, so match
     * against the constant rather than retyping the literal.
     */
    public static class Action
    {
        public static final String BleConnecting= "BleConnecting";
        public static final String LoginActionString= "LoginActionResult";
        public static final String BondingActionString= "BondingActionResult";
        public static final String SportActionString= "SportActionResult";
        public static final String SleepActionString= "SleepActionResult";
        public static final String SleepSetActionString= "SleepSetActionResult";
        public static final String ClockListActionString= "ClockListActionString";
        public static final String BatteryActionString= "BatteryActionResult";
        public static final String UnBondActionString= "UnBondingActionResult";
        public static final String OTAActionString= "OTAActionResult";
        public static final String ContralActionString= "ContalActionResult";
        public static final String LocalActionString= "localAction";

        public static final String InteractAction="InteractActionString";
        public static final String FriendAskActionString="FriendAskActionString";

        public static final String SportReslut= "SportResult";
        public static final String SleepReslut="SleepResult";
        public static final String SleepSetReslut= "SleepSetResult";
        public static final String ContralResult = "ContralResult";
        public static final String ClockListResult = "ClockListResult";
        public static final String BatteryReslut = "BatteryReslut";
        public static final String BondingResult = "bondResult";
        public static final String LoginResult = "loginResult";
        public static final String StartBondAction = "StartBondAction";
        public static final String FinishBond = "FinishBond";
        public static final String OTAReslut = "OTAResult";
        public static final String REFRESH_DATA = "refresh_data";
        public static final String FrimWareVersion = "FrimWareVersionResult";
        public static final String FrimWareBack = "FrimWareResult";


    }


    public static class Extra{
        public static final String REFRESH_RESULT = "refresh_result";

    }
    /**
     * Splits value into four bytes, most significant first: each shift moves one byte to the
     * bottom, and the 0xFF mask keeps just those 8 bits before the cast. 0x01020304 gives {1, 2,
     * 3, 4}, 300 gives {0, 0, 1, 44}, and -1 gives four bytes of -1 because the cast yields signed
     * bytes.
     */
    public static byte[] intToBytes2(int value)
    {
        byte[] src = new byte[4];
        src[0] = (byte) ((value>>24) & 0xFF);
        src[1] = (byte) ((value>>16) & 0xFF);
        src[2] = (byte) ((value>>8) & 0xFF);
        src[3] = (byte) (value & 0xFF);
        return src;
    }
    //记录运动步数
    public static int sport_steps;
    //记录运动距离
    public static float sport_distance;
    //记录卡路里信息
    public static float sport_calories;
}
