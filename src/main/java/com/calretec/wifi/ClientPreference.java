/*
 * Keeps the app's local state for one process: per-device settings in a private SharedPreferences
 * file, the logged-in account's configuration, and several files in app storage written as
 * marshalled Parcel arrays (received messages per device, a device status snapshot, and clock and
 * alarm settings). Most per-device preference keys are the upper-cased device id followed by a
 * constant suffix, so the same id in any case reaches the same value. An account's file
 * "<account>.cfg" holds a tab-separated header, then "\t\t", then the login result as JSON;
 * readHost and saveHosts turn it into the shared mConfig, and most host, terminal and licence
 * methods delegate to mConfig and return a default or do nothing when it is null. saveRecentMsg
 * and clearUnreadMsgCount keep unread counts in step across preferences, HomeServerSocket,
 * registered callbacks, launcher badges and notifications.
 */
package com.calretec.wifi;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.calretec.badger.BadgeUtil;
import com.calretec.smarthome.activity.WelcomeActivity;
import com.calretec.smarthome.bean.ClockAndAlarm;
import com.calretec.smarthome.bean.DeviceClockAndAlarm;
import com.calretec.smarthome.bean.DeviceInfo;
import com.calretec.smarthome.bean.DeviceStatus;
import com.calretec.smarthome.bean.HomeServerSocket;
import com.calretec.smarthome.bean.HostInfo;
import com.calretec.smarthome.bean.HostLicense;
import com.calretec.smarthome.bean.LicensedHost;
import com.calretec.smarthome.bean.LoginResult;
import com.calretec.smarthome.bean.RecentMsgItem;
import com.calretec.smarthome.bean.ServerHost;
import com.calretec.smarthome.bean.ServerTerminal;
import com.calretec.smarthome.bean.TerminalInfo;
import com.calretec.smarthome.bean.UserConfig;
import com.calretec.smarthome.utils.Constants.key;
import com.calretec.smarthome.utils.Constants.url;
import com.calretec.smarthome.utils.HomeUtils;
import com.calretec.smarthome.utils.Utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ClientPreference {
    /**
     * Created on the first getInstance call and then reused, so the context passed that first time
     * is the one every later call works with.
     */
    static ClientPreference instance = null;
    /**
     * Used for preferences, files, system services and the main looper. Notification paths test
     * whether it is an Activity or a Service, and the retry threads in saveHosts cast it to
     * Activity, so the kind of context given first changes what those paths do.
     */
    Context mCtx = null;
    SharedPreferences sp = null;
    UserConfig mConfig = null;
    /**
     * Copy of the fifth header field of an account file, refreshed whenever getPassword or
     * getAllServerInfo parses a header; saveHosts copies it into a newly created UserConfig.
     */
    boolean last_Notify_after_10pm = false;
    /**
     * Set from the login result in saveHosts and appendOldDevics, or by setNickName, which also
     * writes it into the account file's JSON.
     */
    String strNickName = "";
    /**
     * Replaced in the constructor by the value stored under key.SERVER; setHostServer updates both
     * this field and the stored value.
     */
    String strHostServer = url.DEVICE_SERVER;
    /**
     * Taken from each login result in saveHosts; sholdSubmitGcmToken reports its negation, so it
     * reports true until a login result says a push token is held.
     */
    boolean has_submit_push_token = false;


    /**
     * Kept in memory only; saveHosts also overwrites it from each login result it receives.
     */
    public void setStrSocketKey(String strSocketKey) {
        this.strSocketKey = strSocketKey;
    }

    public String getStrSocketKey() {
        return strSocketKey;
    }

    String strSocketKey = "";

    /**
     * Listeners told when a device's unread count changes; each is matched by the upper-cased id
     * its getDeviceImei returns, or by the literal "all".
     */
    ArrayList<IUnreadCountCb> mUnreadCbs = new ArrayList<>();

    /**
     * A listener whose getDeviceImei returns null is skipped; returning "all" subscribes it to
     * every device.
     */
    public interface IUnreadCountCb {
        String getDeviceImei();
        void updateUnreadCount();
    }

    /**
     * The context argument is ignored once the instance exists.
     */
    public static ClientPreference getInstance(Context ctx) {
        if (instance == null) {
            instance = new ClientPreference(ctx);
        }
        return instance;
    }

    /**
     * Null is ignored and duplicates are kept, so a callback added twice gets updateUnreadCount
     * twice per change; removeUnReadCb takes out one copy per call.
     */
    public void addUnreadCb(IUnreadCountCb cb) {
        if (cb != null)
            mUnreadCbs.add(cb);
    }

    public void removeUnReadCb(IUnreadCountCb cb) {
        if (cb != null && mUnreadCbs.contains(cb))
            mUnreadCbs.remove(cb);
    }

    /**
     * Chooses the device token by platform level: below API 28 the stored token, or the telephony
     * device id when none is stored; from API 28 the UUID kept by GenUUIDForAndroid10. The
     * telephony id is not written back here; setDeviceToken does that.
     */
    private ClientPreference(Context ctx) {
        mCtx = ctx;
        sp = mCtx.getSharedPreferences(key.SP_NAME_SMART_HOME, Context.MODE_PRIVATE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            mStrDeviceToken = sp.getString(key.SP_DEVICE_TOKEN, "");
            if (mStrDeviceToken == null || mStrDeviceToken.length() == 0) {
                // getDeviceId can throw, for instance without phone-state permission; the
                // exception is swallowed and the token stays as read from preferences.
                try {
                    TelephonyManager tm = (TelephonyManager) mCtx
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    mStrDeviceToken = tm.getDeviceId();
                } catch (Exception ex) {

                }
            }
        }else{
            mStrDeviceToken = GenUUIDForAndroid10();
        }
        // The push token read here is the one setGcmToken stored on an earlier run.
        mGcmToken = sp.getString(key.SP_GCM_TOKEN, "");
        strHostServer = sp.getString(key.SERVER, url.DEVICE_SERVER);
        // An empty stored server falls back to a fixed address; url.DEVICE_SERVER is the default
        // only when the key is absent.
        if (strHostServer == null || strHostServer.length() == 0)
            strHostServer = "203.0.113.1";
        // The clock and alarm list is loaded once here, so lookups work before any update has been
        // made.
        readLocalDeviceClockAndAlarm();
    }

    /**
     * 获取当前登录账号
     */
    public String getCurrentAccount() {
        return sp.getString(key.SP_ACCOUNT, "");
    }

    public void setCurrentAccount(String strAccountEmail) {
        sp.edit().putString(key.SP_ACCOUNT, strAccountEmail).commit();
    }

    /**
     * Returns the loaded account's stored password; empty before readHost or saveHosts has set
     * mConfig.
     */
    public String getCurrentPassword() {
        if (mConfig != null)
            return mConfig.strEnPwd;
        return "";
    }

    /**
     * 获取当前选择的语言
     */
    public String getCurrentLanguage() {
        // Unset falls back to the default locale's country code, such as "US", not its language
        // code; an empty string saved through setCurrentLanguage also falls back.
        String strLanguage = sp.getString("language", "");
        if (strLanguage.length() == 0) {
            strLanguage = Locale.getDefault().getCountry();
        }
        return strLanguage;
    }

    public void setCurrentLanguage(String strLanguage) {
        sp.edit().putString("language", strLanguage).commit();
    }

    /**
     * 设置当前账号，密码
     */
    public void setAccountAndPassword(String strAccount, String strPassword) {
        // Stored as one string with a tab between the parts; account "a" and password "p" give
        // "a\tp". getAccountAndPassword returns it unsplit.
        sp.edit().putString(key.ACCOUNT_PASSWORD, strAccount + "\t" + strPassword).commit();
    }

    /**
     * 获取当前账号，密码
     */
    public String getAccountAndPassword() {
        return sp.getString(key.ACCOUNT_PASSWORD, "");
    }

    public void clearAccountAndPassword() {
        sp.edit().remove(key.ACCOUNT_PASSWORD).commit();
    }

    /**
     * 获取设备延时关定时器
     */
    public int getDelayTurnOffValue(String strImei) {
        // Keys are the upper-cased id plus the suffix, so "ab" and "AB" share one value. The
        // contains branch returns the same 0 as the getInt default; a null id throws.
        if (sp.contains(strImei.toUpperCase() + key.DELAY_TURN_OFF_KEY))
            return sp.getInt(strImei.toUpperCase() + key.DELAY_TURN_OFF_KEY, 0);
        else
            return 0;
    }

    /**
     * 保存设备延时关定时器
     */
    public void setDelayTurnOffValue(String strImei, int delay) {
        sp.edit().putInt(strImei.toUpperCase() + key.DELAY_TURN_OFF_KEY, delay).commit();
    }

    /**
     * 获取设备延时开定时器
     */
    public int getDelayTurnOnValue(String strImei) {
        // Same key rule as getDelayTurnOffValue with the turn-on suffix, and 0 when unset.
        if (sp.contains(strImei.toUpperCase() + key.DELAY_TURN_ON_KEY))
            return sp.getInt(strImei.toUpperCase() + key.DELAY_TURN_ON_KEY, 0);
        else
            return 0;
    }

    /**
     * 保存设备延时开定时器
     */
    public void setDelayTurnOnValue(String strImei, int delay) {
        sp.edit().putInt(strImei.toUpperCase() + key.DELAY_TURN_ON_KEY, delay).commit();
    }

    /**
     * 设置输入框提示
     */
    public void setEditHint(String strImei, int index, String hint) {
        // The key is the upper-cased id followed directly by the index digits, with no suffix: id
        // "ab" and index 3 give "AB3".
        sp.edit().putString(strImei.toUpperCase() + index, hint).commit();
    }

    /**
     * 获取输入框提示
     */
    public String getEditHint(String strImei, int index) {
        // Returns "0" when no hint was saved for that id and index.
        return sp.getString(strImei.toUpperCase() + index, "0");
    }

    /**
     * 设置模式
     */
    public void setClockMode(String strImei, int clockMode) {
        sp.edit().putInt(strImei.toUpperCase() + key.CLOCK_MODE_KEY, clockMode).commit();
    }

    /**
     * 获取时钟模式
     */
    public int getClockMode(String strImei) {
        // A device whose mode was never set reads as 0.
        return sp.getInt(strImei.toUpperCase() + key.CLOCK_MODE_KEY, 0);
    }

    /**
     * 设置开机时间
     */
    public void setClockStart(String strImei, String strTime) {
        sp.edit().putString(strImei.toUpperCase() + key.CLOCK_START_KEY, strTime).commit();
    }

    /**
     * 获取开机时间
     */
    public String getClockStart(String strImei) {
        // Defaults to "08:00" here and "18:00" in getClockEnd; the times are stored and returned
        // as text, not parsed.
        return sp.getString(strImei.toUpperCase() + key.CLOCK_START_KEY, "08:00");
    }

    /**
     * 设置关机时间
     */
    public void setClockEnd(String strImei, String strTime) {
        sp.edit().putString(strImei.toUpperCase() + key.CLOCK_END_KEY, strTime).commit();
    }

    /**
     * 获取关机时间
     */
    public String getClockEnd(String strImei) {
        return sp.getString(strImei.toUpperCase() + key.CLOCK_END_KEY, "18:00");
    }

    /**
     * 设置监控模式
     */
    public void setMonitorMode(String strImei, int mode) {
        sp.edit().putInt(strImei.toUpperCase() + key.MONITOR_MODE_KEY, mode).commit();
    }

    /**
     * 获取监控模式
     */
    public int getMonitorMode(String strImei) {
        return sp.getInt(strImei.toUpperCase() + key.MONITOR_MODE_KEY, 0);
    }

    /**
     * 设置监控开始时间
     */
    public void setMonitorStart(String strImei, String strTime) {
        sp.edit().putString(strImei.toUpperCase() + key.MONITOR_START_KEY, strTime).commit();
    }

    /**
     * 获取监控开始时间
     */
    public String getMonitorStart(String strImei) {
        // Unset monitor times default to "18:00" for the start and "08:00" for the end, the
        // reverse of the clock defaults.
        return sp.getString(strImei.toUpperCase() + key.MONITOR_START_KEY, "18:00");
    }

    /**
     * 设置监控结束时间
     */
    public void setMonitorEnd(String strImei, String strTime) {
        sp.edit().putString(strImei.toUpperCase() + key.MONITOR_END_KEY, strTime).commit();
    }

    /**
     * 获取监控结束时间
     */
    public String getMonitorEnd(String strImei) {
        return sp.getString(strImei.toUpperCase() + key.MONITOR_END_KEY, "08:00");
    }

    /**
     * 获取注册字符串
     */
    public String getRegisterString() {
        // Entries are "ID,name,type;" as written by addRegisterString; "" when none are stored.
        return sp.getString(key.REGISTER_STRING, "");
    }

    /**
     * 清除所有注册设备
     */
    public void clearRegString() {
        // Stores an empty string instead of removing the key, so getRegisterString returns ""
        // either way.
        sp.edit().putString(key.REGISTER_STRING, "").commit();
    }

    /**
     * 清除注册设备
     */
    public void clearRegDevice(String strImei) {
        // Rebuilds the list without matching entries, each kept entry ending in ";". The contains
        // test and the prefix test use the id as given while addRegisterString stores it
        // upper-cased, so callers pass the upper-cased id.
        String strRes = "";
        String strRegs = sp.getString(key.REGISTER_STRING, "");
        if (strRegs == null || strRegs.length() <= 0 || !strRegs.contains(strImei))
            return;
        String strs[] = strRegs.split(";");
        if (strs == null || strs.length <= 0)
            return;
        for (int i = 0; i < strs.length; i++) {
            // Entries are "IMEI,name,type". startsWith without the comma also drops other entries whose
            // imei begins with the same characters. Example: clearing "AB" removes both "AB,x" and
            // "ABC,y".
            if (strs[i].startsWith(strImei))
                continue;
            strRes += strs[i] + ";";
        }
        sp.edit().putString(key.REGISTER_STRING, strRes).commit();
    }

    /**
     * 添加设备
     */
    public void addRegisterString(String strImei, int type, String deviceName) {
        // Upper-casing before the duplicate test and the write keeps one entry per id whatever
        // case the caller uses.
        strImei = strImei.toUpperCase();
        // Entries are stored as "IMEI,name,type;" and appended in order. Example: "A1,Lamp,1;B2,Fan,3;".
        String strReg = strImei + "," + deviceName + "," + type + ";";
        String strOld = getRegisterString();
        if (strOld.length() > 0) {
            String strs[] = strOld.split(";");
            if (strs != null && strs.length > 0) {
                for (int i = 0; i < strs.length; i++) {
                    // With the comma in the test "AB" does not match "ABC,..."; an existing entry
                    // is left as it is, so a new name or type for a stored id is not saved.
                    if (strs[i].startsWith(strImei + ","))
                        return;
                }
            }
            strReg = strOld + strReg;
        }
        sp.edit().putString(key.REGISTER_STRING, strReg).commit();
    }

    /**
     * 获取最后一条消息时间
     */
    public long getLastMsgTime(String strImei) {
        long lResult = 0;
        try {
            // Stored as text; a missing key gives 0, and text that does not parse is caught and
            // also gives 0.
            lResult = Long.parseLong(sp.getString(strImei.toUpperCase() + key.LAST_MSG_TIME, "0"));
        } catch (Exception ex) {

        }
        return lResult;
    }

    /**
     * Running total of new messages counted by saveRecentMsg since this instance was made, lowered
     * by clearUnreadMsgCount and kept at or above 0. It lives in memory only.
     */
    int all_count = 0;

    /**
     * 清除未读消息数
     */
    public void clearUnreadMsgCount(String strImei) {
        // The device's stored count is read before it is zeroed below, so the total drops by that
        // amount; a total of 5 with this device at 3 leaves 2.
        int cur_count = sp.getInt(strImei.toUpperCase() + key.UNREAD_COUNT, 0);
        all_count -= cur_count;
        if (all_count <= 0) {
            all_count = 0;
        }
        // The Runnable runs later on the main thread, reads all_count at that time, and acts only
        // when mCtx is an Activity.
        Handler main_handler = new Handler(mCtx.getMainLooper());
        main_handler.post(new Runnable() {
            @Override
            public void run() {

                Activity activity = null;
                if (mCtx != null) {
                    if (mCtx instanceof Activity) {
                        activity = (Activity) mCtx;
                    }
                }
                if (activity != null) {
                    ApplicationInfo info = activity.getApplicationInfo();

                    // With messages still unread elsewhere a notification object is built through
                    // NotificationUtils with the count; with none left the launcher badge is reset
                    // through BadgeUtil. Exceptions from the build are swallowed.
                    if (info != null && all_count > 0){
                        Intent intent = new Intent(activity, WelcomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent pi = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                        Bundle args = new Bundle();
                        args.putBoolean("from_push_msg", true);
                        args.putString("host_mac", strImei);
                        try {
                            NotificationUtils nu = new NotificationUtils(activity);
                            Notification notification = nu.getNotification(info.name, info.name + " has " + all_count + " unread message", info.icon);
                            notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        } catch (Exception e) {
                        }
                    }else{
                        BadgeUtil.resetBadgeCount(mCtx.getApplicationContext());
                    }
                }
            }
        });
        // A null id has already thrown at the first read; an empty one skips the store, socket and
        // callback updates.
        if (strImei != null && strImei.length() > 0) {
            sp.edit().putInt(strImei.toUpperCase() + key.UNREAD_COUNT, 0).commit();
            HomeServerSocket.getInstance().setDeviceUnreadMsgCount(strImei,0);
            if (mUnreadCbs != null && mUnreadCbs.size() > 0){
                for (int i = 0; i < mUnreadCbs.size();i ++){
                    if (mUnreadCbs.get(i).getDeviceImei() != null && (mUnreadCbs.get(i).getDeviceImei().equals(strImei.toUpperCase()) || mUnreadCbs.get(i).getDeviceImei().equals("all"))){
                        mUnreadCbs.get(i).updateUnreadCount();
                    }
                }
            }
        }
    }

    /**
     * 获取未读消息数
     */
    public int getUnreadMsgCount(String strImei) {
        // A null or empty id returns 0 without reading a key.
        if (strImei != null && strImei.length() > 0) {
            return sp.getInt(strImei.toUpperCase() + key.UNREAD_COUNT, 0);
        } else {
            return 0;
        }
    }

    /**
     * 保存接收到的消息
     */
    public int saveRecentMsg(final String strImei, String strRec, long timestamp, boolean bNotifiable, final String content) {
        // Merges a ";"-separated batch of entries "user\t\tnick\t\tcontent\t\ttime" into the
        // device's message file, raises its unread count and may post a notification. Returns 0,
        // or -1 for an empty id, -2 for an empty batch, -5 when the write fails and -6 when the
        // file cannot be opened. Example: "u\t\tn\t\thi\t\t123;u\t\tn\t\tyo\t\t124" adds two items
        // with times 123 and 124.
        String strMac = strImei;
        int mResult = 0;
        if (strMac == null || strMac.length() == 0) {
            Log.d("======", "strMac is null");
            return -1;
        }
        strMac = strMac.toUpperCase();
        // The message file, like the preference keys, is named by the upper-cased MAC, so
        // differently cased inputs share one file and one count.
        ArrayList<RecentMsgItem> list = ReadRecentMsg(strImei);
        if (strRec == null || strRec.length() == 0) {
            Log.d("======", "strRec is null");
            return -2;
        }
        // Keys for stored items come from RecentMsgItem.toString() and keys for new items from
        // their raw entry text, so an entry repeated within one batch is added once.
        HashMap<String, RecentMsgItem> mLocalMsg = new HashMap<String, RecentMsgItem>();
        for (int n = 0; n < list.size(); n++) {
            mLocalMsg.put(list.get(n).toString(), list.get(n));
        }
        // The hosts are only checked for null and logged; processing continues either way.
        HostInfo[] info = getHosts();
        if (info == null) {

            Log.d("======", "info is null, return");
        }
        int cur_count = sp.getInt(strMac + key.UNREAD_COUNT, 0);
        int msg_count = 0;
        long last_time = 0;
        if (strRec != null && strRec.length() > 0) {
            String mStrs[] = strRec.split(";");
            if (mStrs != null && mStrs.length > 0) {
                for (int i = 0; i < mStrs.length; i++) {
                    if (!mLocalMsg.containsKey(mStrs[i])) {
                        RecentMsgItem mItem = new RecentMsgItem();
                        String msgs[] = mStrs[i].split("\t\t");
                        // An entry that does not split into exactly four fields is skipped and not
                        // counted.
                        if (msgs != null && msgs.length == 4) {
                            mItem.user = msgs[0];
                            mItem.nick = msgs[1];
                            mItem.content = msgs[2];
                            try {
                                // A time that does not parse leaves last_time at the previous
                                // entry's value, or 0 for the first, and that value is stored on
                                // the item.
                                last_time = Long.parseLong(msgs[3]);
                            } catch (Exception ex) {

                            }
                            mItem.time = last_time;
                            mLocalMsg.put(mStrs[i], mItem);
                            list.add(mItem);
                            msg_count++;
                        }
                    }
                }
            }
        }
        // last_time ends up as the timestamp of the last well-formed new entry. When there are
        // none, the stored time is kept.
        if (msg_count > 0)
            sp.edit().putString(strMac + key.LAST_MSG_TIME, "" + last_time).commit();
        // Counts use only new well-formed entries; msg_count is then raised to 1 when notifiable
        // so that the file rewrite, socket update and callbacks below still run. Example: a
        // notifiable batch whose entries are all stored already leaves cur_count unchanged but
        // rewrites the same list.
        cur_count += msg_count;
        all_count += msg_count;
        if (msg_count == 0 && bNotifiable)
            msg_count = 1;
        // With "do not notify after 10 pm" set, no notification is posted from 22:00 to midnight.
        if (bNotifiable && !(isNotNotifyAfter10pm() && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 22)) {

            // Built and posted on the main thread; nothing is posted unless mCtx is an Activity or
            // a Service.
            Handler main_handler = new Handler(mCtx.getMainLooper());
            main_handler.post(new Runnable() {
                @Override
                public void run() {

                    Context activity = null;
                    if (mCtx != null) {
                        if (mCtx instanceof Activity) {
                            activity = (Activity) mCtx;
                        }else if (mCtx instanceof Service){
                            activity = mCtx;
                        }
                    }
                    if (activity != null) {
                        ApplicationInfo info = activity.getApplicationInfo();

                        if (info != null) {
                            try{
                                Intent intent = new Intent(activity, WelcomeActivity.class);
                                intent.putExtra("from_push_msg",true);
                                intent.putExtra("host_mac",strImei);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                PendingIntent pIntent = PendingIntent.getActivity(activity, strImei.hashCode(), intent, 0); // one per device, so its extras stay its own
                                long when = System.currentTimeMillis();
                                NotificationManager manager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
                                // A channel is only used on API 26 and later. Older versions
                                // build the notification without one.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // Group and channel both use the id "default_group", which the
                                    // builder below names as its channel.
                                    NotificationChannelGroup group = new NotificationChannelGroup("default_group", "default_group");
                                    manager.createNotificationChannelGroup(group);
                                    createNotificationChannel("default_group", "default_group", "", NotificationManager.IMPORTANCE_DEFAULT, "default_group");
                                }
                                Notification notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                        ? new Notification.Builder(mCtx, "default_group") : new Notification.Builder(mCtx))
                                        .setContentTitle("Smart Socket")
                                        .setContentText(content)
                                        .setWhen(when)
                                        .setSmallIcon(R.drawable.app_logo)
                                        .setContentIntent(pIntent)
                                        .setAutoCancel(true)
                                        .build();
                                // The id is the current time in seconds, so each call adds its own
                                // notification; two posted in the same second share an id and the
                                // later replaces the earlier.
                                manager.notify((int)(when / 1000), notification);
                                Log.d("======", "send notify success");

                            }catch (Exception e){
                                Log.d("======","exception e=" + e.getLocalizedMessage());
                            }
                        }
                    }
                }
            });
        } else {
            Log.d("sck", "cur_count = 0");
        }

        // The new count is stored whether or not a notification was posted.
        sp.edit().putInt(strMac + key.UNREAD_COUNT, cur_count).commit();
        try {
            // The badge shows how many known devices have unread messages, not the message total:
            // counts of 3, 0 and 2 give a badge of 2. Devices come from HomeServerSocket; with no
            // list nothing is applied.
            int count = 0;
            ArrayList<DeviceInfo> deviceInfos = HomeServerSocket.getInstance().getDevices();
            if (deviceInfos != null){
                for (int i = 0; i < deviceInfos.size();i ++){
                    String key_ = deviceInfos.get(i).getMac().toUpperCase() + key.UNREAD_COUNT;
                    int cnt = sp.getInt(key_,0);
                    if (cnt > 0){
                        count ++;
                    }
                }
                ShortcutBadger.applyCount(mCtx, count);
                // Two manufacturers, matched on Build.MANUFACTURER, also get their launcher's own
                // badge broadcast after ShortcutBadger. Any exception in the badge step is
                // swallowed.
                if (Build.MANUFACTURER.toLowerCase().equals("samsung")) {
                    sendToSamsumg(count);
                } else if (Build.MANUFACTURER.toLowerCase().contains("sony")) {
                    sendToSony(count);
                }
            }
        } catch (Exception ex) {
        }
        // The whole list, stored items plus new ones, is marshalled as one Parcelable array and
        // overwrites "<MAC>.msg"; ReadRecentMsg reads it back the same way.
        if (msg_count > 0) {
            FileOutputStream os = null;
            try {
                os = mCtx.openFileOutput(strMac + ".msg", Context.MODE_PRIVATE);
                Parcel parcel = Parcel.obtain();
                try {
                    Parcelable[] array = new Parcelable[list.size()];
                    for (int i = 0; i < array.length && i < list.size(); i++) {
                        array[i] = list.get(i);
                    }
                    parcel.writeParcelableArray(array, 0);
                    byte bb[] = parcel.marshall();
                    if (bb != null && bb.length > 0) {
                        os.write(bb);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mResult = -5;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                mResult = -6;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The live socket state gets the new count, keyed by the upper-cased MAC.
            HomeServerSocket.getInstance().setDeviceUnreadMsgCount(strMac, cur_count);
            if (mUnreadCbs != null && mUnreadCbs.size() > 0){
                for (int i = 0; i < mUnreadCbs.size();i ++){
                    // As in clearUnreadMsgCount, the upper-cased MAC is matched. A callback id of
                    // "all" matches every device.
                    if (mUnreadCbs.get(i).getDeviceImei() != null && (mUnreadCbs.get(i).getDeviceImei().equals(strMac) || mUnreadCbs.get(i).getDeviceImei().equals("all"))){
                        mUnreadCbs.get(i).updateUnreadCount();
                    }
                }
            }
        }
        return mResult;
    }

    /**
     * A count of 0 sends SHOW_MESSAGE false; every count is sent as text.
     */
    void sendToSony(int number) {
        boolean isShow = true;
        if (number == 0) {
            isShow = false;
        }
        Intent localIntent = new Intent();
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", isShow);
        localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", WelcomeActivity.class);
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(number));
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", mCtx.getPackageName());
        mCtx.sendBroadcast(localIntent);
    }

    /**
     * The count goes out as a string extra together with the package name and the WelcomeActivity
     * class.
     */
    void sendToSamsumg(int number) {
        Intent localIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        localIntent.putExtra("badge_count", String.valueOf(number));
        localIntent.putExtra("badge_count_package_name", mCtx.getPackageName());
        localIntent.putExtra("badge_count_class_name", WelcomeActivity.class);
        mCtx.sendBroadcast(localIntent);
    }

    /**
     * Does nothing below API 26. Creating a channel whose id already exists does not apply new
     * light, sound or vibration settings; those take effect when the channel is first created.
     */
    void createNotificationChannel(String channelId, String channelName, String note, int importance, String group) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            channel.setDescription(note);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setSound(uri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 100, 200});
            // A null group leaves the channel outside any group.
            if (group != null) {
                channel.setGroup(group);
            }
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 清除接收到的消息
     */
    public void clearRecentMsg(String strImei) {
        // Removes only the message file; the unread count in preferences stays until
        // clearUnreadMsgCount.
        mCtx.deleteFile(strImei.toUpperCase() + ".msg");
    }

    /**
     * 读取接收到的消息
     */
    public ArrayList<RecentMsgItem> ReadRecentMsg(String strImei) {
        // Returns an empty list when the file is missing, and drops null array slots.
        ArrayList<RecentMsgItem> msg = new ArrayList<RecentMsgItem>();
        FileInputStream in = null;
        try {
            in = mCtx.openFileInput(strImei.toUpperCase() + ".msg");
            Parcel parcelFWs = null;
            try {
                // getParcelForFile closes the stream itself; the finally block closes it again.
                parcelFWs = getParcelForFile(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (parcelFWs != null) {
                // The array must have been written by saveRecentMsg as RecentMsgItem parcelables;
                // the class loader lets the parcel rebuild them.
                Parcelable mWs[] = parcelFWs.readParcelableArray(RecentMsgItem.class.getClassLoader());
                for (int j = 0; j < mWs.length; j++) {
                    RecentMsgItem dsItem = (RecentMsgItem) mWs[j];
                    if (dsItem != null) {
                        msg.add(dsItem);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return msg;
    }

    /**
     * 设置蜂鸣器时长
     */
    public void setBeepDuration(String strImei, String beep) {
        // Stored as text; getBeepDuration returns "5" when unset.
        sp.edit().putString(strImei.toUpperCase() + key.BEEP_DURATION_KEY, beep).commit();
    }

    public void setDeviceSyncTimeZone(String hostmac) {
        String timezone = Utils.getTimeZoneMillis();
        // Stores "MAC,value,0" with the upper-cased MAC; the trailing 0 marks the zone as not yet
        // confirmed, and setTimeZoneSuccess writes the same record ending in 1.
        sp.edit().putString(hostmac.toUpperCase() + key.TIMEZONE, hostmac.toUpperCase() + "," + timezone + "," + "0").commit();
    }

    //同步时区成功
    public void setTimeZoneSuccess(String hostmac) {
        String timezone = Utils.getTimeZoneMillis();
        sp.edit().putString(hostmac.toUpperCase() + key.TIMEZONE, hostmac.toUpperCase() + "," + timezone + "," + "1").commit();
    }

    //获取时区，若返回为空，则说明已经同步成功
    public String getTimezone(String hostmac) {
        // Returns the stored value only while the flag is 0: "AB,T,0" gives "T", while "AB,T,1", a
        // missing record or a record not splitting into three parts gives "".
        String timezone = sp.getString(hostmac.toUpperCase() + key.TIMEZONE, "");
        if (timezone != null && timezone.length() > 0) {
            String[] str = timezone.split(",");
            if (str != null && str.length == 3 && str[2].equals("0")) {
                return str[1];
            }
        }
        return "";
    }

    /**
     * 获取蜂鸣器时长
     */
    public String getBeepDuration(String strImei) {
        return sp.getString(strImei.toUpperCase() + key.BEEP_DURATION_KEY, "5");
    }

    public void setHostServer(String strServer) {
        this.strHostServer = strServer;
        sp.edit().putString(key.SERVER, strHostServer).commit();
    }

    /**
     * Returns the in-memory copy, which the constructor and setHostServer keep equal to the stored
     * one.
     */
    public String getHostServer() {
        return this.strHostServer;
    }

    String mStrDeviceToken = "";

    /**
     * Null is ignored. The value is persisted so that the constructor reads it back on later
     * starts below API 28.
     */
    public void setDeviceToken(String strToken) {
        if (strToken == null)
            return;
        if (strToken.equals("000000000000000"))
            strToken = "99000784440331";
        mStrDeviceToken = strToken;
        if (mStrDeviceToken != null && !mStrDeviceToken.isEmpty())
            sp.edit().putString(key.SP_DEVICE_TOKEN, mStrDeviceToken).commit();
    }

    String mGcmToken = "";
    /**
     * Tokens shorter than 30 characters are ignored. Submission through HomeUtils.subGcmToken runs
     * on a new thread while the token is stored in preferences on the calling thread; the
     * constructor reads it back on the next start.
     */
    public void setGcmToken(final String strgcm) {
        if (strgcm == null || strgcm.isEmpty() || strgcm.length() < 30)
            return;
        mGcmToken = strgcm;
        new Thread() {
            public void run() {
                // The thread tests the field but submits the value captured as strgcm.
                if (mGcmToken != null && mGcmToken.length() > 0) {
                    HomeUtils.subGcmToken(null, strgcm);
                }
            }
        }.start();
        mGcmToken = strgcm;
        sp.edit().putString(key.SP_GCM_TOKEN, strgcm).commit();
    }

    public String getGcmToken() {
        return mGcmToken;
    }

    public String getDeviceToken() {
        return mStrDeviceToken;
    }

    /**
     * set not notify after 10pm
     */
    public void setNotNotifyAfter10pm(boolean bNotNotifyAfter10pm) {
        // Changes the flag only when an account config is loaded, then rewrites the account file
        // through saveHosts with no login result, which keeps hosts and licences and reuses the
        // stored JSON. Nothing is written when the file's JSON part is empty.
        if (mConfig != null) {
            mConfig.setNotNotifyAfter10pm(bNotNotifyAfter10pm);
            String strAll = getAllServerInfo();
            if (strAll != null && strAll.length() > 0) {
                String strPwd = getCurrentAccount();
                // The current account is passed to getPassword, which returns the config's
                // password when mConfig is that account's.
                saveHosts(getCurrentAccount(), getPassword(strPwd),strAll, null);
            }
        }
    }

    public boolean isFirstLauncher() {
        // True until setFirstLauncher has run once.
        return sp.getBoolean("APP_First_Launcher", true);
    }

    public void setFirstLauncher() {
        sp.edit().putBoolean("APP_First_Launcher", false).commit();
    }

    /**
     * If should not notify after 10pm
     */
    public boolean isNotNotifyAfter10pm() {
        if (mConfig != null)
            return mConfig.isNotNotifyAfter10pm();
        return false;
    }

    /**
     * Get account password
     */
    public String getPassword(String strAccount) {
        // Reads the password from "<account>.cfg", whose header
        // "account\tpassword\tserver\tport\tflag" ends at "\t\t"; "a\tpw\th\t18080\t1\t\t{...}"
        // gives "pw". Returns "" when the file is missing, short-read or malformed. Parsing also
        // refreshes last_Notify_after_10pm.
        String strPassword = "";
        // With the account's config loaded, its password is returned and the file is not read.
        if (mConfig != null && strAccount.equals(mConfig.strAccount))
            return mConfig.strEnPwd;
        FileInputStream mInputStream = null;
        try {
            mInputStream = mCtx.openFileInput(strAccount + ".cfg");
            byte[] b = null;
            try {
                // available() is taken as the file size and a single read must fill it; otherwise
                // nothing is parsed and "" is returned.
                int size = mInputStream.available();
                if (size > 0) {
                    b = new byte[size];
                    if (mInputStream.read(b, 0, size) == size) {
                        String info = new String(b, "UTF-8");
                        int end = info.indexOf("\t\t");
                        // end > 0 rejects a file that begins with the separator; the header must
                        // then have exactly five fields.
                        if (end > 0) {
                            String strData = info.substring(0, end);
                            String mStrs[] = strData.split("\t");
                            if (mStrs != null && mStrs.length == 5) {
                                strPassword = mStrs[1];
                                last_Notify_after_10pm = mStrs[4].equals("1") ? true : false;
                            }

                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return strPassword;
    }

    /**
     * Accounts are tab-separated in one preference string, in the order first seen; null when none
     * are stored.
     */
    public String[] getAccounts() {
        String strTemp = sp.getString(key.SP_ACCOUNTS, "");
        if (strTemp != null && strTemp.length() > 0) {
            return strTemp.split("\t");
        }
        return null;
    }

    /**
     * The current account is filtered out by exact match, so the result may be empty.
     */
    public String[] getOtherAccounts(){
        String strTemp = sp.getString(key.SP_ACCOUNTS, "");
        if (strTemp != null && strTemp.length() > 0) {
            String strCur = sp.getString(key.SP_ACCOUNT,"");
            String strsInfo[] = strTemp.split("\t");
            // A list holding only one account returns null.
            if (strsInfo != null && strsInfo.length != 1) {
                ArrayList<String> strsOther = new ArrayList<>();
                for (int i = 0; i < strsInfo.length;i ++){
                    if (strsInfo[i].equals(strCur))
                        continue;
                    strsOther.add(strsInfo[i]);
                }
                return strsOther.toArray(new String[0]);
            }
        }
        return null;
    }

    /**
     * 18080 is also the port readHost uses when the stored one does not parse.
     */
    public int getServerPort(){
        if (mConfig != null)
            return mConfig.serverPort;
        return 18080;
    }

    /**
     * Changes only the loaded config in memory; without one the call is ignored.
     */
    public void setServerPort(int port){
        if (mConfig != null)
            mConfig.serverPort = port;
    }

    /**
     * Add host
     */
    public void addHost(int HostId, String strHostName, String strMac, int HostType, boolean bNotify, int userCount) {
        // A null name or MAC, or no loaded config, drops the host without notice; saveHosts,
        // readHost and appendOldDevics call this for each parsed host.
        if (strHostName != null && strMac != null) {
            if (mConfig != null) {
                mConfig.addHost(HostId, strHostName, strMac, HostType, bNotify, userCount);
            }
        }
    }

    /**
     * Compares MACs ignoring case and returns the first match's id, or 0 when the MAC is empty or
     * unknown.
     */
    public int getHostId(String strMac){
        int hostid = 0;
        if (strMac != null && strMac.length() > 0){
            HostInfo[] infos = getHosts();
            if (infos != null && infos.length > 0){
                for (int i = 0; i < infos.length;i ++){
                    if (strMac.toUpperCase().equals(infos[i].strMac.toUpperCase())){
                        hostid = infos[i].HostId;
                        break;
                    }
                }
            }
        }
        return hostid;
    }

    /**
     * Get host
     */
    public synchronized HostInfo[] getHosts() {
        HostInfo[] mRes = null;
        // When has_login is set only the loaded config is consulted, and null is returned without
        // one. Otherwise the config's hosts win when loaded, and else hosts are rebuilt from the
        // "devices.inf" snapshot written by saveDeviceStatus; a missing file gives null and null
        // entries leave null slots.
        if (has_login) {
            if (mConfig != null) {
                mRes = mConfig.getHost();
            }
        } else {
            if (mConfig != null) {
                return mConfig.getHost();
            }
            FileInputStream mInputStream = null;
            try {
                mInputStream = mCtx.openFileInput("devices.inf");
                Parcel parcelFWs = null;
                try {
                    parcelFWs = getParcelForFile(mInputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (parcelFWs != null) {
                    Parcelable mWs[] = parcelFWs.readParcelableArray(DeviceStatus.class.getClassLoader());
                    mRes = new HostInfo[mWs.length];
                    for (int j = 0; j < mWs.length; j++) {
                        DeviceStatus dsItem = (DeviceStatus) mWs[j];
                        if (dsItem != null) {
                            mRes[j] = dsItem.convert2HostInfo();
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (mInputStream != null) {
                    try {
                        mInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mRes;
    }

    /**
     * reset host
     */
    public void reset(String strImei) {
        if (mConfig != null) {
            mConfig.reset(strImei);
        }
    }

    /**
     * Add fail remove terminal
     */
    public void addFailRemoveTerminal(int hostId, int terminalId) {
        // Queues a failed terminal removal as "hostId,terminalId", joined by ";": queuing (5,2)
        // then (7,1) stores "5,2;7,1". saveHosts replays and clears the queue.
        String str = sp.getString(key.FAIL_TO_REMOVE_TERMINAL, "");
        String mBase = "";
        if (str != null && str.length() > 0)
            mBase = str + ";" + hostId + "," + terminalId;
        else {
            mBase = hostId + "," + terminalId;
        }
        sp.edit().putString(key.FAIL_TO_REMOVE_TERMINAL, mBase).commit();
    }

    /**
     * Add fail add terminal
     */
    public void addFailAddTerminal(int hostId, int terminalId, String terminal_name) {
        // Queues a failed add as "hostId,terminalId,name". On replay an entry must split into
        // exactly three comma fields, so a name containing a comma is dropped then.
        String str = sp.getString(key.FAIL_TO_ADD_TERMINAL, "");
        String mBase = "";
        if (str != null && str.length() > 0)
            mBase = str + ";" + hostId + "," + terminalId + "," + terminal_name;
        else {
            mBase = hostId + "," + terminalId + "," + terminal_name;
        }
        sp.edit().putString(key.FAIL_TO_ADD_TERMINAL, mBase).commit();
    }

    /**
     * Add terminal by name
     */
    public void addTerminalByName(int HostId, int TerminalId, String strHostMac, String strTerminalName, String strMac) {
        if (strTerminalName != null && strMac != null) {
            if (mConfig != null) {
                mConfig.addTerminalByName(HostId, TerminalId, strHostMac, strTerminalName, strMac);
            }
        }
    }

    /**
     * Add terminal by mac
     */
    public void addTerminalByMac(int HostId, int TerminalId, String strHostMac, String strTerminalName, String strMac) {
        if (strTerminalName != null && strMac != null) {
            if (mConfig != null) {
                mConfig.addTerminalByMac(HostId, TerminalId, strHostMac, strTerminalName, strMac);
            }
        }
    }

    /**
     * Del terminal
     */
    public void delTerminal(int HostId, int TerminalId) {
        if (mConfig != null) {
            mConfig.delTerminal(HostId, TerminalId);
        }
    }

    public void clearTerminal(String strHostMac, int hostid) {
        if (mConfig != null) {
            mConfig.clearTerminal(strHostMac, hostid);
        }
    }

    /**
     * This and the other config getters below return null when no account config is loaded.
     */
    public TerminalInfo[] getTerminals(String strHostMac) {
        if (mConfig != null) {
            return mConfig.getTerminal(strHostMac);
        }
        return null;
    }

    public HostLicense[] getLicenses() {
        if (mConfig != null) {
            return mConfig.getLicenses();
        }
        return null;
    }

    public void delLicense(String strMac){
        if (mConfig != null) {
            mConfig.delLicense(strMac);
        }
    }

    /**
     * Removes the host from the config and rewrites the device snapshot from HomeServerSocket's
     * current list; both are skipped when no config is loaded.
     */
    public void deleteHost(String strMac){
        if (mConfig != null){
            mConfig.delHost(strMac);
            saveDeviceStatus();
        }
    }

    public void setLicenses(HostLicense[] shouQuans) {
        if (mConfig != null) {
            mConfig.setLicenses(shouQuans);
        }
    }

    public LicensedHost[] getLicensedHosts() {
        if (mConfig != null) {
            return mConfig.getLicensedHosts();
        }
        return null;
    }

    public void setLicensedHosts(LicensedHost[] beishouquan) {
        if (mConfig != null) {
            mConfig.setLicensedHosts(beishouquan);
        }
    }

    /**
     * Read from preferences; "" when unset.
     */
    public String getMac() {
        if (sp != null) {
            return sp.getString(key.MAC, "");
        }
        return "";
    }

    public void switch2User(String strAccount, String strPassword) {
        // Both null loads the account named by the device token, with the token as password; if
        // only one is null the values pass through, and readHost returns early for a null or empty
        // account.
        if (strAccount == null && strPassword == null) {
            readHost(getDeviceToken(), getDeviceToken());
        } else {
            readHost(strAccount, strPassword);
        }
    }

    /**
     * Returns the JSON part after "\t\t" of the current account's file, or "" when there is no
     * current account, the file is missing or its header lacks five fields. Like getPassword it
     * refreshes last_Notify_after_10pm.
     */
    String getAllServerInfo() {
        FileInputStream mInputStream = null;
        String strAccount = getCurrentAccount();
        if (strAccount == null || strAccount.length() == 0)
            return "";
        try {
            mInputStream = mCtx.openFileInput(strAccount + ".cfg");
            byte[] b = null;
            try {
                int size = mInputStream.available();
                if (size > 0) {
                    b = new byte[size];
                    if (mInputStream.read(b, 0, size) == size) {
                        String info = new String(b, "UTF-8");
                        int end = info.indexOf("\t\t");
                        if (end > 0) {
                            String strData = info.substring(0, end);
                            String strInfo = info.substring(end + 2);
                            String mStrs[] = strData.split("\t");
                            if (mStrs != null && mStrs.length == 5) {
                                last_Notify_after_10pm = mStrs[4].equals("1") ? true : false;
                                return strInfo;
                            }

                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Makes strAccount current, adds it to the account list if new, then rebuilds mConfig from its
     * file. A file that cannot be parsed leaves mConfig as it was; a missing file gives a fresh
     * config with the given credentials. When the file parses, strPassword is not used and the
     * stored password is taken.
     */
    void readHost(String strAccount, String strPassword) {
        if (strAccount == null || strAccount.isEmpty())
            return;
        sp.edit().putString(key.SP_ACCOUNT, strAccount).commit();

        FileInputStream mInputStream = null;
        String strTemp = sp.getString(key.SP_ACCOUNTS, "");
        String[] strAccounts = null;
        if (strTemp != null && strTemp.length() > 0)
            strAccounts = strTemp.split("\t");
        boolean existed = false;
        if (strAccounts != null && strAccounts.length > 0) {
            for (int i = 0; i < strAccounts.length; i++) {
                // Exact, case-sensitive match against the tab-separated list.
                if (strAccounts[i].equals(strAccount))
                    existed = true;
            }
        }
        if (!existed) {
            // A new account starts the list or is appended after a tab: "a" then "b" gives "a\tb".
            if (strTemp != null && strTemp.isEmpty())
                sp.edit().putString(key.SP_ACCOUNTS, strAccount).commit();
            else if (strTemp != null)
                sp.edit().putString(key.SP_ACCOUNTS, strTemp + "\t" + strAccount).commit();
        }
        try {
            mInputStream = mCtx.openFileInput(strAccount + ".cfg");
            byte[] b = null;
            try {
                int size = mInputStream.available();
                if (size > 0) {
                    b = new byte[size];
                    if (mInputStream.read(b, 0, size) == size) {
                        String info = new String(b, "UTF-8");
                        int end = info.indexOf("\t\t");
                        if (end > 0) {
                            String strData = info.substring(0, end);
                            String strInfo = info.substring(end + 2);
                            String mStrs[] = strData.split("\t");
                            if (mStrs != null && mStrs.length == 5) {
                                // A new config is made for each successful parse, so hosts from
                                // the previous account are not carried over.
                                mConfig = new UserConfig();
                                mConfig.strAccount = mStrs[0];
                                mConfig.strEnPwd = mStrs[1];
                                mConfig.strServer = mStrs[2];
                                try {
                                    mConfig.serverPort = Integer.parseInt(mStrs[3]);
                                } catch (Exception ex) {
                                    mConfig.serverPort = 18080;
                                }
                                mConfig.bNot_notify_after_10pm = mStrs[4].equals("1") ? true : false;
                                /**
                                 * parse strInfo to object
                                 */
                                if (strInfo != null && !strInfo.isEmpty()) {
                                    // Malformed JSON leaves mTemp null; the header fields above
                                    // are still kept in the new config.
                                    Gson gson = new Gson();
                                    LoginResult mTemp = null;
                                    try {
                                        mTemp = gson.fromJson(strInfo, LoginResult.class);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    if (mTemp != null) {
                                        ServerHost[] mHosts = null;
                                        if (mTemp != null) {
                                            mHosts = mTemp.getMaster_hosts();
                                        }
                                        if (mHosts != null && mHosts.length > 0) {
                                            for (int i = 0; i < mHosts.length; i++) {
                                                // An id that is missing or not a number stays 0 and
                                                // the host with its terminals is skipped; a type
                                                // that does not parse falls back to 1.
                                                int HostId = 0;
                                                try {
                                                    HostId = Integer.parseInt(mHosts[i].getHost_id());
                                                } catch (Exception ex1) {
                                                }
                                                if (HostId > 0) {
                                                    int HostType = 1;
                                                    try {
                                                        HostType = Integer.parseInt(mHosts[i].getHost_type());
                                                    } catch (Exception ex2) {
                                                    }
                                                    addHost(HostId, mHosts[i].getHost_name(), mHosts[i].getHost_mac(), HostType,
                                                            mHosts[i].getNeed_push_notice_switch_op().equals("1"), mHosts[i].getUserCount());
                                                    ServerTerminal[] mTerminals = mHosts[i].getTerminals();
                                                    if (mTerminals != null) {
                                                        for (int j = 0; j < mTerminals.length; j++) {
                                                            int TerminalId = 0;
                                                            int index = 0;
                                                            try {
                                                                TerminalId = Integer.parseInt(mTerminals[j].getTerminal_id());
                                                            } catch (Exception ex4) {
                                                            }
                                                            if (TerminalId > 0) {
                                                                try {
                                                                    index = Integer.parseInt(mTerminals[j].getTerminal_index());
                                                                    // Here each terminal is added by name with the
                                                                    // host's name; saveHosts and appendOldDevics use
                                                                    // addTerminalByMac with the host's MAC. A
                                                                    // non-numeric index throws and skips that terminal.
                                                                    addTerminalByName(TerminalId, index, mHosts[i].getHost_name(),
                                                                            mTerminals[j].getTerminal_name(), mTerminals[j].getTerminal_mac());
                                                                } catch (Exception ex3) {
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Licence lists are set only when the result holds
                                        // entries; an empty or missing list sets none.
                                        HostLicense[] shouQuans = mTemp.getShouquan();
                                        if (shouQuans != null && shouQuans.length > 0) {
                                            setLicenses(shouQuans);
                                        }
                                        LicensedHost[] beishouquan = mTemp.getBeishouquan();
                                        if (beishouquan != null && beishouquan.length > 0) {
                                            setLicensedHosts(beishouquan);
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            // No file yet: the config holds only the given account and password, and nothing is
            // written until saveHosts.
            mConfig = new UserConfig();
            mConfig.strAccount = strAccount;
            mConfig.strEnPwd = strPassword;
            e.printStackTrace();
        } finally {
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getNickName() {
        return strNickName;
    }

    /**
     * Ignores empty and unchanged names. The field changes right away; the name is then written
     * into the stored JSON and the file rewritten through saveHosts with no login result, keeping
     * hosts and licences. Without stored JSON, or when parsing fails, only the field changes.
     */
    public void setNickName(String strName) {
        if ((strName != null && strName.length() > 0) && !strNickName.equals(strName)) {
            strNickName = strName;
            String strAll = getAllServerInfo();
            if (strAll != null && strAll.length() > 0) {
                String strAccount = getCurrentAccount();
                String strEnPwd = getPassword(strAccount);
                Gson gson = new Gson();
                try {
                    LoginResult mTemp = gson.fromJson(strAll, LoginResult.class);
                    if (mTemp != null) {
                        mTemp.setNickname(strNickName);
                        String strNew = gson.toJson(mTemp);
                        if (strNew != null && strNew.length() > 0) {
                            saveHosts(strAccount, strEnPwd, strNew, null);
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    public boolean sholdSubmitGcmToken() {
        return !this.has_submit_push_token;
    }

    /**
     * Selects where getHosts and getUserCount look for hosts; it is separate from
     * account_has_login, which hasLogin and setHasLogin use.
     */
    public boolean has_login = false;
    boolean account_has_login = false;

    public boolean hasLogin() {
        return account_has_login;
    }

    public void setHasLogin(boolean bLogin){
        this.account_has_login = bLogin;
    }

    public void switchHostNotify(String strImei, boolean bNotify) {
        if (mConfig != null) {
            mConfig.switchHostNotify(strImei, bNotify);
        }
    }

    /**
     * Returns false when no config is loaded.
     */
    public boolean shouldNotifyPowerStatus(String strImei) {
        if (mConfig != null) {
            return mConfig.shouldNotifyPowerStatus(strImei);
        }
        return false;
    }

    /**
     * The rename reaches the live device list even when no config is loaded.
     */
    public void changeName(String hostmac, String name) {
        if (mConfig != null) {
            mConfig.changeName(hostmac, name);
        }
        HomeServerSocket.getInstance().changeDeviceName(hostmac, name);
    }

    /**
     * Snapshots HomeServerSocket's devices into "devices.inf" as DeviceStatus parcelables; an
     * empty or missing list leaves any older file in place.
     */
    public void saveDeviceStatus() {
        ArrayList<DeviceInfo> infos = HomeServerSocket.getInstance().getDevices();
        if (infos != null && infos.size() > 0) {
            ArrayList<DeviceStatus> list = new ArrayList<>();
            for (int i = 0; i < infos.size(); i++) {
                list.add(new DeviceStatus(infos.get(i)));
            }
            FileOutputStream os = null;
            try {
                os = mCtx.openFileOutput("devices.inf", Context.MODE_PRIVATE);
                Parcel parcel = Parcel.obtain();
                try {
                    Parcelable array[] = new Parcelable[list.size()];
                    for (int i = 0; i < array.length && i < list.size(); i++) {
                        array[i] = list.get(i);
                    }
                    parcel.writeParcelableArray(array, 0);
                    byte bb[] = parcel.marshall();
                    if (bb != null && bb.length > 0) {
                        os.write(bb);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Keyed by the MAC as stored, without case change; a later item with the same MAC replaces an
     * earlier one. Empty when the file is missing.
     */
    public Map<String, DeviceInfo> readDeviceStatus() {
        Map<String, DeviceInfo> msg = new HashMap<String, DeviceInfo>();
        FileInputStream in = null;
        try {
            in = mCtx.openFileInput("devices.inf");
            Parcel parcelFWs = null;
            try {
                parcelFWs = getParcelForFile(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (parcelFWs != null) {
                Parcelable mWs[] = parcelFWs.readParcelableArray(DeviceStatus.class.getClassLoader());
                for (int j = 0; j < mWs.length; j++) {
                    DeviceStatus dsItem = (DeviceStatus) mWs[j];
                    if (dsItem != null) {
                        msg.put(dsItem.strmac, dsItem.convert2Info());
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return msg;
    }

    /**
     * Keeps the file's order but prefers the live DeviceInfo from HomeServerSocket, looked up by
     * upper-cased MAC, and falls back to the stored snapshot.
     */
    public ArrayList<DeviceInfo> readLocalDeviceStatus() {
        ArrayList<DeviceInfo> msg = new ArrayList<DeviceInfo>();
        FileInputStream in = null;
        try {
            in = mCtx.openFileInput("devices.inf");
            Parcel parcelFWs = null;
            try {
                parcelFWs = getParcelForFile(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (parcelFWs != null) {
                Parcelable mWs[] = parcelFWs.readParcelableArray(DeviceStatus.class.getClassLoader());
                for (int j = 0; j < mWs.length; j++) {
                    DeviceStatus dsItem = (DeviceStatus) mWs[j];
                    DeviceInfo info = HomeServerSocket.getInstance().getDeviceInfo(dsItem.strmac.toUpperCase());
                    if (info != null)
                        msg.add(info);
                    else
                        msg.add(dsItem.convert2Info());

                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return msg;
    }

    /**
     * Reads the whole stream, loads the bytes into a new Parcel and rewinds it to 0 so
     * readParcelableArray starts at the array. The stream is closed here.
     */
    private Parcel getParcelForFile(FileInputStream file)
            throws IOException {
        byte[] byteData = readFully(file);
        Parcel p = Parcel.obtain();
        p.unmarshall(byteData, 0, byteData.length);
        p.setDataPosition(0);
        file.close();
        return p;
    }

    /**
     * Sizes the buffer from available() and grows it when more bytes are reported: with 100
     * available, a read of 100 and 20 more then reported, the buffer becomes 120 with the first
     * 100 copied. The loop ends when a read returns 0 or less, including a read asked for 0 bytes
     * once the buffer is full, so an empty file gives an empty array.
     */
    byte[] readFully(FileInputStream file) throws IOException {
        byte[] data = new byte[file.available()];

        for (int offset = 0, available; (available = file.read(data, offset, data.length - offset)) > 0; ) {
            offset += available;
            // data.length - offset is the free space left; growth happens only when the stream
            // reports more than fits.
            if (file.available() > data.length - offset) {
                byte[] newData = new byte[offset + file.available()];
                System.arraycopy(data, 0, newData, 0, offset);
                data = newData;
            }
        }
        return data;
    }

    /**
     * Looks up hosts like getHosts, except that when has_login is false a readable snapshot
     * replaces the config's hosts instead of being skipped. Returns the user count of the first
     * host whose MAC matches ignoring case, or 0.
     */
    public int getUserCount(String deviceMac) {
        int user_count  = 0;
        HostInfo[] mRes = null;
        if (has_login) {
            if (mConfig != null) {
                mRes = mConfig.getHost();
            }
        } else {
            if (mConfig != null) {
                mRes = mConfig.getHost();
            }
            FileInputStream mInputStream = null;
            try {
                mInputStream = mCtx.openFileInput("devices.inf");
                Parcel parcelFWs = null;
                try {
                    parcelFWs = getParcelForFile(mInputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (parcelFWs != null) {
                    Parcelable mWs[] = parcelFWs.readParcelableArray(DeviceStatus.class.getClassLoader());
                    mRes = new HostInfo[mWs.length];
                    for (int j = 0; j < mWs.length; j++) {
                        DeviceStatus dsItem = (DeviceStatus) mWs[j];
                        if (dsItem != null) {
                            mRes[j] = dsItem.convert2HostInfo();
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (mInputStream != null) {
                    try {
                        mInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (mRes != null && mRes.length > 0){
            for (int i = 0; i < mRes.length;i ++){
                if (mRes[i].strMac.toUpperCase().equals(deviceMac.toUpperCase())){
                    user_count = mRes[i].user_count;
                    break;
                }
            }
        }
        return user_count;
    }

    /**
     * Deletes the device snapshot, takes the nickname, then adds the result's hosts and terminals
     * by MAC to the loaded config without clearing it first; licences are not read and nothing is
     * written to the account file.
     */
    public void appendOldDevics(LoginResult mTemp) {
        if (mTemp != null) {
            try{
                mCtx.deleteFile("devices.inf");
            }catch (Exception ex){

            }
            strNickName = mTemp.getNickname();
            ServerHost[] mHosts = null;
            if (mTemp != null) {
                mHosts = mTemp.getMaster_hosts();
            }
            if (mHosts != null && mHosts.length > 0) {
                for (int i = 0; i < mHosts.length; i++) {
                    int HostId = 0;
                    try {
                        HostId = Integer.parseInt(mHosts[i].getHost_id());
                    } catch (Exception ex1) {
                    }
                    if (HostId > 0) {
                        int HostType = 1;
                        try {
                            HostType = Integer.parseInt(mHosts[i].getHost_type());
                        } catch (Exception ex2) {
                        }
                        addHost(HostId, mHosts[i].getHost_name(), mHosts[i].getHost_mac(), HostType,
                                mHosts[i].getNeed_push_notice_switch_op().equals("1"), mHosts[i].getUserCount());
                        ServerTerminal[] mTerminals = mHosts[i].getTerminals();
                        if (mTerminals != null) {
                            for (int j = 0; j < mTerminals.length; j++) {
                                int TerminalId = 0;
                                try {
                                    TerminalId = Integer.parseInt(mTerminals[j].getTerminal_id());
                                } catch (Exception ex4) {
                                }
                                if (TerminalId > 0) {
                                    try {
                                        addTerminalByMac(TerminalId, Integer.parseInt(mTerminals[j].getTerminal_index()), mHosts[i].getHost_mac(),
                                                mTerminals[j].getTerminal_name(), mTerminals[j].getTerminal_mac());
                                    } catch (Exception ex3) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores a login result for strAccount: updates or replaces mConfig, drops the device
     * snapshot, marks the account current and listed, rebuilds hosts, terminals and licences from
     * mTemp, and writes "<account>.cfg" as mConfig's text followed by strInfo. It then replays the
     * queued failed terminal adds and removals on two new threads.
     */
    public synchronized void saveHosts(String strAccount, String strEnPwd,String strInfo, LoginResult mTemp) {
        if (mConfig != null && strAccount.equals(mConfig.strAccount)) {
            // The account's hosts and licences are cleared and then rebuilt from mTemp below.
            // When mTemp is null (a setting is saved), they are kept. Another account's config is
            // replaced by a new one.
            if (mTemp != null)
                mConfig.clearHosts();
            mConfig.strEnPwd = strEnPwd;
        }else{
            mConfig = new UserConfig();
            mConfig.strAccount = strAccount;
            mConfig.strEnPwd = strEnPwd;
            // The new config takes the notify flag last parsed from a header by getPassword or
            // getAllServerInfo.
            mConfig.bNot_notify_after_10pm = this.last_Notify_after_10pm;
        }
        if (mTemp != null) {
            // The socket key and push-token flag change only when a login result is given.
            this.strSocketKey = mTemp.getSocket_key();
            this.has_submit_push_token = mTemp.getHas_push_token();
        }
        try{
            // The device snapshot is removed on every save; saveDeviceStatus writes a fresh one.
            mCtx.deleteFile("devices.inf");
        }catch (Exception ex){

        }
        // Same account registration as readHost: the account becomes current, then is appended to
        // the tab-separated list if absent.
        sp.edit().putString(key.SP_ACCOUNT, strAccount).commit();
        String strTemp = sp.getString(key.SP_ACCOUNTS, "");
        String[] strAccounts = null;
        if (strTemp != null && strTemp.length() > 0)
            strAccounts = strTemp.split("\t");
        boolean existed = false;
        if (strAccounts != null && strAccounts.length > 0) {
            for (int i = 0; i < strAccounts.length; i++) {
                if (strAccounts[i].equals(strAccount))
                    existed = true;
            }
        }
        if (!existed) {
            if (strTemp != null && strTemp.isEmpty())
                sp.edit().putString(key.SP_ACCOUNTS, strAccount).commit();
            else if (strTemp != null)
                sp.edit().putString(key.SP_ACCOUNTS, strTemp + "\t" + strAccount).commit();
        }
        if (mTemp != null) {
            strNickName = mTemp.getNickname();
            ServerHost[] mHosts = null;
            if (mTemp != null) {
                mHosts = mTemp.getMaster_hosts();
            }
            // Same parsing rules as readHost, except that terminals are added by MAC under the
            // host's MAC.
            if (mHosts != null && mHosts.length > 0) {
                for (int i = 0; i < mHosts.length; i++) {
                    int HostId = 0;
                    try {
                        HostId = Integer.parseInt(mHosts[i].getHost_id());
                    } catch (Exception ex1) {
                    }
                    if (HostId > 0) {
                        int HostType = 1;
                        try {
                            HostType = Integer.parseInt(mHosts[i].getHost_type());
                        } catch (Exception ex2) {
                        }
                        addHost(HostId, mHosts[i].getHost_name(), mHosts[i].getHost_mac(), HostType,
                                mHosts[i].getNeed_push_notice_switch_op().equals("1"), mHosts[i].getUserCount());
                        ServerTerminal[] mTerminals = mHosts[i].getTerminals();
                        if (mTerminals != null) {
                            for (int j = 0; j < mTerminals.length; j++) {
                                int TerminalId = 0;
                                try {
                                    TerminalId = Integer.parseInt(mTerminals[j].getTerminal_id());
                                } catch (Exception ex4) {
                                }
                                if (TerminalId > 0) {
                                    try {
                                        addTerminalByMac(TerminalId, Integer.parseInt(mTerminals[j].getTerminal_index()), mHosts[i].getHost_mac(),
                                                mTerminals[j].getTerminal_name(), mTerminals[j].getTerminal_mac());
                                    } catch (Exception ex3) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            HostLicense[] shouQuans = mTemp.getShouquan();
            if (shouQuans != null && shouQuans.length > 0) {
                setLicenses(shouQuans);
            }
            LicensedHost[] beishouquan = mTemp.getBeishouquan();
            if (beishouquan != null && beishouquan.length > 0) {
                setLicensedHosts(beishouquan);
            }
        }
        FileOutputStream os = null;
        try {
            os = mCtx.openFileOutput(strAccount + ".cfg", Context.MODE_PRIVATE);
            try{
                // The header text comes from mConfig.toString(); readers split on "\t\t" to find
                // the JSON after it. strInfo is written only when the header is non-empty.
                byte bb[] = mConfig.toString().getBytes();
                if (bb != null && bb.length > 0) {
                    os.write(bb);
                    os.write(strInfo.getBytes());
                }
            }catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Both pending lists are read and cleared before the worker threads start. Each queued
        // entry is retried once, and an entry whose call throws is put back in its list.
        String strRemove = sp.getString(key.FAIL_TO_REMOVE_TERMINAL, "");
        sp.edit().putString(key.FAIL_TO_REMOVE_TERMINAL, "").commit();
        String strAdd = sp.getString(key.FAIL_TO_ADD_TERMINAL, "");
        sp.edit().putString(key.FAIL_TO_ADD_TERMINAL, "").commit();
        new Thread() {
            public void run() {
                // Each entry must split into exactly two numbers; anything else is skipped, and a
                // parse failure drops the entry without queuing it again.
                if (strRemove != null && strRemove.length() > 0) {
                    String cmds[] = strRemove.split(";");
                    if (cmds != null && cmds.length > 0) {
                        for (int j = 0; j < cmds.length; j++) {
                            String datas[] = cmds[j].split(",");
                            if (datas != null && datas.length == 2) {
                                try {
                                    int hostid = Integer.parseInt(datas[0]);
                                    int tid = Integer.parseInt(datas[1]);
                                    // mCtx is cast to Activity, so this throws ClassCastException,
                                    // which is caught and the entry queued again, when the singleton
                                    // was created with a context that is not an Activity.
                                    try {
                                        HomeUtils.delTerminal((Activity) mCtx, hostid, tid, null);
                                    } catch (Exception ex) {
                                        addFailRemoveTerminal(hostid, tid);
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                }
            }
        }.start();
        new Thread() {
            public void run() {
                if (strAdd != null && strAdd.length() > 0) {
                    String cmds[] = strAdd.split(";");
                    if (cmds != null && cmds.length > 0) {
                        for (int j = 0; j < cmds.length; j++) {
                            String datas[] = cmds[j].split(",");
                            // Three fields are required; the terminal name is passed back
                            // unchanged when the entry is queued again.
                            if (datas != null && datas.length == 3) {
                                try {
                                    int hostid = Integer.parseInt(datas[0]);
                                    int tid = Integer.parseInt(datas[1]);
                                    try {
                                        HomeUtils.addTerminals((Activity) mCtx,hostid, tid, datas[2], null);
                                    } catch (Exception ex) {
                                        addFailAddTerminal(hostid, tid, datas[2]);
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                }
            }
        }.start();
    }

    class DeviceMsg {
        String strMac;
        ArrayList<String> msgs = new ArrayList<String>();
    }

    /**
     * Clock and alarm settings per device, loaded at construction and written back whole to
     * "clock_alarm.inf" after each change.
     */
    ArrayList<DeviceClockAndAlarm> clocks_alarms = new ArrayList<>();

    /**
     * Matches the MAC exactly, case included; for an unknown MAC a new object is returned but not
     * added to the list.
     */
    public DeviceClockAndAlarm getClockAndAlarm(String mac) {
        for (int i = 0; i < clocks_alarms.size(); i++) {
            DeviceClockAndAlarm item = clocks_alarms.get(i);
            if (item.getMac().equals(mac)) {
                return item;
            }
        }
        return new DeviceClockAndAlarm(mac, false);
    }

    /**
     * For a known MAC only the clock and alarm on/off flags are copied; the given object's own
     * clock and alarm entries are kept only when the MAC is new and the object itself is stored.
     */
    public void updateDeviceClockAndAlarm(DeviceClockAndAlarm deviceClockAndAlarm) {
        boolean isExist = false;
        for (int i = 0; i < clocks_alarms.size(); i++) {
            if (clocks_alarms.get(i).getMac().equals(deviceClockAndAlarm.getMac())) {
                clocks_alarms.get(i).setClockOn(deviceClockAndAlarm.getClockOn());
                clocks_alarms.get(i).setAlarmOn(deviceClockAndAlarm.getAlarmOn());
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            clocks_alarms.add(deviceClockAndAlarm);
        }
        SaveLocalDeviceClockAndAlarm();
    }

    /**
     * Clears the list first; a missing or unreadable file is caught and leaves the list empty or
     * partly filled.
     */
    void readLocalDeviceClockAndAlarm() {
        clocks_alarms.clear();
        FileInputStream in = null;
        try {
            in = mCtx.openFileInput("clock_alarm.inf");
            Parcel parcelFWs = null;
            try {
                parcelFWs = getParcelForFile(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (parcelFWs != null) {
                Parcelable mWs[] = parcelFWs.readParcelableArray(DeviceClockAndAlarm.class.getClassLoader());
                for (int j = 0; j < mWs.length; j++) {
                    DeviceClockAndAlarm dsItem = (DeviceClockAndAlarm) mWs[j];
                    clocks_alarms.add(dsItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An empty list deletes the file instead of writing an empty array, so the next load finds
     * nothing.
     */
    void SaveLocalDeviceClockAndAlarm() {
        if (clocks_alarms != null && clocks_alarms.size() > 0) {
            FileOutputStream os = null;
            try {
                os = mCtx.openFileOutput("clock_alarm.inf", Context.MODE_PRIVATE);
                Parcel parcel = Parcel.obtain();
                try {
                    Parcelable array[] = new Parcelable[clocks_alarms.size()];
                    for (int i = 0; i < array.length && i < clocks_alarms.size(); i++) {
                        array[i] = clocks_alarms.get(i);
                    }
                    parcel.writeParcelableArray(array, 0);
                    byte bb[] = parcel.marshall();
                    if (bb != null && bb.length > 0) {
                        os.write(bb);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            try{
                mCtx.deleteFile("clock_alarm.inf");
            }catch (Exception ex){

            }
        }
    }

    public void updateClock(String mac, ClockAndAlarm clockAndAlarm) {
        // A leading ":" is dropped before matching, so ":AB" and "AB" address the same entry.
        if (mac.startsWith(":"))
            mac = mac.substring(1);
        boolean isExist = false;
        for (int i = 0; i < clocks_alarms.size(); i++) {
            if (clocks_alarms.get(i).getMac().equals(mac)) {
                // Type 0 edits the clock slot and type 1 the alarm slot whose index matches; date,
                // on, start and end are copied.
                if (clockAndAlarm.getType() == 0) {
                    ClockAndAlarm[] clocks = clocks_alarms.get(i).getClock();
                    for (int j = 0; j < clocks.length; j++) {
                        if (clocks[j].getIndex() == clockAndAlarm.getIndex()) {
                            clocks_alarms.get(i).getClock()[j].setDate(clockAndAlarm.getDate());
                            clocks_alarms.get(i).getClock()[j].setOn(clockAndAlarm.getOn());
                            clocks_alarms.get(i).getClock()[j].setEnd(clockAndAlarm.getEnd());
                            clocks_alarms.get(i).getClock()[j].setStart(clockAndAlarm.getStart());
                            // Setting both counters past their bounds ends the inner and outer
                            // loops, acting as a break from both after the first match.
                            j = clocks.length + 10;
                            i = clocks_alarms.size() + 10;
                        }
                    }
                } else if (clockAndAlarm.getType() == 1) {
                    ClockAndAlarm[] alarms = clocks_alarms.get(i).getAlarm();
                    for (int j = 0; j < alarms.length; j++) {
                        if (alarms[j].getIndex() == clockAndAlarm.getIndex()) {
                            clocks_alarms.get(i).getAlarm()[j].setOn(clockAndAlarm.getOn());
                            clocks_alarms.get(i).getAlarm()[j].setDate(clockAndAlarm.getDate());
                            clocks_alarms.get(i).getAlarm()[j].setStart(clockAndAlarm.getStart());
                            clocks_alarms.get(i).getAlarm()[j].setEnd(clockAndAlarm.getEnd());
                            j = alarms.length + 10;
                            i = clocks_alarms.size() + 10;
                        }
                    }
                }
                // The device counts as found even when no slot index matches or the type is
                // neither 0 nor 1; then nothing changes but the list is still saved.
                isExist = true;

            }
        }
        // A new device starts from a fresh object for the MAC, the matching slot is filled in the
        // same way, and it is appended.
        if (!isExist) {
            DeviceClockAndAlarm deviceClockAndAlarm = new DeviceClockAndAlarm(mac, false);
            ArrayList<ClockAndAlarm> list = new ArrayList<>();
            list.add(clockAndAlarm);
            if (clockAndAlarm.getType() == 0) {
                ClockAndAlarm[] clocks = deviceClockAndAlarm.getClock();
                for (int j = 0; j < clocks.length; j++) {
                    if (clocks[j].getIndex() == clockAndAlarm.getIndex()) {
                        deviceClockAndAlarm.getClock()[j].setDate(clockAndAlarm.getDate());
                        deviceClockAndAlarm.getClock()[j].setOn(clockAndAlarm.getOn());
                        deviceClockAndAlarm.getClock()[j].setEnd(clockAndAlarm.getEnd());
                        deviceClockAndAlarm.getClock()[j].setStart(clockAndAlarm.getStart());
                        j = clocks.length + 10;
                    }
                }
            } else if (clockAndAlarm.getType() == 1) {
                ClockAndAlarm[] alarms = deviceClockAndAlarm.getAlarm();
                for (int j = 0; j < alarms.length; j++) {
                    if (alarms[j].getIndex() == clockAndAlarm.getIndex()) {
                        deviceClockAndAlarm.getAlarm()[j].setOn(clockAndAlarm.getOn());
                        deviceClockAndAlarm.getAlarm()[j].setDate(clockAndAlarm.getDate());
                        deviceClockAndAlarm.getAlarm()[j].setStart(clockAndAlarm.getStart());
                        deviceClockAndAlarm.getAlarm()[j].setEnd(clockAndAlarm.getEnd());
                        j = alarms.length + 10;
                    }
                }
            }
            clocks_alarms.add(deviceClockAndAlarm);
        }
        SaveLocalDeviceClockAndAlarm();
    }

    /**
     * A random UUID made on first use and kept in the preferences as the device token.
     */
    public String GenUUIDForAndroid10() {
        String uuid = sp.getString(key.SP_DEVICE_TOKEN, "");
        // The UUID is stored under the same key as the device token, so a later setDeviceToken
        // replaces it and the next call returns that value.
        if (uuid == null || uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(key.SP_DEVICE_TOKEN, uuid).commit();
        }
        return uuid;
    }
}
