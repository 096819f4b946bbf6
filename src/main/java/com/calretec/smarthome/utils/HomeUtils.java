/*
 * Sends account, host, terminal and license requests for a smart-home client to one server
 * endpoint, and reports each outcome to an Android Handler as a Message whose what code identifies
 * the operation. Every method first builds a list of form parameters. It identifies the caller by
 * the account part of a stored tab-separated "account\tpassword" string, or, when that string is
 * absent or malformed, by the device token and current account from ClientPreference. It then
 * calls HttpUtils and parses the JSON reply with Gson into one of the small result classes below.
 * Most methods run on a new background thread, while autoLogin runs on whatever thread calls it;
 * the mutating requests call autoLogin after a success, so the stored host list is refreshed and
 * the handler also receives a what 1 message.
 */
package com.calretec.smarthome.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.calretec.smarthome.bean.AddLicensedHostResult;
import com.calretec.smarthome.bean.LoginResult;
import com.calretec.wifi.ClientPreference;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no instance state: every request method is static and reads its identity from
 * ClientPreference each time it runs, so two calls can build different forms if the stored
 * credentials change between them.
 */
public class HomeUtils {

    /**
     * Starts a login with an account and a plain password on a new thread and returns at once. The
     * password travels only as its lowercase MD5 hex digest. The handler receives what 1 with a
     * Boolean success flag, what 256 with HttpUtils' error text when the reply is empty, or what
     * 257 with a fixed text when HttpUtils returns no result object. A null context, or a null or
     * empty account or password, returns before any thread starts and sends no message.
     */
    public static void Login(Context act, String  strAccount, String strPassword,  final Handler handler) {
        if (act == null || strAccount == null
                || strAccount.length() == 0 || strPassword == null
                || strPassword.length() == 0) {
            return;
        }

        // Sent as login_type so the server can tell which client platform is logging in.
        final String userType = "android";
        ClientPreference.getInstance(act).getDeviceToken();
        final Context activity = act;
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        ClientPreference.getInstance(act).getAccountAndPassword();
        if (strAccount != null && strAccount.length() > 0
                && strPassword != null && strPassword.length() > 0) {
            // Stays empty if hashing fails below, and an empty string is then sent as the
            // password.
            String pwdNew = "";
            // Any exception from getInstance or getBytes is swallowed here, so the request still
            // goes out, carrying the empty pwdNew.
            try {
                // lowercase hex MD5 of the password
                MessageDigest md = MessageDigest.getInstance("MD5");
                String[] digits = {"0", "1", "2", "3", "4", "5", "6", "7", "8",
                        "9", "a", "b", "c", "d", "e", "f"};
                // The password is encoded as UTF-8 before hashing, so non-ASCII passwords hash the
                // same on every device regardless of its default charset.
                byte[] p = md.digest(strPassword.getBytes("utf-8"));
                // Each digest byte becomes two hex characters, high nibble first. Java bytes are
                // signed, so -1 is lifted to 255, which gives i1 = 15 and i2 = 15, or "ff". The
                // byte 10 gives i1 = 0 and i2 = 10, or "0a". The 16-byte MD5 digest therefore
                // always yields exactly 32 characters.
                for (byte a : p) {
                    int tt = a;
                    // Without this shift a negative byte would give negative indexes into digits
                    // and throw ArrayIndexOutOfBoundsException, which the catch below would
                    // swallow and leave a partial digest.
                    if (tt < 0) tt += 256;
                    int i1 = tt / 16;
                    int i2 = tt % 16;
                    pwdNew += (digits[i1] + digits[i2]);
                }

            } catch (Exception e) {

            }

            String username = strAccount;
            String password = pwdNew;
            // Uses the new_login form: account holds the plain account, password holds the digest,
            // and token repeats the account instead of carrying the device token.
            params.add(new BasicNameValuePair("action", "new_login"));
            params.add(new BasicNameValuePair("login_type", userType));
            params.add(new BasicNameValuePair("account", username));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("token", strAccount));
        }

        // Runs the request and the parsing off the caller's thread, because Android forbids
        // network I/O on the main thread. The anonymous thread reads params, activity, strAccount
        // and strPassword, which is why they are final or effectively final.
        new Thread() {

            @Override
            public void run() {
                // getHttpThread2 returns a NetResult that holds either the reply text in strResult
                // or an error description in strError.
                HttpUtils.NetResult netResult = HttpUtils.getHttpThread2(Constants.url.LOGIN_URL, params);
                // No result object at all is reported as what 257. The method returns here, so the
                // handler gets exactly one message in this case.
                if (netResult == null) {

                    if (handler != null) {
                        Message msg0 = handler.obtainMessage();
                        msg0.what = 257;
                        msg0.obj = "net result is null";

                        handler.sendMessage(msg0);
                    }
                    return;
                }

                // A null or empty reply skips parsing and goes to the what 256 branch below.
                if (netResult.strResult != null && !netResult.strResult.isEmpty()) {
                    Gson gson = new Gson();
                    LoginResult loginResponse = null;
                    boolean bResult = false;
                    try {
                        // A malformed reply makes Gson throw. The exception is printed and
                        // loginResponse stays null, in which case the handler gets no message at
                        // all.
                        loginResponse = gson.fromJson(netResult.strResult,
                                LoginResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (loginResponse != null) {
                        bResult = loginResponse.isSuccess();
                        Message msg = null;
                        // msg exists only when a handler was given. The preference writes below
                        // sit inside the msg != null check, so with a null handler even a
                        // successful login is neither marked nor saved.
                        if (handler != null) {
                            msg = handler.obtainMessage();
                            msg.what = 1;
                        }

                        if (msg != null) {
                            msg.obj = bResult;
                            if (bResult) {
                                // Marks the login and saves the host data before the message is
                                // sent, so a handler that reads ClientPreference on a true what 1
                                // already sees the new state.
                                ClientPreference.getInstance(activity).setHasLogin(true);
                                // saveHosts receives the plain password rather than the digest,
                                // together with the raw JSON reply and its parsed form.
                                ClientPreference.getInstance(activity).saveHosts(strAccount, strPassword,
                                        netResult.strResult, loginResponse);
                            }
                        }
                        if (handler != null && msg != null) {
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    // An empty reply is reported as what 256 with netResult.strError as obj, which
                    // may itself be null.
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = 256;
                        msg.obj = netResult.strError;
                        handler.sendMessage(msg);
                    }
                }
            }

        }.start();

    }

    /**
     * Logs in again with the credentials already stored in ClientPreference. It blocks the calling
     * thread until the reply is handled, which is why the methods below call it from their own
     * worker threads. It needs a non-null context and handler and a stored non-empty current
     * account and password; otherwise it returns silently. The outcome goes to the handler as what
     * 1 with a Boolean, or as what 256 with the error text.
     */
    public static void autoLogin( Context act, final boolean bMove,final Handler handler) {
        if (act == null || handler == null) {
            return;
        }
        final Context activity = act;
        final String userType = "android";
        // The device token is read now because the legacy login form below sends it.
        String deviceToken = ClientPreference.getInstance(act).getDeviceToken();
        final String finalDeviceToken = deviceToken;
        String saveUser = ClientPreference.getInstance(activity).getCurrentAccount();
        String savePwd = ClientPreference.getInstance(activity).getCurrentPassword();
        // Without a stored current account and password there is nothing to log in with, so no
        // request is made and no message is sent.
        if(saveUser==null  || saveUser.length()==0
                || savePwd==null  || savePwd.length()==0){
            return;
        }

        final String  userIDString=saveUser;
        final String  pwdString=savePwd;
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        boolean bUseMd5 = false;

        // A stored "account\tpassword" string selects the new_login form. For example,
        // "bob\tsecret" splits into two parts, so account bob and the MD5 of secret are sent. A
        // string with no tab, with an extra tab such as "a\tb\tc", or with a trailing tab such as
        // "bob\t" fails the length check and falls back, because split drops the trailing empty
        // part and leaves only one element.
        String userNameString = ClientPreference.getInstance(activity).getAccountAndPassword();
        if (userNameString != null && userNameString.length() > 0 && userNameString.contains("\t")) {
            String[] array = userNameString.split("\t");
            if (array != null && array.length == 2) {
                bUseMd5 = true;
                String pwdNew = "";
                try {
                    // lowercase hex MD5 of the stored password
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    String[] digits = {"0", "1", "2", "3", "4", "5", "6", "7", "8",
                            "9", "a", "b", "c", "d", "e", "f"};
                    // Uses the same UTF-8 MD5 hex encoding as Login. If hashing throws, the empty
                    // pwdNew is sent.
                    byte[] p = md.digest(array[1].getBytes("utf-8"));
                    for (byte a : p) {
                        int tt = a;
                        if (tt < 0) tt += 256;
                        int i1 = tt / 16;
                        int i2 = tt % 16;
                        pwdNew += (digits[i1] + digits[i2]);
                    }

                } catch (Exception e) {

                }

                String username = array[0];
                String password = pwdNew;
                params.add(new BasicNameValuePair("action", "new_login"));
                params.add(new BasicNameValuePair("login_type", userType));
                params.add(new BasicNameValuePair("account", username));
                params.add(new BasicNameValuePair("password", password));
            }
        }

        // The legacy form sends action login, the plain current password under pwd, and the device
        // token. The new_login form above uses the keys password and account and sends no token.
        if(bUseMd5 == false){
            params.add(new BasicNameValuePair("action", "login"));
            params.add(new BasicNameValuePair("account", userIDString));
            params.add(new BasicNameValuePair("pwd", pwdString));
            params.add(new BasicNameValuePair("token", finalDeviceToken));
            params.add(new BasicNameValuePair("login_type", userType));
        }

        // Blocks the calling thread until HttpUtils returns, so the messages below are sent from
        // that thread.
        HttpUtils.NetResult netResult = HttpUtils.getHttpThread2(Constants.url.LOGIN_URL, params);
        if (netResult.strResult != null && !netResult.strResult.isEmpty()) {
            Gson gson = new Gson();
            LoginResult loginResponse = null;
            boolean bResult = false;
            try {
                loginResponse = gson.fromJson(netResult.strResult,
                        LoginResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // As in Login, an unparseable reply leaves loginResponse null and sends no message.
            if (loginResponse != null) {
                bResult = loginResponse.isSuccess();
                Message msg = null;
                if (handler != null) {
                    msg = handler.obtainMessage();
                    msg.what = 1;
                }

                // handler was checked to be non-null on entry, so msg has always been obtained by
                // this point.
                msg.obj = bResult;
                if(bResult){
                    ClientPreference.getInstance(activity).setHasLogin(true);
                    // saveHosts gets the current account and password read on entry, even when the
                    // tab-separated credential supplied the account and password for the request.
                    ClientPreference.getInstance(activity).saveHosts(userIDString, pwdString, netResult.strResult, loginResponse);
                }

                if (handler != null && msg != null) {
                    handler.sendMessage(msg);
                }
            }
        } else {
            // An empty reply is reported as what 256 with the error text, matching Login.
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 256;
                msg.obj = netResult.strError;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Registers a push token with the server for the current user. It runs synchronously on the
     * calling thread and ignores the reply. A null token or one of 30 characters or fewer is
     * dropped without a request: a 30-character token returns here, while a 31-character token is
     * sent.
     */
    public static void subGcmToken(Activity activity, String pushToken) {
        if (pushToken == null || pushToken.length() <= 30) {
            return;
        }
        String deviceToken = ClientPreference.getInstance(activity)
                .getDeviceToken();
        ClientPreference.getInstance(activity).getCurrentAccount();

        boolean bMd5 = false;
        String userName = "";
        // When the tab-separated credential is present, its account part serves as both account
        // and token. Otherwise both fields carry the device token, not the account name.
        String userNameString = ClientPreference.getInstance(activity).getAccountAndPassword();
        if (userNameString != null && userNameString.length() > 0 && userNameString.contains("\t")) {
            String[] array = userNameString.split("\t");
            if (array != null && array.length == 2) {
                bMd5 = true;
                userName = array[0];
            }
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "submit_push_token"));
        if(bMd5){
            params.add(new BasicNameValuePair("account", userName));
            params.add(new BasicNameValuePair("token", userName));
        }else{
            params.add(new BasicNameValuePair("account", deviceToken));
            params.add(new BasicNameValuePair("token", deviceToken));
        }

        params.add(new BasicNameValuePair("push_token", pushToken));
        // The reply from getHttpThread is discarded, so the caller cannot tell whether
        // registration succeeded.
        HttpUtils.getHttpThread(Constants.url.LOGIN_URL, params);
    }

    /**
     * Registers a master host, given its MAC, numeric type and name, under the current user on a
     * new thread. After a successful reply it removes strMac from the registration list kept by
     * clearRegDevice and calls autoLogin. Then it sends what 24 when isReg is true or what 3
     * otherwise, with the success flag as obj. An empty reply sends what 153 with no obj. The
     * handler is used without a null check inside the thread, so a non-null one is expected.
     */
    public static void addMastHost(final Activity act, final String strMac, final int hostType,
                                   final String hostName, final boolean isReg, final Handler handler){
        if(act==null){
            return;
        }

        boolean bMd5 = false;
        String userName = "";
        String userNameString = ClientPreference.getInstance(act).getAccountAndPassword();
        if (userNameString != null && userNameString.length() > 0 && userNameString.contains("\t")) {
            String[] array = userNameString.split("\t");
            if (array != null && array.length == 2) {
                bMd5 = true;
                userName = array[0];
            }
        }

        // The device token is read on the caller's thread, before the worker thread starts.
        final String token = ClientPreference.getInstance(act).getDeviceToken();
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "submit"));

        if(bMd5){
            params.add(new BasicNameValuePair("account", userName));
            params.add(new BasicNameValuePair("token", userName));
        }else{
            // Without the tab-separated credential, the current account and the device token
            // identify the user.
            params.add(new BasicNameValuePair("account", ClientPreference.getInstance(act).getCurrentAccount()));
            params.add(new BasicNameValuePair("token", token));
        }

        StringBuilder hostParam = new StringBuilder();
        // hosts is a one-element JSON array built by concatenation. For hostName Hall, MAC AABB
        // and type 2 it is [{"host_name":"Hall","host_mac":"AABB","host_type":2,"terminals":[]}].
        // hostType is written as an unquoted number, the two strings are inserted as given between
        // quotes, and terminals always starts empty.
        hostParam.append("[{\"host_name\":\"" + hostName + "\",\"host_mac\":\"" + strMac + "\",\"host_type\":" + hostType + ",\"terminals\":[]}]");
        String[] args = new String[1];
        args[0] = hostParam.toString();
        params.add(new BasicNameValuePair("hosts", hostParam.toString()));
        new Thread() {

            @Override
            public void run() {
                    String result = HttpUtils.getHttpThread(Constants.url.LOGIN_URL,params);
                    if (result != null && !result.isEmpty()) {
                        Gson gson = new Gson();
                        // Any exception from parsing or from sending the message is swallowed
                        // here, so a malformed reply ends the thread without telling the handler.
                        try {
                            LoginResult loginResponse = null;
                            loginResponse = gson.fromJson(result,
                                    LoginResult.class);
                            if (loginResponse != null) {
                                if (loginResponse.isSuccess()) {
                                    // On success the local registration entry is cleared and
                                    // autoLogin finishes synchronously before the what 24 or 3
                                    // message goes out, so the handler receives autoLogin's what 1
                                    // first.
                                    ClientPreference.getInstance(act).clearRegDevice(strMac);
                                    HomeUtils.autoLogin(act, false, handler);
                                }

                                // This message is sent whenever the reply parses, on failure as
                                // well as on success; only its obj distinguishes the two.
                                Message msgMessage = handler.obtainMessage();
                                if (isReg) {
                                    msgMessage.what = 24;
                                } else {
                                    msgMessage.what = 3;
                                }
                                msgMessage.obj = loginResponse.isSuccess();
                                handler.sendMessage(msgMessage);
                            }
                        }catch (Exception e) {

                        }
                    } else
                    {
                        // A null or empty reply sends only the bare what 153, with no obj naming
                        // the operation.
                        handler.sendEmptyMessage(153);
                    }
            }
        }.start();

    }

    /**
     * Claims a slave host by its MAC and password on a new thread. The MAC fills both the account
     * and the authcode fields, and pwdString is sent as given, without hashing. The reply goes to
     * the handler as what 10 with a Boolean, and an empty reply as a bare what 153. A null
     * context, or a null or empty MAC or password, returns before any request.
     */
    public static void AddSlaveHost(final Activity act, final String strSlaveMac,
                                    final String pwdString, final Handler handler) {
        if (act == null
                || strSlaveMac == null || strSlaveMac.length() == 0
                || pwdString == null || pwdString.length() == 0) {
            return;
        }

        boolean bMd5 = false;
        String userName = "";
        String userNameString = ClientPreference.getInstance(act).getAccountAndPassword();
        if (userNameString != null && userNameString.length() > 0 && userNameString.contains("\t")) {
            String[] array = userNameString.split("\t");
            if (array != null && array.length == 2) {
                bMd5 = true;
                userName = array[0];
            }
        }

        // The device token is captured before the thread starts. It is used only when the
        // tab-separated credential is absent.
        String deviceToken = ClientPreference.getInstance(act).getDeviceToken();
        final String finalDeviceToken = deviceToken;
        ClientPreference.getInstance(act).getCurrentAccount();

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "get_slavehost"));
        params.add(new BasicNameValuePair("account", strSlaveMac));
        params.add(new BasicNameValuePair("authcode", strSlaveMac));
        params.add(new BasicNameValuePair("pwd", pwdString));

        if(bMd5){
            // Only token carries the user identity here, because the account field already holds
            // the slave MAC.
            params.add(new BasicNameValuePair("token", userName));
        }else{
            params.add(new BasicNameValuePair("token", finalDeviceToken));
        }
        new Thread() {

            @Override
            public void run() {
                String result = HttpUtils.getHttpThread(
                        Constants.url.LOGIN_URL,  params);

                if (result != null && result.length() > 0) {
                    Gson gson = new Gson();
                    AddLicensedHostResult loginResponse = null;
                    boolean bResult = false;
                    try {
                        // An unparseable reply leaves loginResponse null, and the handler then
                        // gets nothing.
                        loginResponse = gson.fromJson(result,
                                AddLicensedHostResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (loginResponse != null) {

                        bResult = loginResponse.isSuccess();

                        Message msg = null;
                        if (handler != null) {
                            // The message is obtained before autoLogin runs but sent after it, so
                            // a successful claim reaches the handler as what 1 first and then what
                            // 10.
                            msg = handler
                                    .obtainMessage();
                            msg.what = 10;
                            msg.obj = bResult;
                        }

                        if (bResult) {

                            autoLogin(act, false, handler);
                        }

                        if (handler != null && msg != null)
                            handler.sendMessage(msg);
                    }
                } else {
                    if (handler != null) {
                        // A null or empty reply sends what 153 with no obj.
                        handler.sendEmptyMessage(153);
                    }
                }
            }
        }.start();
    }

    /**
     * Requests an authorization code for the slave described by strSlaveInfo. Unlike the host
     * methods, it always identifies the user by device token and current account and never
     * consults the tab-separated credential. The preferences are read on the worker thread. A
     * successful reply triggers autoLogin before what 11 is sent with the Boolean flag, and an
     * empty reply sends a bare what 153.
     */
    public static void addLicense(final Activity act, final String strSlaveInfo, final Handler handler){
        if (act == null
                || strSlaveInfo == null || strSlaveInfo.length() == 0) {
            return;
        }

        new Thread() {

            @Override
            public void run() {
                String deviceToken = ClientPreference.getInstance(act).getDeviceToken();
                final String finalDeviceToken = deviceToken;
                String currentUserID = ClientPreference.getInstance(act).getCurrentAccount();
                final String finalCurrentUserID = currentUserID;
                final List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("action", "get_authcode"));
                params.add(new BasicNameValuePair("token", finalDeviceToken));
                params.add(new BasicNameValuePair("account", finalCurrentUserID));
                params.add(new BasicNameValuePair("slave", strSlaveInfo));

                String result = HttpUtils.getHttpThread(
                        Constants.url.LOGIN_URL, params);
                if (result != null && !result.isEmpty()) {
                    Gson gson = new Gson();
                    AddLicenseResult loginResponse = null;
                    boolean bResult = false;
                    try {
                        // The reply is parsed into AddLicenseResult, whose isSuccess accepts only
                        // the exact string "true".
                        loginResponse = gson.fromJson(result,
                                AddLicenseResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (loginResponse != null) {
                        bResult = loginResponse.isSuccess();
                        Message msg = null;
                        if (handler != null) {
                            msg = handler.obtainMessage();
                            msg.what = 11;
                            msg.obj = bResult;
                        }
                        if (bResult) {
                            autoLogin(act, false, handler);
                        }

                        // msg is obtained under the same handler != null condition, so it is
                        // non-null whenever this send runs.
                        if (handler != null)
                            handler.sendMessage(msg);
                    }
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessage(153);
                    }
                }
            }
        }.start();
    }

    /**
     * Updates the count and the start and end times of a license given its id, on a new thread.
     * All four strings must be non-null and non-empty, and they are sent as given with no format
     * check. The result goes to the handler as what 12 with a Boolean. No autoLogin follows, so
     * stored host data is not refreshed by this call.
     */
    public static void updateLicense(final Activity act,final String license_id,final String strCount, final String strStart,final String strEnd, final Handler handler){
        if (act == null
                || license_id == null || strCount == null || strStart==null|| strEnd== null
                ||license_id.length() == 0 || strCount.length()==0 || strStart.length() ==0|| strEnd.length()==0) {
            return;
        }

        new Thread() {

            @Override
            public void run() {
                String deviceToken = ClientPreference.getInstance(act).getDeviceToken();
                final String finalDeviceToken = deviceToken;
                String currentUserID = ClientPreference.getInstance(act).getCurrentAccount();
                final String finalCurrentUserID = currentUserID;
                final List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Identity always comes from the device token and current account, as in
                // addLicense.
                params.add(new BasicNameValuePair("action", "up_shouquan"));
                params.add(new BasicNameValuePair("token", finalDeviceToken));
                params.add(new BasicNameValuePair("account", finalCurrentUserID));
                params.add(new BasicNameValuePair("shouquan_id", license_id));
                params.add(new BasicNameValuePair("count", strCount));
                params.add(new BasicNameValuePair("start_time", strStart));
                params.add(new BasicNameValuePair("end_time", strEnd));

                String result = HttpUtils.getHttpThread(
                        Constants.url.LOGIN_URL, params);
                if (result != null && !result.isEmpty()) {
                    Gson gson = new Gson();
                    AddLicenseResult loginResponse = null;
                    boolean bResult = false;
                    try {
                        loginResponse = gson.fromJson(result,
                                AddLicenseResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (loginResponse != null) {
                        bResult = loginResponse.isSuccess();
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.what = 12;
                            msg.obj = bResult;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    // A null or empty reply sends what 153 with no obj.
                    if (handler != null) {
                        handler.sendEmptyMessage(153);
                    }
                }
            }
        }.start();
    }

    /**
     * Deletes a license by id on a new thread and reports what 13 with a Boolean. Only a null id
     * is rejected; an empty id is still sent. No autoLogin follows a success.
     */
    public static void deleteLicense(final Activity act,final String license_id, final Handler handler){
        if (act == null
                || license_id == null) {
            return;
        }

        new Thread() {

            @Override
            public void run() {
                String deviceToken = ClientPreference.getInstance(act).getDeviceToken();
                final String finalDeviceToken = deviceToken;
                String currentUserID = ClientPreference.getInstance(act).getCurrentAccount();
                final String finalCurrentUserID = currentUserID;
                final List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Sends action del_authcode with the license id under shouquan_id, the same key
                // updateLicense uses.
                params.add(new BasicNameValuePair("action", "del_authcode"));
                params.add(new BasicNameValuePair("token", finalDeviceToken));
                params.add(new BasicNameValuePair("account", finalCurrentUserID));
                params.add(new BasicNameValuePair("shouquan_id", license_id));
                String result = HttpUtils.getHttpThread(
                        Constants.url.LOGIN_URL, params);
                if (result != null && !result.isEmpty()) {
                    Gson gson = new Gson();
                    AddLicenseResult loginResponse = null;
                    boolean bResult = false;
                    try {
                        loginResponse = gson.fromJson(result,
                                AddLicenseResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (loginResponse != null) {
                        bResult = loginResponse.isSuccess();
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.what = 13;
                            msg.obj = bResult;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessage(153);
                    }
                }
            }
        }.start();
    }

    /**
     * Deletes a master host by its server id on a new thread. It returns true as soon as the
     * thread starts and false only when act or host_id is null, so the return value says nothing
     * about the server outcome, which arrives as what 14 with a Boolean. strMac is used only to
     * drop the matching local host after a success.
     */
    public static boolean deleteMastHost(final Activity act,final String host_id,final String strMac,
                                         final Handler handler){
        if(act == null || host_id == null){
            return false;
        }

        new Thread(){
            @Override
            public void run(){
                // Identity is read on the worker thread. The tab-separated credential, when
                // present, supplies the same name for both token and account.
                String token = ClientPreference.getInstance(act).getDeviceToken();
                String currentUserID = ClientPreference.getInstance(act).getCurrentAccount();
                boolean bUseMd5 = false;
                String userName = "";
                String userNameString = ClientPreference.getInstance(act).getAccountAndPassword();
                if (userNameString != null && userNameString.length() > 0 && userNameString.contains("\t")) {
                    String[] array = userNameString.split("\t");
                    if (array != null && array.length == 2) {
                        bUseMd5 = true;
                        userName = array[0];
                    }
                }
                final List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("action", "del_host"));
                params.add(new BasicNameValuePair("host_id", host_id));
                if(bUseMd5){
                    params.add(new BasicNameValuePair("token", userName));
                    params.add(new BasicNameValuePair("account", userName));
                }else{
                    params.add(new BasicNameValuePair("token", token));
                    params.add(new BasicNameValuePair("account", currentUserID));
                }
                String result = HttpUtils.getHttpThread(Constants.url.LOGIN_URL,params);

                if (result != null && !result.isEmpty()) {
                    Gson gson = new Gson();
                    DeleteHostResult mainResult = null;
                    try {
                        mainResult = gson.fromJson(result,
                                DeleteHostResult.class);
                    } catch (Exception e2) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }

                    if (mainResult != null) {
                        boolean bResult = false;
                        // Success is recognised only when the reply's result field is exactly
                        // "true".
                        if (mainResult.getResult().equals("true") ) {
                            bResult = true;
                        }
                        if (handler != null) {
                            // The local deleteHost and autoLogin run only when a handler is
                            // present, and both complete before the what 14 message is sent. With
                            // a null handler the server may delete the host while the local copy
                            // stays.
                            if (bResult) {
                                ClientPreference.getInstance(act).deleteHost(strMac);
                                // This is the only caller in this class that passes true for
                                // bMove.
                                HomeUtils.autoLogin( act, true, handler);
                            }
                            Message msg0 = handler.obtainMessage();
                            msg0.what = 14;
                            msg0.obj = bResult;
                            handler.sendMessage(msg0);
                        }

                        if (!bResult) {
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        }
                    } else {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                }
                else {
                    // An empty reply is first reported through submitException with the current
                    // time. Then what 153 is sent with obj 14, the same code this method uses for
                    // its normal reply, so a shared handler can tell which request got no answer.
                    long currTime = System.currentTimeMillis();
                    submitException( "deleteMastHost netException", "result=null", currTime);

                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = 153;
                        msg.obj = 14;
                        handler.sendMessage(msg);
                    }
                }
            }
        }.start();
        return true;
    }

    /**
     * Removes one terminal slot from a host, retrying up to five times on a new thread. The index
     * must be 0 to 9 or exactly 100, so 0, 9 and 100 pass while 10 and 99 return at once. A
     * negative host_id or index also returns without a request.
     */
    public static void delTerminal(final Activity act,final int host_id, int terminal_index, final Handler handler) {
        if (act == null || host_id < 0 || terminal_index < 0 || (terminal_index > 9 && terminal_index != 100)) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                boolean result = false;

                // The loop ends at the first success through the break below, or after five
                // attempts. Each attempt re-reads the identity, so a credential change between
                // retries is picked up.
                for (int i = 0; !result && i < 5; i++) {
                    String token = ClientPreference.getInstance(act)
                            .getDeviceToken();
                    String currentUserID = ClientPreference.getInstance(act)
                            .getCurrentAccount();
                    boolean bUseMd5 = false;
                    String userName = "";
                    String userNameString = ClientPreference.getInstance(act).getAccountAndPassword();
                    if (userNameString != null && userNameString.length() > 0 && userNameString.contains("\t")) {
                        String[] array = userNameString.split("\t");
                        if (array != null && array.length == 2) {
                            bUseMd5 = true;
                            userName = array[0];
                        }
                    }
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("action", "del_terminal"));
                    params.add(new BasicNameValuePair("host_id", "" + host_id));
                    params.add(new BasicNameValuePair("terminal_index", ""
                            + terminal_index));

                    if (bUseMd5) {
                        params.add(new BasicNameValuePair("token", userName));
                        params.add(new BasicNameValuePair("account", userName));
                    } else {

                        params.add(new BasicNameValuePair("token", token));
                        params.add(new BasicNameValuePair("account", currentUserID));
                    }
                    // A fresh result object is built for every attempt. For a deletion,
                    // terminal_id repeats the index and strName is empty.
                    TermainalOperationResult clearTerminalResult = new TermainalOperationResult();
                    clearTerminalResult.host_id = host_id;
                    clearTerminalResult.strName = "";
                    clearTerminalResult.index = terminal_index;
                    clearTerminalResult.terminal_id = terminal_index;
                    DeleteHostResult mainResult = null;
                    String jsonresult = HttpUtils.getHttpThread(
                            Constants.url.LOGIN_URL, params);

                    if (jsonresult != null && !jsonresult.isEmpty()) {

                        Gson gson = new Gson();
                        try {
                            mainResult = gson.fromJson(jsonresult,
                                    DeleteHostResult.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (mainResult != null) {
                            // Every parsed reply, successful or not, sends what 20 with the result
                            // object, so one call can produce up to five what 20 messages. An
                            // unparseable reply sends nothing and the loop tries again.
                            result = mainResult.getResult().equals("true");
                            clearTerminalResult.result = result;

                            if (handler != null) {
                                Message msg0 = handler.obtainMessage();
                                msg0.what = 20;
                                msg0.obj = (Object) clearTerminalResult;
                                handler.sendMessage(msg0);
                            }
                            // On success autoLogin runs after the what 20 message, so the handler
                            // sees what 20 and then what 1.
                            if (result) {
                                HomeUtils.autoLogin(act, false, handler);
                                break;
                            }
                        }
                    } else {
                        // An empty reply sends what 153 with obj 20 and does not stop the loop, so
                        // up to five such messages can arrive.
                        if (handler != null) {
                            Message msg3 = handler.obtainMessage();
                            msg3.what = 153;
                            msg3.obj = 20;
                            handler.sendMessage(msg3);
                        }
                    }
                }

                // After five failed attempts the host and index pair is recorded through
                // addFailRemoveTerminal. getInstance receives a null context here, and a null
                // instance simply skips the recording.
                if (result == false) {
                    ClientPreference pre = ClientPreference.getInstance(null);
                    if (pre != null) {
                        pre.addFailRemoveTerminal(host_id, terminal_index);
                    }
                }
            }
        }.start();
    }

    /**
     * Adds a named terminal at slot terminal_id on a host, retrying up to five times on a new
     * thread. Only a negative host_id or a terminal_id of 10 or more is rejected; unlike
     * delTerminal, 100 is refused and negative slots are not checked. Each parsed reply sends what
     * 19 with a TermainalOperationResult, and a success also triggers autoLogin.
     */
    public static void addTerminals(final Activity act, final int host_id,final int terminal_id, final String strTeminal_name, final Handler handler) {
        if (act == null || host_id < 0 || terminal_id >= 10) {
            return;
        }
        new Thread() {

            @Override
            public void run() {
                int result = 0;
                // result works as a 0/1 flag. Setting it to 1 ends the loop only at the next
                // condition check, so autoLogin below still runs in the same iteration, after the
                // what 19 message.
                for (int i = 0;  result == 0 && i < 5; i++) {

                    String token = ClientPreference.getInstance(act)
                            .getDeviceToken();
                    String currentUserID = ClientPreference.getInstance(act)
                            .getCurrentAccount();
                    boolean bUseMd5 = false;
                    String userName = "";
                    String userNameString = ClientPreference.getInstance(act)
                            .getAccountAndPassword();
                    if (userNameString != null && userNameString.length() > 0
                            && userNameString.contains("\t")) {
                        String[] array = userNameString.split("\t");
                        if (array != null && array.length == 2) {
                            bUseMd5 = true;
                            userName = array[0];
                        }
                    }

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("action", "add_terminal"));
                    params.add(new BasicNameValuePair("terminal_index", ""
                            + terminal_id));
                    // Concatenating with "" turns a null name into the text "null", so a missing
                    // name reaches the server as that word.
                    params.add(new BasicNameValuePair("terminal_name", ""
                            + strTeminal_name));
                    params.add(new BasicNameValuePair("host_id", ""
                            + host_id));
                    if (bUseMd5) {
                        params.add(new BasicNameValuePair("token", userName));
                        params.add(new BasicNameValuePair("account", userName));
                    } else {

                        params.add(new BasicNameValuePair("token", token));
                        params.add(new BasicNameValuePair("account",
                                currentUserID));
                    }
                    // This object is the obj of the what 19 message. It keeps the original name,
                    // which may be null even though the request sent "null".
                    TermainalOperationResult addTerminalResult = new TermainalOperationResult();
                    addTerminalResult.host_id = host_id;
                    addTerminalResult.strName = strTeminal_name;
                    addTerminalResult.index = terminal_id;
                    addTerminalResult.terminal_id = terminal_id;
                    String jsonresult = HttpUtils.getHttpThread(Constants.url.LOGIN_URL,
                            params);

                    if (jsonresult != null && !jsonresult.isEmpty()) {
                        Gson gson = new Gson();
                        DeleteHostResult mainResult = null;
                        try {
                            mainResult = gson.fromJson(jsonresult,
                                    DeleteHostResult.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        boolean result1 = false;
                        if (mainResult != null) {
                            // As elsewhere, success is recognised only when the result field is
                            // exactly "true"; any other value leaves result at 0 and the loop
                            // retries.
                            result1 = mainResult.getResult().equals("true");
                            addTerminalResult.result = result1;
                            if (result1)
                                result = 1;
                            if (handler != null) {
                                Message msg0 = handler.obtainMessage();
                                msg0.what = 19;
                                msg0.obj = (Object) addTerminalResult;
                                handler.sendMessage(msg0);
                            }
                            if (result1) {
                                HomeUtils.autoLogin(act, false, handler);
                            }
                        }
                    } else {

                        // An empty reply sends what 153 with obj 19 and the loop continues. Unlike
                        // delTerminal, nothing is recorded after five failures.
                        if (handler != null) {
                            Message msg3 = handler.obtainMessage();
                            msg3.what = 153;
                            msg3.obj = 19;
                            handler.sendMessage(msg3);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Asks the server to reset a host identified by its MAC, on a new thread. The handler gets
     * what 18 with a Boolean, followed by autoLogin's what 1 when the reset succeeds. A null or
     * empty MAC returns before any request is made.
     */
    public static void reset_device(final Activity act, final String deviceMac,  final Handler handler){
        if (act == null
                || deviceMac == null || deviceMac.length() == 0) {
            return;
        }

        new Thread() {

            @Override
            public void run() {
                String deviceToken = ClientPreference.getInstance(act).getDeviceToken();
                String currentUserID = ClientPreference.getInstance(act).getCurrentAccount();
                final String finalCurrentUserID = currentUserID;
                // The local host entry is deleted before the request is sent, so it is gone even
                // when the server rejects the reset or does not answer.
                ClientPreference.getInstance(act).deleteHost(deviceMac);
                boolean bUseMd5 = false;
                String userName = "";
                String userNameString = ClientPreference.getInstance(act).getAccountAndPassword();
                if (userNameString != null && userNameString.length() > 0 && userNameString.contains("\t")) {
                    String[] array = userNameString.split("\t");
                    if (array != null && array.length == 2) {
                        bUseMd5 = true;
                        userName = array[0];
                    }
                }

                final List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("action", "reset_host"));
                params.add(new BasicNameValuePair("host_mac",
                        deviceMac));

                if(bUseMd5){
                    params.add(new BasicNameValuePair("token", userName));
                    params.add(new BasicNameValuePair("account", userName));
                }else{
                    params.add(new BasicNameValuePair("token", deviceToken));
                    params.add(new BasicNameValuePair("account", finalCurrentUserID));
                }

                String result = HttpUtils.getHttpThread(Constants.url.LOGIN_URL, params);

                if (result != null && !result.isEmpty()) {
                    Gson gson = new Gson();
                    DeleteHostResult mainResult = null;
                    try {
                        mainResult = gson.fromJson(result,
                                DeleteHostResult.class);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    if (mainResult != null) {
                        boolean bResult = false;
                        // Success is recognised only when the result field is exactly "true".
                        if (mainResult.getResult().equals("true")) {
                            bResult = true;
                        }
                        if (handler != null) {
                            Message msg0 = handler.obtainMessage();
                            msg0.what = 18;
                            msg0.obj = bResult;
                            handler.sendMessage(msg0);

                            // autoLogin runs after the what 18 message and only when a handler is
                            // present, because it sits inside the handler check.
                            if (bResult) {
                                HomeUtils.autoLogin(act, false, handler);
                            }
                        }
                    }
                    } else {
                        // An empty reply sends what 153 with obj 18, the code this method uses for
                        // its normal reply.
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.what = 153;
                            msg.obj = 18;
                            handler.sendMessage(msg);
                        }
                    }
                }
        }.start();
    }

    /**
     * Renames a host identified by its MAC, on a new thread. Only the MAC is checked, so a null or
     * empty strName is still sent as host_name. The handler gets what 21 with a Boolean, and after
     * a success also autoLogin's what 1.
     */
    public static void changeDeviceName(final Activity act, final String deviceMac,final String strName, final Handler handler){
        if (act == null
                || deviceMac == null || deviceMac.length() == 0) {
            return;
        }

        new Thread() {

            @Override
            public void run() {
                String deviceToken = ClientPreference.getInstance(act).getDeviceToken();
                String currentUserID = ClientPreference.getInstance(act).getCurrentAccount();
                final String finalCurrentUserID = currentUserID;
                boolean bUseMd5 = false;
                String userName = "";
                String userNameString = ClientPreference.getInstance(act).getAccountAndPassword();
                if (userNameString != null && userNameString.length() > 0 && userNameString.contains("\t")) {
                    String[] array = userNameString.split("\t");
                    if (array != null && array.length == 2) {
                        bUseMd5 = true;
                        userName = array[0];
                    }
                }

                final List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("action", "set_host_name"));
                params.add(new BasicNameValuePair("host_mac",
                        deviceMac));

                if(bUseMd5){
                    params.add(new BasicNameValuePair("token", userName));
                    params.add(new BasicNameValuePair("account", userName));
                }else{
                    params.add(new BasicNameValuePair("token", deviceToken));
                    params.add(new BasicNameValuePair("account", finalCurrentUserID));
                }

                // host_name is added after the identity fields; the server reads the form by key,
                // so this order does not affect matching.
                params.add(new BasicNameValuePair("host_name",
                        strName));

                String result = HttpUtils.getHttpThread(Constants.url.LOGIN_URL, params);

                if (result != null && !result.isEmpty()) {
                    Gson gson = new Gson();
                    DeleteHostResult mainResult = null;
                    try {
                        mainResult = gson.fromJson(result,
                                DeleteHostResult.class);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    if (mainResult != null) {
                        boolean bResult = false;
                        if (mainResult.getResult().equals("true")) {
                            bResult = true;
                        }
                        if (handler != null) {
                            Message msg0 = handler.obtainMessage();
                            msg0.what = 21;
                            msg0.obj = bResult;
                            handler.sendMessage(msg0);

                            if (bResult) {
                                // As in reset_device, the refresh runs only when a handler is
                                // present and only after what 21 has been sent.
                                HomeUtils.autoLogin(act, false, handler);
                            }
                        }
                    }
                } else {
                    // An empty reply sends what 153 with obj 21.
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = 153;
                        msg.obj = 21;
                        handler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    /**
     * Turns a host's switch notices on or off, identified by its MAC, on a new thread. The handler
     * gets what 22 with a Boolean, and after a success also autoLogin's what 1.
     */
    public static void swtichDeviceNotifyStatus(final Activity act, final String deviceMac,final boolean  bNotify, final Handler handler){
        if (act == null
                || deviceMac == null || deviceMac.length() == 0) {
            return;
        }

        new Thread() {

            @Override
            public void run() {
                String deviceToken = ClientPreference.getInstance(act).getDeviceToken();
                ClientPreference.getInstance(act).getCurrentAccount();
                boolean bUseMd5 = false;
                String userName = "";
                String userNameString = ClientPreference.getInstance(act).getAccountAndPassword();
                if (userNameString != null && userNameString.length() > 0 && userNameString.contains("\t")) {
                    String[] array = userNameString.split("\t");
                    if (array != null && array.length == 2) {
                        bUseMd5 = true;
                        userName = array[0];
                    }
                }

                final List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("action", "set_host_switch_notice"));
                params.add(new BasicNameValuePair("host_mac", deviceMac));

                // Only the token identifies the user here; unlike the other host requests, no
                // account field is sent.
                if(bUseMd5){
                    params.add(new BasicNameValuePair("token", userName));
                } else {
                    params.add(new BasicNameValuePair("token", deviceToken));
                }

                // The flag is sent as "1" for true and "0" for false.
                params.add(new BasicNameValuePair("hswitch", bNotify?"1":"0"));

                String result = HttpUtils.getHttpThread(Constants.url.LOGIN_URL, params);

                if (result != null && !result.isEmpty()) {
                    Gson gson = new Gson();
                    DeleteHostResult mainResult = null;
                    try {
                        mainResult = gson.fromJson(result,
                                DeleteHostResult.class);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    if (mainResult != null) {
                        boolean bResult = false;
                        if (mainResult.getResult().equals("true")) {
                            bResult = true;
                        }
                        if (handler != null) {
                            Message msg0 = handler.obtainMessage();
                            msg0.what = 22;
                            msg0.obj = bResult;
                            handler.sendMessage(msg0);

                            if (bResult) {
                                HomeUtils.autoLogin(act, false, handler);
                            }
                        }
                    }
                } else {
                    // An empty reply sends what 153 with obj 22.
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = 153;
                        msg.obj = 22;
                        handler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    public static void fetchOldDevices(Context act, final boolean bForce, final Handler hdr) {

    }

    /**
     * Posts a diagnostic report on a new thread and ignores the reply. mob_info must be non-null
     * but may be empty, while content must be non-empty. deleteMastHost calls it when a request
     * gets no reply.
     */
    public static void submitException(final String mob_info,final String content, final long time) {
        if (mob_info == null ||
                content == null || content.length() == 0) {
            return;
        }

        new Thread() {

            @Override
            public void run() {
                ClientPreference.getInstance(null).getDeviceToken();
                ClientPreference.getInstance(null).getCurrentAccount();
                final List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("mob_info", mob_info));
                params.add(new BasicNameValuePair("content", content));
                // The time is converted from milliseconds to whole seconds by integer division, so
                // 12345 becomes "12".
                params.add(new BasicNameValuePair("time", "" + time / 1000));
                params.add(new BasicNameValuePair("action", "exception"));

                HttpUtils.getHttpThread(Constants.url.LOGIN_URL, params);
            }
        }.start();
    }



    /**
     * Gson target for license replies, with fields named after the JSON keys. isSuccess is true
     * only when result is exactly "true", so a null, "True" or "1" counts as failure.
     */
    class AddLicenseResult {
        String result;
        String user_id;
        String shouquan_id;
        String auth_code;
        String message;
        String error;

        public boolean isSuccess(){
            return (result != null && result.equals("true"));
        }

        public AddLicenseResult() {

        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getResult() {
            return this.result;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_id() {
            return this.user_id;
        }

        public void setShouquan_id(String shouquan_id) {
            this.shouquan_id = shouquan_id;
        }

        public String getShouquan_id() {
            return this.shouquan_id;
        }

        public void setAuth_code(String auth_code) {
            this.auth_code = auth_code;
        }

        public String getAuth_code() {
            return this.auth_code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return this.message;
        }

        public void setError(String error) {
            this.error = error;
        }

        public String getError() {
            return this.error;
        }
    }

    /**
     * Gson target for the generic reply of the host, terminal, rename and notice requests. Its
     * fields start as empty strings, so a freshly constructed object returns "" from getResult
     * rather than null.
     */
    class DeleteHostResult {
        String result = "";
        String message = "";
        String error = "";

        public DeleteHostResult() {

        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getResult() {
            return this.result;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return this.message;
        }

        public void setError(String error) {
            this.error = error;
        }

        public String getError() {
            return this.error;
        }
    }

    /**
     * Payload carried as obj in what 19 and what 20 messages. host_id, index and terminal_id
     * repeat the values sent, strName holds the terminal name (empty for a deletion), and result
     * holds the server's success flag for that attempt.
     */
    public static class TermainalOperationResult {
        public int host_id;
        public int index;
        public int terminal_id;
        public String strName;
        public boolean result;
    }

    /**
     * Has the same three string fields and the same empty-string defaults as DeleteHostResult.
     */
    class AddTerminalResult {
        String result = "";
        String message = "";
        String error = "";

        public AddTerminalResult() {

        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getResult() {
            return this.result;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return this.message;
        }

        public void setError(String error) {
            this.error = error;
        }

        public String getError() {
            return this.error;
        }

    }

    /**
     * Two-method callback: onFail receives a failure message and onResult receives the raw result
     * text.
     */
    public interface HttpCallback {
        void onFail(String message);
        void onResult(String result);
    }
}
