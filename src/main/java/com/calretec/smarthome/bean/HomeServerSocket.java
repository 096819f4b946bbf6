/*
 * Keeps one TCP connection to a home server through a lazily created singleton, turns app requests
 * into '#'-separated text commands, and parses the server's JSON replies into device state,
 * callbacks, Handler messages and EventBus posts. Most public methods check their input, often
 * pass a shared throttle on last_cmd, then start a short thread that waits 200 ms if the
 * ServerThread is not running yet and hands a SendBuf to ServerThread.addSend. addSend queues it
 * on SendThread, which writes queued buffers oldest first every 50 ms until logout. ServerThread
 * connects (retrying every 3 s), writes a login line, starts HeartBeatThread and SendThread, then
 * reads chunks, splits them with parseJsons and dispatches each piece by its content. mSocket,
 * mThread, os and is are shared by all these threads. setServer or setTempLogin must start the
 * ServerThread before any command can go out, and Logout or offLine tear it down.
 */
package com.calretec.smarthome.bean;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.google.gson.Gson;
import com.calretec.smarthome.utils.Alarm;
import com.calretec.smarthome.utils.Constants;
import com.calretec.smarthome.utils.HomeUtils;
import com.calretec.smarthome.utils.NotifyResult;
import com.calretec.smarthome.utils.QueryResult;
import com.calretec.smarthome.utils.Sensor;
import com.calretec.smarthome.utils.ServerResult;
import com.calretec.smarthome.utils.Switch;
import com.calretec.smarthome.utils.Utils;
import com.calretec.smarthome.utils.Warning;
import com.calretec.wifi.ClientPreference;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import org.greenrobot.eventbus.EventBus;

/**
 * Queues text commands for the home server on the shared socket connection.
 */
public class HomeServerSocket {
	/**
	 * Sensor type codes are distinct powers of two (1, 2, 4, 8, 16), so a set of them fits in one
	 * int as bit flags.
	 */
	public static final int  SENSOR_NORMAL_TYPE=1;
	public static final int SENSOR_EMERGENCY_TYPE=2;
	public static final int SENSOR_UNION_TYPE=4;
	public static final int SENSOR_REMOTE_CTRL_TYPE=8;
	public static final int LIGHT_SENSOR_TYPE=16;
	/**
	 * Module numbers as syncModule sends them in "mac#98#module"; the overheat-warning path in the
	 * reader asks for module 0, and alarm types 4, 6 and 7 report module 3 to iSyncModuleCallBack.
	 */
	public static final int SYNC_POWER_MODULE=0;
	public static final int SYNC_TEMP_MODULE=1;
	public static final int SYNC_CLOCK_MODULE=2;
	public static final int SYNC_WARN_MODULE=3;
	/**
	 * The reader reports status 1 to ITemperatureMonitor when temperature-warning data arrives and
	 * status 2 when clock or monitoring data arrives.
	 */
	public static final int TEMPERATURE_MONITOR_NONE=0;//0：关闭 1：温度报警 2：定时报温
	public static final int TEMPERATURE_MONITOR_OPEN=1;
	public static final int TEMPERATURE_MONITOR_CLOCK=2;

	/**
	 * One queued outgoing message; SendThread writes pSendbuf to the socket exactly as given, with
	 * no length prefix, separator or terminator added, so every command must be complete text.
	 */
	class SendBuf {
		byte[] pSendbuf = null;
	}

	  /**
	   * Called from the reader thread, not the main thread, with status 1 or 2 and the device mac.
	   */
	  public interface ITemperatureMonitor{
		void updateTempMonitorStatus(String mac,int status);
	    }
	  /**
	   * Fired once per ServerThread, on a fresh thread, with the mac of the first server result
	   * that carries a mac; the reader then sets has_sync_msg and nulls mSyncMsgCb, so a new
	   * callback must be set for each connection.
	   */
	  public interface iAllDeviceMsgCallback{
		void onSyncMsg(String strMsg);
	   }
	  /**
	   * Called on the ServerThread after the socket connects and before the login line is written.
	   */
	  public interface iHardwareLoginCallback{
		void onHardwareLogin();
	   }
	/**
	 * Fired when a reply containing "operator" parses to an AppCmdFailure whose operator is 0;
	 * such replies are not processed any further.
	 */
	public interface iCmdFailureCallback{
		void onCmdFailure();
	   }
	  /**
	   * Used for sensor notifications and host commands 4, 6 and 9 when no pairing callback is
	   * set; when this is also null the reader calls HomeUtils.autoLogin instead.
	   */
	  public interface ISensorChangeCallBack{
		void onSensorChanged(String strMsg);
	  }
	/**
	 * The reader calls onEditEmailSuccess with the device mac, not an email, when a command result
	 * has id 249 or 250.
	 */
	public interface iEmailsEditCallback{
		void onEditEmailSuccess(String strEmail);
		void onEditEmailFailure(String strEmail);
	}
	
	/**
	 * modifySuccess comes from command id 253 or from host command 12 with result 1; modifyFail
	 * from host command 12 with any other result.
	 */
	public interface IModifySensorCallback{
		void modifySuccess(String strMac);
		void modifyFail(String strMac);
	}
	
	/**
	 * One-shot: the reader clears mQueryClocksCallback after the first reply that contains both
	 * "alarms" and "clocks" keys.
	 */
	public interface iQueryClockAndAlarmCallback{
		void QuerySuccess(String mac,String clocks,String alarms);
	}
	
	/**
	 * Holds a pending request keyed by upper-cased mac, in mAuthormaps for ApplyToUse or in mRegs
	 * for regDevice.
	 */
	public static class AddDeviceParameters {
		public String strMac;
		public String strName;
		public int type;
	}

	/**
	 * onFailure receives 0 or -1, taken from the register, reg_result, changepwd and change_result
	 * replies that carry no mac.
	 */
	public interface iRegAccountCallback {
		void onSuccess();
		void onFailure(int errCode);
	}

	/**
	 * updateSuccess fires on a mac-less reply containing "update_user_info"; the reader then
	 * clears mUpdateUserInfoCb.
	 */
	public interface iUpdateUserInfoCallback {
		void updateSuccess();
		void updateFail();
	}

	/**
	 * onUpdate follows changes to the device list or to device fields, mostly on the reader
	 * thread, so implementations must switch threads themselves before touching views.
	 */
	public interface iDeviceUpdateCb {
		void onUpdate();
	}

	/**
	 * Called for a notification with clear_user 1; the second argument receives the removed
	 * device's stored name.
	 */
	public interface ClearDataCallback {
		void clearDevice(String strSn, String strEmail);
	}

	/**
	 * For "query_device" replies the reader calls onGetNickname, then onQuery with the online
	 * value; onDone comes when an author notification arrives.
	 */
	public interface IAuthorUiCallBack {
		void onQuery(String mac, int roles);

		void onDone();

		void onGetNickname(String email, String nickName);
	}

	/**
	 * Called once per author entry of an author notification, with the type and name that
	 * ApplyToUse stored for that mac.
	 */
	public interface IAuthorCallBack {
		void AuthorResult(String strSn, int nRole, String strEmail,
				boolean isSuccess);
	}

	/**
	 * The most recent pairing request; the reader uses it to report success or failure with the
	 * right type, id and name, and nulls it once a result arrives.
	 */
	class PairSensorParam {
		int type, id;
		String mac;
		String name;
	}

	/**
	 * Receives the mac and history text of each RecentMsg reply; the same history is also saved to
	 * ClientPreference.
	 */
	public interface RecentMsgCallBack {
		void UpdateRecentMsg(String mac, String strMsg);
	}

	/**
	 * SyncModule gets the module number from sync replies, or 3 for alarm types 4, 6 and 7;
	 * SyncW240Sensors is called only when the first query entry carries host_sensors.
	 */
	public interface iSyncModuleCallBack {
		void SyncModule(String mac, int nModule);
		void SyncW240Sensors(String mac,String sensors_data);
	}

	/**
	 * Fired when a command or query result arrives for a mac that regDevice left pending in mRegs;
	 * the entry is removed first, so it fires once per registration.
	 */
	public interface iRegDeviceCb {
		void regDevice(final String strSn, final int nType);
	}

	/**
	 * When true, the sensor pairing and deleting methods report success after 500 ms without
	 * sending anything, and the sensor modify methods return without sending.
	 */
	boolean DEBUG_SERVER = false;
	/**
	 * Created by the first getInstance call and kept for the life of the process.
	 */
	private static HomeServerSocket instance = null;
	/**
	 * Static and shared by the command threads, SendThread, HeartBeatThread and the reader; the
	 * reader replaces it on reconnect, while Logout and offLine close and null it.
	 */
	static Socket mSocket;
	/**
	 * The current ServerThread or null; command threads test it before queueing, setServer and
	 * setTempLogin start a new one only while it is null, and the reader keeps looping only while
	 * it still points to itself.
	 */
	static volatile ServerThread mThread;
	/**
	 * Listeners for updateDevices, notifyDevices, updateDeviceOnline and updateOffline; most calls
	 * are posted through mHandler, but some warning paths call them on the reader thread.
	 */
	ArrayList<IDeviceInfoCallBack> mCallbacks = new ArrayList<IDeviceInfoCallBack>();
	/**
	 * Pending ApplyToUse requests keyed by upper-cased mac; the reader looks them up with the mac
	 * from the author notification and removes the entry afterwards.
	 */
	Map<String, AddDeviceParameters> mAuthormaps = new HashMap<String, AddDeviceParameters>();
	ArrayList<ClearDataCallback> mClearCb = new ArrayList<HomeServerSocket.ClearDataCallback>();

	IAuthorCallBack mAuthorCb = null;
	IAuthorUiCallBack mUiCb = null;
	ISensorChangeCallBack mSensorChangedCb=null;
	/**
	 * The device list; addDevice stores macs upper-cased and skips duplicates, and the reader
	 * compares incoming macs against these case-sensitively.
	 */
	ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	ArrayList<DeviceInfo> slaveDevices = new ArrayList<DeviceInfo>();
	/**
	 * Command and query results kept for getServerCmdResult; the first one on each connection is
	 * not stored.
	 */
	ArrayList<ServerResult> cmdResults = new ArrayList<ServerResult>();
	/**
	 * Every notification with a notify body, kept for getServerNotify.
	 */
	ArrayList<NotifyResult> notifies = new ArrayList<NotifyResult>();
	/**
	 * Registrations waiting for their first result, keyed by upper-cased mac.
	 */
	Map<String, AddDeviceParameters> mRegs = new HashMap<String, AddDeviceParameters>();
	iSyncModuleCallBack mModuleCb=null;
	iModifyNickNameCallback mChangeNamecb = null;
	iRegAccountCallback mRegAccountCb = null;
	iGetUserInfoCallback mUserInfoCb = null;
	iUpdateUserInfoCallback mUpdateUserInfoCb = null;
	/**
	 * When non-empty it replaces the stored account in the login line; set by setTempLogin,
	 * RegAccount and getRegCode, cleared by Logout.
	 */
	String strTempAccount = "";
	IPairSensorCallBack mPairSensors = null;
	ITemperatureMonitor mMonitor = null;
	iCmdFailureCallback mCmdFailureCb=null;
	RecentMsgCallBack mMsgCb = null;
	iDeviceUpdateCb mDeviceCb = null;
	iRegDeviceCb mRegCb = null;
	iHardwareLoginCallback mHardware_loginCb = null;
	iQueryClockAndAlarmCallback mQueryClocksCallback = null;
	IModifySensorCallback mModifySensorcb = null;

	/**
	 * Record which kind of command was sent last: setClock sets both, setTemperatureConfig only
	 * isTemperatureCmd, and most other command methods clear both.
	 */
	boolean isClockCmd = false;
	boolean isTemperatureCmd = false;
	/**
	 * Shared throttle timestamp in milliseconds, 0 until the first throttled command. Most methods
	 * reject a call within 2000 ms of the previous accepted one and send message 1540 (0x604 is
	 * the same value); queryW220PowerInfo and getDeviceUser use 500 ms. The methods that check the
	 * mac afterwards still update it for an invalid mac.
	 */
	long last_cmd = 0;
	/**
	 * Set by pairSensor and W240pairSensor, read and cleared by the reader.
	 */
	PairSensorParam mPairSensorParam = null;
	iEmailsEditCallback mEditEmailCb = null;
	iAllDeviceMsgCallback mSyncMsgCb = null;
	/**
	 * Streams of the current socket, set by the reader on connect and on every reconnect;
	 * SendThread and HeartBeatThread both write to os.
	 */
	OutputStream os = null;
	InputStream is = null;
	/**
	 * Receives status messages: 261 for network errors, 1540 for throttled commands, 1537 for test
	 * and switch results, 1539 when the reader ends, 23 for delay info and 17 as a delayed refresh
	 * after notifications.
	 */
	Handler mHandler = null;
	Activity mActivity = null;
	private boolean has_login = false;
	private boolean exit = false;

	public void switchApp2Foreground() {
		this.isForeground = true;
	}

	private boolean isForeground = false;
	/**
	 * Set by Logout and cleared by each ServerThread constructor; SendThread keeps running only
	 * while it is false.
	 */
	private boolean isLogout = false;

	public void switchApp2Background() {
		this.isForeground = false;
	}

	/**
	 * A null callback is ignored; the list does not check for duplicates, so adding the same
	 * callback twice calls it twice.
	 */
	public void addClearCb(ClearDataCallback cb) {
		if (null != cb) {
			mClearCb.add(cb);
		}
	}

	public void setAllDeviceMsgSyncCallback(iAllDeviceMsgCallback cb){
		this.mSyncMsgCb = cb;
	}
	public void setCmdFailureCb(iCmdFailureCallback cb){
		this.mCmdFailureCb = cb;
	}
	public void setMonitor(ITemperatureMonitor cb){
		this.mMonitor= cb;
	}
	/**
	 * Removes the first entry equal to cb; null is ignored.
	 */
	public void removeClearCb(ClearDataCallback cb) {
		if (null != cb) {
			mClearCb.remove(cb);
		}
	}

	/**
	 * Returns the shared object; every caller gets the same device list, callbacks and connection.
	 */
	public static HomeServerSocket getInstance() {
		if (instance == null) {
			instance = new HomeServerSocket();
		}
		return instance;
	}

	/**
	 * Renames the first device whose mac matches ignoring case, and only locally;
	 * changeServerDeviceName sends the name to the server.
	 */
	public void changeDeviceName(String mac, String strName) {
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getMac().equalsIgnoreCase(mac)) {
				devices.get(i).setName(strName);
				if (null != mDeviceCb) {
					mDeviceCb.onUpdate();
				}
				break;
			}
		}
	}

	public void setDeviceUpdateCallback(iDeviceUpdateCb cb) {
		this.mDeviceCb = cb;
	}

	/**
	 * Logout(false) clears the device list and tears down the connection; a new connection still
	 * needs setServer or setTempLogin.
	 */
	public void Restart() {
		Logout(false);
	}

	public void setSensorChangedCallback(ISensorChangeCallBack cb){
		this.mSensorChangedCb=cb;
	}
	/**
	 * Runs on a new thread; when a ServerThread is running with an output stream, a one-byte
	 * heartbeat {1} is queued, otherwise message 261 tells the handler the network is down.
	 */
	public void checkConnectState() {
		new Thread() {
			public void run() {
				if (mSocket != null && mSocket.isConnected() && mThread != null) {
					try {
						if (mThread != null && mThread.isRunning
								&& os != null) {
							byte[] heartbeatBuf = new byte[1];
							heartbeatBuf[0] = 1;
							// addSend skips a buffer equal to the newest queued one, so repeated
							// checks while a heartbeat still waits in the queue add nothing.
							SendBuf buf = new SendBuf();
							buf.pSendbuf = new byte[1];
							buf.pSendbuf[0] = 1;
							mThread.addSend(buf);
						} else {
							if ((mThread == null || !mThread.isRunning) && mHandler != null) {
								Message msg = mHandler.obtainMessage();
								msg.obj = "";
								msg.what = 261; // network error
								mHandler.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						if (mHandler != null) {
							String errMsg = e.getLocalizedMessage();
							Message msg = mHandler.obtainMessage();
							msg.obj = errMsg;
							msg.what = 261;
							mHandler.sendMessage(msg);
						}
					}
				} else {
					if (mHandler != null) {
						Message msg = mHandler.obtainMessage();
						msg.obj = "";
						msg.what = 261;
						mHandler.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	/**
	 * True only after the ServerThread has connected, which can be some time after setServer
	 * returns.
	 */
	public boolean HasStart() {
		return (mThread != null && mThread.isRunning);
	}


	public boolean setServer(String strip, int nPort) {
		if (strip != null && strip.length() > 7 && nPort > 1000
				&& mThread == null) {
			try {
				mThread = new ServerThread(strip, nPort);
				mThread.start();
			} catch (Exception e) {
			}
			return true;
		}
		return false;
	}

	/**
	 * The thread logs in with the temp account, which must be a non-empty email.
	 */
	public boolean setTempLogin(String strServer, int nPort, String strTempAccount) {
		// Unlike setServer, the host string is not length-checked here; the account is stored in
		// strTempAccount before start, so the thread finds it when it checks for an account.
		if (nPort > 1000
				&& mThread == null
				&& strTempAccount != null && strTempAccount.length() > 0 && Utils
				.isEmail(strTempAccount)) {
			mThread = new ServerThread(strServer, nPort);
			mThread.setTempAccount(strTempAccount);
			mThread.start();
			return true;
		}
		return false;

	}

	/**
	 * The activity is passed to HomeUtils.autoLogin and LocalNotifyManager from the reader; the
	 * handler receives all status messages.
	 */
	public void setHandler(Activity activity, Handler handler) {
		this.mHandler = handler;
		this.mActivity = activity;
	}

	public void addCallback(IDeviceInfoCallBack cb) {
		if (cb != null)
			mCallbacks.add(cb);
	}

	public void removeCallback(IDeviceInfoCallBack cb) {
		if (cb != null)
			mCallbacks.remove(cb);
	}


	/**
	 * Only the offline case does anything; going online is reported per device by the reader
	 * through updateDeviceOnline.
	 */
	public void updateConnectState(boolean isOnline) {
		if (!isOnline) {
			for (int i = 0; i < mCallbacks.size(); i++) {
				mCallbacks.get(i).updateOffline();
			}
		}
	}


	/**
	 * Throttled at 500 ms: calls at 1000 ms and 1300 ms give a gap of 300, so the second is
	 * dropped and message 1540 is sent. The mac must have 12 to 16 characters.
	 */
	public void queryW220PowerInfo(final String macAddress){
		if(last_cmd==0){
			last_cmd =System.currentTimeMillis();
		}else{
			long curTime = System.currentTimeMillis();
			long dur = curTime - last_cmd;
			if(dur<500){
				if (null != mHandler) {
					mHandler.sendEmptyMessage(1540); // commands sent too fast
				}
				return;
			}else{
				last_cmd = curTime;
			}
		}
		if(macAddress!=null && macAddress.length()>=12&&macAddress.length()<=16){
			// The wait is a single 200 ms sleep, not a retry loop; if the thread is still not
			// running the command is queued as long as the socket reports connected and mThread
			// exists.
			new Thread()
			{
				public void run() {
					try {
						if (mThread == null || !mThread.isRunning) {
							Thread.sleep(200);
						}


					} catch (Exception e) {

					}
					if (mSocket != null && mSocket.isConnected() && mThread != null) {
						// Sent as "#986#" followed by the mac.
						String Cmdstr = "#986#"+macAddress;
						byte[] cmds = Cmdstr.getBytes();
						try {
							cmds = Cmdstr.getBytes();
							SendBuf buf = new SendBuf();
							buf.pSendbuf = new byte[cmds.length];
							System.arraycopy(cmds, 0, buf.pSendbuf, 0, cmds.length);
							mThread.addSend(buf);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
			}.start();	
		}
	}


	/**
	 * Each callback is cleared only when the given object is the one currently stored, so a newer
	 * caller's callbacks stay in place.
	 */
	public void remoAuthorCb(IAuthorCallBack back, IAuthorUiCallBack backUi) {
		if (null != mAuthorCb && mAuthorCb == back) {
			mAuthorCb = null;
		}

		if (backUi == mUiCb) {
			mUiCb = null;
		}
	}

	/**
	 * A 12-character MAC or an IMEI of 15 to 20 characters (as the add-by-IMEI screen takes) is
	 * accepted. Each call replaces both author callbacks, so only the latest caller is notified.
	 */
	public void ApplyToUse(final String strmac, final int type, final String strName,
			IAuthorCallBack back, IAuthorUiCallBack backUi) {
		if (strmac != null && (strmac.length() == 12 || strmac.length() >= 15 && strmac.length() <= 20)
				&& strName != null && strName.length() > 0) {
			mAuthorCb = back;
			mUiCb = backUi;
			// A request for a MAC that is already pending replaces its name and type, so the
			// result reports the name that was sent last.
			AddDeviceParameters params = new AddDeviceParameters();
			params.strMac = strmac;
			params.strName = strName;
			params.type = type;
			// The key is upper-cased; the reader later looks it up with the mac as it appears in
			// the author notification and removes it once answered.
			mAuthormaps.put(strmac.toUpperCase(), params);

			new Thread() {
				public void run() {
					try {
						if (mThread == null || !mThread.isRunning) {
							Thread.sleep(200);
						}


					} catch (Exception e) {

					}
					if (mSocket != null && mSocket.isConnected()
							&& mThread != null) {
						// Sent as "mac#9#name".
						String ClearCmdstr = strmac + "#9#" + strName;
						byte[] clearcmds = ClearCmdstr.getBytes();
						try {
							clearcmds = ClearCmdstr.getBytes();
							SendBuf buf12 = new SendBuf();
							buf12.pSendbuf = new byte[clearcmds.length];
							System.arraycopy(clearcmds, 0, buf12.pSendbuf, 0,
									clearcmds.length);
							mThread.addSend(buf12);
						} catch (Exception e) {
							e.printStackTrace();

							// Only a failure while queueing is reported here; an unconnected
							// socket sends nothing and reports nothing.
							if (mHandler != null) {
								String errMsg = e.getLocalizedMessage();
								Message msg = mHandler.obtainMessage();
								msg.obj = errMsg;
								msg.what = 261;
								mHandler.sendMessage(msg);
							}
						}
					}
				};
			}.start();

		}
	}

	/**
	 * Matches macs exactly, case included, and returns a new list, empty for a mac outside 12 to
	 * 16 characters.
	 */
	public ArrayList<ServerResult> getServerCmdResult(String strMac) {
		ArrayList<ServerResult> results = new ArrayList<ServerResult>();
		if (strMac != null && strMac.length() >= 12 && strMac.length() <= 16) {
			for (int i = 0; i < cmdResults.size(); i++) {
				if (cmdResults.get(i).getMac().equals(strMac)) {
					results.add(cmdResults.get(i));
				}
			}
		}
		return results;
	}

	/**
	 * A null mac returns every stored notification, a valid mac those with exactly that mac, and
	 * any other non-null mac an empty list.
	 */
	public ArrayList<NotifyResult> getServerNotify(String strMac) {
		ArrayList<NotifyResult> results = new ArrayList<NotifyResult>();
		if (strMac != null && strMac.length() >= 12 && strMac.length() <= 16) {
			for (int i = 0; i < notifies.size(); i++) {
				if (notifies.get(i).getMac().equals(strMac)) {
					results.add(notifies.get(i));
				}
			}
		} else {
			if (null == strMac) {
				results.addAll(notifies);
			}
		}
		return results;
	}

	/**
	 * The argument is upper-cased before comparing, which matches macs stored by addDevice;
	 * returns null when nothing matches.
	 */
	public DeviceInfo getDeviceInfo(String Mac) {
		if (Mac != null && Mac.length() > 0) {
			for (int i = 0; i < devices.size(); i++) {
				if (devices.get(i).getMac().equals(Mac.toUpperCase())) {
					return devices.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Sent as "#989#mac"; the reader posts the user list to EventBus as "device_user:" followed by
	 * the entries.
	 */
	public void getDeviceUser(final String macAddress){
		if(last_cmd==0){
			last_cmd =System.currentTimeMillis();
		}else{
			long curTime = System.currentTimeMillis();
			long dur = curTime - last_cmd;
			if(dur<500){
				if (null != mHandler) {
					mHandler.sendEmptyMessage(1540);
				}
				return;
			}else{
				last_cmd = curTime;
			}
		}
		if(macAddress!=null && macAddress.length()>=12&&macAddress.length()<=16){
			new Thread()
			{
				public void run() {
					try {
						if (mThread == null || !mThread.isRunning) {
							Thread.sleep(200);
						}


					} catch (Exception e) {

					}
					if (mSocket != null && mSocket.isConnected() && mThread != null) {
						String Cmdstr = "#989#"+macAddress;
						byte[] cmds = Cmdstr.getBytes();
						try {
							cmds = Cmdstr.getBytes();
							SendBuf buf = new SendBuf();
							buf.pSendbuf = new byte[cmds.length];
							System.arraycopy(cmds, 0, buf.pSendbuf, 0, cmds.length);
							mThread.addSend(buf);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
			}.start();	
		}
	}
	/**
	 * Throttled at 2000 ms, unlike getDeviceUser; sent as "#988#mac#email#alias", and the reply is
	 * posted as "add_user:" plus its value.
	 */
	public void addDeviceUser(final String macAddress,final String strEmail,final String alias){
		if(last_cmd==0){
			last_cmd =System.currentTimeMillis();
		}else{
			long curTime = System.currentTimeMillis();
			long dur = curTime - last_cmd;
			if(dur<2000){
				if (null != mHandler) {
					mHandler.sendEmptyMessage(1540);
				}
				return;
			}else{
				last_cmd = curTime;
			}
		}
		if(macAddress!=null && macAddress.length()>=12&&macAddress.length()<=16){
			new Thread()
			{
				public void run() {
					try {
						if (mThread == null || !mThread.isRunning) {
							Thread.sleep(200);
						}


					} catch (Exception e) {

					}
					if (mSocket != null && mSocket.isConnected() && mThread != null) {
						String Cmdstr = "#988#"+macAddress+"#"+strEmail+"#"+alias;
						byte[] cmds = Cmdstr.getBytes();
						try {
							cmds = Cmdstr.getBytes();
							SendBuf buf = new SendBuf();
							buf.pSendbuf = new byte[cmds.length];
							System.arraycopy(cmds, 0, buf.pSendbuf, 0, cmds.length);
							mThread.addSend(buf);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
			}.start();	
		}
	}


	/**
	 * Sent as "#987#mac#email"; the reply is posted to EventBus as "delete_user:" plus its value.
	 */
	public void delDeviceUser(final String macAddress,final String strEmail){
		if(last_cmd==0){
			last_cmd =System.currentTimeMillis();
		}else{
			long curTime = System.currentTimeMillis();
			long dur = curTime - last_cmd;
			if(dur<2000){
				if (null != mHandler) {
					mHandler.sendEmptyMessage(1540);
				}
				return;
			}else{
				last_cmd = curTime;
			}
		}
		if(macAddress!=null && macAddress.length()>=12&&macAddress.length()<=16){
			new Thread()
			{
				public void run() {
					try {
						if (mThread == null || !mThread.isRunning) {
							Thread.sleep(200);
						}


					} catch (Exception e) {

					}
					if (mSocket != null && mSocket.isConnected() && mThread != null) {
						String Cmdstr = "#987#"+macAddress+"#"+strEmail;
						byte[] cmds = Cmdstr.getBytes();
						try {
							cmds = Cmdstr.getBytes();
							SendBuf buf = new SendBuf();
							buf.pSendbuf = new byte[cmds.length];
							System.arraycopy(cmds, 0, buf.pSendbuf, 0, cmds.length);
							mThread.addSend(buf);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
			}.start();	
		}
	}

	public void setSyncModuleCallBack(iSyncModuleCallBack cb){
		this.mModuleCb=cb;
	}



	/**
	 * Item 1 of the "#997#" switch command; items 2 and 3 come from the two methods below and item
	 * 4 from W240DisplayTime.
	 */
	public void W240setSoundOnOrNot(String mac, boolean isSoundOn) {
		setSmsPowerAlarmStatus(mac,isSoundOn);
	}


    public interface iGetUserInfoCallback{
        void getUserInfoSuccess(String strName,String strPhone);
        void getUserInfoFail();
    }
    public void W240setSendEmailOrNot(final String strMac,final boolean sendEmail){
        setSmsWirelessAlarmStatus(strMac, sendEmail);
    }

    public void W240setSendMsgWhenPowerModeChanged(final String strMac,final boolean sendEmail){
        setSmsTemperatureAlarmStatus(strMac, sendEmail);
    }

    /**
     * The index is clamped to 1..5 by setSmsCallingAlarmNumber.
     */
    public void W240setEmail(final String strMac,final int index,final String strEmail){
        setSmsCallingAlarmNumber(strMac, index, strEmail);
    }

    /**
     * Builds "#997#mac#1#" plus 1 or 0; for example an enabled switch on mac AABBCCDDEEFF sends
     * "#997#AABBCCDDEEFF#1#1".
     */
    public void setSmsPowerAlarmStatus(final String strMac,final boolean sendEmail){
        if (last_cmd == 0l) {
            last_cmd = System.currentTimeMillis();}
        else{
            long l = System.currentTimeMillis();
            if(l - last_cmd<2000l){
                if(mHandler!=null){
                    mHandler.sendEmptyMessage(0x604);
                }
                return;
            }
            last_cmd = l;
        }
        if(strMac==null||strMac.length()<12||strMac.length()>16){
            return;
        }
        new Thread(){
            @Override
            public void run(){
                try{
                    if(mThread==null || !mThread.isRunning){
                        Thread.sleep(200);
                    }
                }catch(Exception e){}
                if(mSocket==null || !mSocket.isConnected())
                    return;
                if(mThread==null) return;
                String str = "#997#" + strMac + "#" + 1 + "#";
                if(sendEmail)
                    str += "1";
                else
                    str += "0";
                str.getBytes();
                try {
                    byte[] sendbuf = str.getBytes();
                    SendBuf t = new SendBuf();
                    t.pSendbuf = new byte[sendbuf.length];
                    System.arraycopy(sendbuf, 0, t.pSendbuf, 0, sendbuf.length);
                    mThread.addSend(t);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same as setSmsPowerAlarmStatus with item number 2.
     */
    public void setSmsWirelessAlarmStatus(final String strMac,final boolean sendEmail){
        if (last_cmd == 0l) {
            last_cmd = System.currentTimeMillis();}
        else{
            long l = System.currentTimeMillis();
            if(l - last_cmd<2000l){
                if(mHandler!=null){
                    mHandler.sendEmptyMessage(0x604);
                }
                return;
            }
            last_cmd = l;
        }
        if(strMac==null||strMac.length()<12||strMac.length()>16){
            return;
        }
        new Thread(){
            @Override
            public void run(){
                try{
                    if(mThread==null || !mThread.isRunning){
                        Thread.sleep(200);
                    }
                }catch(Exception e){}
                if(mSocket==null || !mSocket.isConnected())
                    return;
                if(mThread==null) return;
                String str = "#997#" + strMac + "#" + 2 + "#";
                if(sendEmail)
                    str += "1";
                else
                    str += "0";
                str.getBytes();
                try {
                    byte[] sendbuf = str.getBytes();
                    SendBuf t = new SendBuf();
                    t.pSendbuf = new byte[sendbuf.length];
                    System.arraycopy(sendbuf, 0, t.pSendbuf, 0, sendbuf.length);
                    mThread.addSend(t);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same as setSmsPowerAlarmStatus with item number 3.
     */
    public void setSmsTemperatureAlarmStatus(final String strMac,final boolean sendEmail){
        if (last_cmd == 0l) {
            last_cmd = System.currentTimeMillis();}
        else{
            long l = System.currentTimeMillis();
            if(l - last_cmd<2000l){
                if(mHandler!=null){
                    mHandler.sendEmptyMessage(0x604);
                }
                return;
            }
            last_cmd = l;
        }
        if(strMac==null||strMac.length()<12||strMac.length()>16){
            return;
        }
        new Thread(){
            @Override
            public void run(){
                try{
                    if(mThread==null || !mThread.isRunning){
                        Thread.sleep(200);
                    }
                }catch(Exception e){}
                if(mSocket==null || !mSocket.isConnected())
                    return;
                if(mThread==null) return;
                String str = "#997#" + strMac + "#" + 3 + "#";
                if(sendEmail)
                    str += "1";
                else
                    str += "0";
                str.getBytes();
                try {
                    byte[] sendbuf = str.getBytes();
                    SendBuf t = new SendBuf();
                    t.pSendbuf = new byte[sendbuf.length];
                    System.arraycopy(sendbuf, 0, t.pSendbuf, 0, sendbuf.length);
                    mThread.addSend(t);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same as setSmsPowerAlarmStatus with item number 4; W240DisplayTime uses it for the 24-hour
     * flag.
     */
    public void setSmsCallingAlarmStatus(final String strMac,final boolean sendEmail){
        if (last_cmd == 0l) {
            last_cmd = System.currentTimeMillis();}
        else{
            long l = System.currentTimeMillis();
            if(l - last_cmd<2000l){
                if(mHandler!=null){
                    mHandler.sendEmptyMessage(0x604);
                }
                return;
            }
            last_cmd = l;
        }
        if(strMac==null||strMac.length()<12||strMac.length()>16){
            return;
        }
        new Thread(){
            @Override
            public void run(){
                try{
                    if(mThread==null || !mThread.isRunning){
                        Thread.sleep(200);
                    }
                }catch(Exception e){}
                if(mSocket==null || !mSocket.isConnected())
                    return;
                if(mThread==null) return;
                String str = "#997#" + strMac + "#" + 4 + "#";
                if(sendEmail)
                    str += "1";
                else
                    str += "0";
                str.getBytes();
                try {
                    byte[] sendbuf = str.getBytes();
                    SendBuf t = new SendBuf();
                    t.pSendbuf = new byte[sendbuf.length];
                    System.arraycopy(sendbuf, 0, t.pSendbuf, 0, sendbuf.length);
                    mThread.addSend(t);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }









    /**
     * Sent as "#994#mac#01#" plus "1#" or "0#"; items 02, 03 and 04 come from the three methods
     * below. The callback is stored before the thread starts and answered when a command result
     * with id 249 or 250 arrives.
     */
    public void W230SwitchSendEmail(final String strMac, final boolean sendEmail, iEmailsEditCallback cb){
        if (last_cmd == 0l) {
            last_cmd = System.currentTimeMillis();}
        else{
            long l = System.currentTimeMillis();
            if(l - last_cmd<2000l){
                if(mHandler!=null){
                    mHandler.sendEmptyMessage(0x604);
                }
                return;
            }
            last_cmd = l;
        }
        if(strMac==null||strMac.length()<12||strMac.length()>16){
            return;
        }
        // Set only after the throttle and mac checks pass, so a rejected call leaves the previous
        // callback in place.
        mEditEmailCb=cb;
        new Thread(){
            @Override
            public void run(){
                try{
                    if(mThread==null || !mThread.isRunning){
                        Thread.sleep(200);
                    }
                }catch(Exception e){}
                if(mSocket==null || !mSocket.isConnected())
                    return;
                if(mThread==null) return;
                String str = "#994#" + strMac + "#"+"01"+"#";
                if(sendEmail)
                    str += "1#";
                else
                    str += "0#";
                str.getBytes();

                try {
                    byte[] sendbuf = str.getBytes();
                    SendBuf t = new SendBuf();
                    t.pSendbuf = new byte[sendbuf.length];
                    System.arraycopy(sendbuf, 0, t.pSendbuf, 0, sendbuf.length);
                    mThread.addSend(t);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }
    /**
     * Item 02 of the "#994#" command.
     */
    public void W230SwitchSendScheduleEmail(final String strMac, final boolean sendEmail, iEmailsEditCallback cb){
        if (last_cmd == 0l) {
            last_cmd = System.currentTimeMillis();}
        else{
            long l = System.currentTimeMillis();
            if(l - last_cmd<2000l){
                if(mHandler!=null){
                    mHandler.sendEmptyMessage(0x604);
                }
                return;
            }
            last_cmd = l;
        }
        if(strMac==null||strMac.length()<12||strMac.length()>16){
            return;
        }
        mEditEmailCb=cb;
        new Thread(){
            @Override
            public void run(){
                try{
                    if(mThread==null || !mThread.isRunning){
                        Thread.sleep(200);
                    }
                }catch(Exception e){}
                if(mSocket==null || !mSocket.isConnected())
                    return;
                if(mThread==null) return;
                String str = "#994#" + strMac + "#"+"02"+"#";
                if(sendEmail)
                    str += "1#";
                else
                    str += "0#";
                str.getBytes();

                try {
                    byte[] sendbuf = str.getBytes();
                    SendBuf t = new SendBuf();
                    t.pSendbuf = new byte[sendbuf.length];
                    System.arraycopy(sendbuf, 0, t.pSendbuf, 0, sendbuf.length);
                    mThread.addSend(t);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }
    /**
     * Item 03 of the "#994#" command.
     */
    public void W230SwitchSendThermostatEmail(final String strMac, final boolean sendEmail, iEmailsEditCallback cb){
        if (last_cmd == 0l) {
            last_cmd = System.currentTimeMillis();}
        else{
            long l = System.currentTimeMillis();
            if(l - last_cmd<2000l){
                if(mHandler!=null){
                    mHandler.sendEmptyMessage(0x604);
                }
                return;
            }
            last_cmd = l;
        }
        if(strMac==null||strMac.length()<12||strMac.length()>16){
            return;
        }
        mEditEmailCb=cb;
        new Thread(){
            @Override
            public void run(){
                try{
                    if(mThread==null || !mThread.isRunning){
                        Thread.sleep(200);
                    }
                }catch(Exception e){}
                if(mSocket==null || !mSocket.isConnected())
                    return;
                if(mThread==null) return;
                String str = "#994#" + strMac + "#"+"03"+"#";
                if(sendEmail)
                    str += "1#";
                else
                    str += "0#";
                str.getBytes();

                try {
                    byte[] sendbuf = str.getBytes();
                    SendBuf t = new SendBuf();
                    t.pSendbuf = new byte[sendbuf.length];
                    System.arraycopy(sendbuf, 0, t.pSendbuf, 0, sendbuf.length);
                    mThread.addSend(t);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }
    /**
     * Item 04 of the "#994#" command.
     */
    public void W230SwitchSendAPPPowerEmail(final String strMac, final boolean sendEmail, iEmailsEditCallback cb){
        if (last_cmd == 0l) {
            last_cmd = System.currentTimeMillis();}
        else{
            long l = System.currentTimeMillis();
            if(l - last_cmd<2000l){
                if(mHandler!=null){
                    mHandler.sendEmptyMessage(0x604);
                }
                return;
            }
            last_cmd = l;
        }
        if(strMac==null||strMac.length()<12||strMac.length()>16){
            return;
        }
        mEditEmailCb=cb;
        new Thread(){
            @Override
            public void run(){
                try{
                    if(mThread==null || !mThread.isRunning){
                        Thread.sleep(200);
                    }
                }catch(Exception e){}
                if(mSocket==null || !mSocket.isConnected())
                    return;
                if(mThread==null) return;
                String str = "#994#" + strMac + "#"+"04"+"#";
                if(sendEmail)
                    str += "1#";
                else
                    str += "0#";
                str.getBytes();

                try {
                    byte[] sendbuf = str.getBytes();
                    SendBuf t = new SendBuf();
                    t.pSendbuf = new byte[sendbuf.length];
                    System.arraycopy(sendbuf, 0, t.pSendbuf, 0, sendbuf.length);
                    mThread.addSend(t);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }
    
    /**
     * Sent as "#993#mac#index#email#"; unlike setSmsCallingAlarmNumber the index is sent as given.
     */
    public void W230Setmail(final String strMac, final int index, final String strEmail, iEmailsEditCallback cb){
        if (last_cmd == 0l) {
            last_cmd = System.currentTimeMillis();}
        else{
            long l = System.currentTimeMillis();
            if(l - last_cmd<2000l){
                if(mHandler!=null){
                    mHandler.sendEmptyMessage(0x604);
                }
                return;
            }
            last_cmd = l;
        }
        if(strMac==null||strMac.length()<12||strMac.length()>16){
            return;
        }
        mEditEmailCb=cb;
        new Thread(){
            @Override
            public void run(){
                try{
                    if(mThread==null || !mThread.isRunning){
                        Thread.sleep(200);
                    }
                }catch(Exception e){}
                if(mSocket==null || !mSocket.isConnected())
                    return;
                if(mThread==null) return;
                String str = "#993#" + strMac + "#"+index+"#" + strEmail + "#";

                str.getBytes();

                try {
                    byte[] sendbuf = str.getBytes();
                    SendBuf t = new SendBuf();
                    t.pSendbuf = new byte[sendbuf.length];
                    System.arraycopy(sendbuf, 0, t.pSendbuf, 0, sendbuf.length);
                    mThread.addSend(t);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    public void removeUserInfoCallback() {
        mUserInfoCb = null;
    }

    /**
     * Sent as "#990#account"; the callback is stored only when the throttle and the account check
     * pass.
     */
    public void getUserInfo(final String strAccount, iGetUserInfoCallback cb) {
        if (last_cmd == 0l) {
            last_cmd = System.currentTimeMillis();}
        else{
            long l = System.currentTimeMillis();
            if(l - last_cmd<2000l){
                if(mHandler!=null){
                    mHandler.sendEmptyMessage(0x604);
                }
                return;
            }
            last_cmd = l;
        }
        // A null or empty account is rejected.
        if(strAccount==null||strAccount.length()<=0){
            return;
        }
        mUserInfoCb=cb;
        new Thread(){
            @Override
            public void run(){
                try{
                    if(mThread==null || !mThread.isRunning){
                        Thread.sleep(200);
                    }
                }catch(Exception e){}
                if(mSocket==null || !mSocket.isConnected())
                    return;
                if(mThread==null) return;
                String cmd = "#990#" + strAccount;
                cmd.getBytes();
                try {
                    byte[] sendbuf = cmd.getBytes();
                    SendBuf t = new SendBuf();
                    t.pSendbuf = new byte[sendbuf.length];
                    System.arraycopy(sendbuf, 0, t.pSendbuf, 0, sendbuf.length);
                    mThread.addSend(t);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * Sent as "#990#account#name#phone"; a null phone becomes the text "null" by string
     * concatenation. The reply is handled by the "update_user_info" branch of the reader.
     */
    public void setUserInfo(final String strAccount, final String strName, final String strPhone, iUpdateUserInfoCallback cb){
        if (last_cmd == 0l) {
            last_cmd = System.currentTimeMillis();}
        else{
            long l = System.currentTimeMillis();
            if(l - last_cmd<2000l){
                if(mHandler!=null){
                    mHandler.sendEmptyMessage(0x604);
                }
                return;
            }
            last_cmd = l;
        }
        // The account and the name must be non-null and non-empty, as in getUserInfo.
        if(strAccount==null||strAccount.length()<=0||strName==null||strName.length()<=0){
            return;
        }
        mUpdateUserInfoCb=cb;
        new Thread(){
            @Override
            public void run(){
                try{
                    if(mThread==null || !mThread.isRunning){
                        Thread.sleep(200);
                    }
                }catch(Exception e){}
                if(mSocket==null || !mSocket.isConnected())
                    return;
                if(mThread==null) return;
                String cmd = "#990#" + strAccount+"#"+ strName+"#"+  strPhone;
                cmd.getBytes();
                try {
                    byte[] sendbuf = cmd.getBytes();
                    SendBuf t = new SendBuf();
                    t.pSendbuf = new byte[sendbuf.length];
                    System.arraycopy(sendbuf, 0, t.pSendbuf, 0, sendbuf.length);
                    mThread.addSend(t);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
	/**
	 * Throttled at 2000 ms. The password is sent as the lower-case hex MD5 of its UTF-8 bytes.
	 * Registration sends "#991#email#code#hash"; a password change sends
	 * "#992#email#code#hash#oldhash", where oldhash is empty unless an old password was given.
	 */
	public void RegAccount(final String email, final String code, final String password,final String strOldPwd, final boolean changePwd, iRegAccountCallback mRegAccountCb){
		
		long current_time = System.currentTimeMillis();
		if(last_cmd == 0){
			last_cmd = current_time;
		}else{
			long diff = current_time -last_cmd;
			if(diff < 2*1000){
				if(mHandler != null)
					mHandler.sendEmptyMessage(1540);
				
				return;
			}else
				last_cmd = current_time;
		}
		
		if(email != null && email.length() > 0){
			
			// Stored as the temporary account, so a connection started after this call logs in
			// with this email.
			strTempAccount = email;
			this.mRegAccountCb = mRegAccountCb;
			
			new Thread(){
				@Override
				public void run() {
					try {
						if (mThread == null || !mThread.isRunning) {
							Thread.sleep(200);
						}
					} catch (Exception e) {
					}
					if (mSocket == null || (!mSocket.isConnected()) || mThread == null) {

					} else {
						
						MessageDigest md;
						try {
							md = MessageDigest.getInstance("MD5");
							
							// Each digest byte becomes two characters through this table.
							String hexDigits[] = {"0","1","2","3","4","5","6","7","8","9","a","b","c","d","e","f"};
							byte[] btInput;
							try {
								btInput = md.digest(password.getBytes("utf-8"));
								int j = btInput.length;
						        String strPwd1 = "";
						        for (int i = 0; i < j; i++) { 
						            // Bytes are signed in Java, so -1 becomes 255, giving d1 = 15
						            // and d2 = 15 and the text "ff"; a 16-byte MD5 digest gives 32
						            // characters.
						            int k = btInput[i];
						            if(k < 0)
						            	k += 256;
						            int d1 = k / 16;
						            int d2 = k % 16;
						            strPwd1 += hexDigits[d1] ;
						            strPwd1 += hexDigits[d2];
						        }
						        
						        String strOldPwd1 = "";
						        if(changePwd && strOldPwd != null && strOldPwd.length() > 0){
						        	// digest(input) finishes and resets the MessageDigest, so the
						        	// same md object hashes the old password from a fresh state.
						        	btInput = md.digest(strOldPwd.getBytes("utf-8"));
									j = btInput.length;
									
									for (int i = 0; i < j; i++) { 
							            int k = btInput[i];
							            if(k < 0)
							            	k += 256;
							            int d1 = k / 16;
							            int d2 = k % 16;
							            strOldPwd1 += hexDigits[d1] ;
							            strOldPwd1 += hexDigits[d2];
							        }
						        }
						        
						        String output = "#991#"+email+"#"+code+"#"+strPwd1;
							    if(changePwd){
							    	output = "#992#"+email+"#"+code+"#"+strPwd1+"#"+strOldPwd1;
							    }
								output.getBytes();
								
								try {
									byte[] tmpBytes = output.getBytes();
									SendBuf pkgBuf = new SendBuf();
									pkgBuf.pSendbuf = new byte[tmpBytes.length];
									System.arraycopy(tmpBytes, 0, pkgBuf.pSendbuf, 0, tmpBytes.length);
									mThread.addSend(pkgBuf);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} catch (NoSuchAlgorithmException e1) {
							e1.printStackTrace();
						}
					}
				}
			}.start();
		}
	}
	
	/**
	 * Asks for a code: "#991#email" for registration, "#992#email" for a password change. Success
	 * and failure come back through the reg_result, register, change_result or changepwd replies.
	 */
	public void getRegCode(final String email,final boolean changePwd, iRegAccountCallback mRegAccountCb){

		long current_time = System.currentTimeMillis();
		if(last_cmd == 0){
			last_cmd = current_time;
		}else{
			long diff = current_time -last_cmd;
			if(diff < 2*1000){
				if(mHandler != null)
					mHandler.sendEmptyMessage(1540);
				
				return;
			}else
				last_cmd = current_time;
		}		
		
		if(email != null && email.length() > 0){
			
			strTempAccount = email;
			this.mRegAccountCb = mRegAccountCb;
			
			new Thread(){
				@Override
				public void run() {
					try {
						if (mThread == null || !mThread.isRunning) {
							Thread.sleep(200);
						}
					} catch (Exception e) {
					}
					if (mSocket == null || (!mSocket.isConnected()) || mThread == null) {
					
					} else {		
						String output = "#991#"+email;
					    if(changePwd){
					    	output = "#992#"+email;
					    }
						output.getBytes();
						try {
							byte[] tmpBytes = output.getBytes();
							SendBuf pkgBuf = new SendBuf();
							pkgBuf.pSendbuf = new byte[tmpBytes.length];
							System.arraycopy(tmpBytes, 0, pkgBuf.pSendbuf, 0, tmpBytes.length);
							mThread.addSend(pkgBuf);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.start();	
		}		
	}
	
	/**
	 * The slot index is clamped to 1..5, so 0 sends slot 1 and 7 sends slot 5; the command is
	 * "#996#mac#slot#" followed by numberList as given.
	 */
	public void setSmsCallingAlarmNumber(final String strMac,final int index, final String numberList){
		
		long current_time = System.currentTimeMillis();
		if(last_cmd == 0){
			last_cmd = current_time;
		}else{
			long diff = current_time -last_cmd;
			if(diff < 2*1000){
				if(mHandler != null)
					mHandler.sendEmptyMessage(1540);
				
				return;
			}else
				last_cmd = current_time;
		}
		
		if(strMac != null && strMac.length() >= 12 && strMac.length() <= 16){
		
			new Thread(){
				@Override
				public void run() {
					try {
						if (mThread == null || !mThread.isRunning) {
							Thread.sleep(200);
						}
					} catch (Exception e) {
					}
					if (mSocket == null || (!mSocket.isConnected()) || mThread == null) {
					} else {
							String output = "#996#"+strMac+"#";
							if(index < 1)
								output += "1#";
							else if(index > 5)
								output += "5#";
							else
								output += index+"#";
							
							output += numberList;
							
							output.getBytes();
							try {
								byte[] tmpBytes = output.getBytes();
								SendBuf pkgBuf = new SendBuf();
								pkgBuf.pSendbuf = new byte[tmpBytes.length];
								System.arraycopy(tmpBytes, 0, pkgBuf.pSendbuf, 0, tmpBytes.length);
								mThread.addSend(pkgBuf);
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
				}
			}.start();		
		}
	}
	
	/**
	 * Not throttled. The mac must be exactly 12 or 15 characters; sent as "mac#11#1#value" or
	 * "mac#11#0#value". The socket is checked before the wait and again after it.
	 */
	public void set5ClockParams(final String strmac,final boolean isOn,final String strValue){
		if(strmac != null && (strmac.length() == 12 || strmac.length() == 15)){
			new Thread(){
				@Override
				public void run() {
					if (mSocket == null || (!mSocket.isConnected())) {
					} else {
						try {
							if (mThread == null || !mThread.isRunning) {
								Thread.sleep(200);
							}
						} catch (Exception e) {
						}
						if (mSocket == null || (!mSocket.isConnected()) || mThread == null) {

						} else {
							String output = strmac+"#"+11+"#";
								if(isOn)
									output += "1#"+strValue;
								else
									output += "0#"+strValue;
							
							output.getBytes();
							try {
								byte[] tmpBytes = output.getBytes();
								SendBuf pkgBuf = new SendBuf();
								pkgBuf.pSendbuf = new byte[tmpBytes.length];
								System.arraycopy(tmpBytes, 0, pkgBuf.pSendbuf, 0, tmpBytes.length);
								mThread.addSend(pkgBuf);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}			
			}.start();
		}		
	}	
	
	/**
	 * Sent as "#984#mac#1" or "#984#mac#0"; the reader stores the returned weekly_power_report
	 * flag on the device.
	 */
	public void setW220WeeklyPowerReport(final String strmac,final boolean isOn){
	
		if(strmac != null && (strmac.length() == 12 || strmac.length() == 15)){
			new Thread(){
				@Override
				public void run() {
					if (mSocket == null || (!mSocket.isConnected())) {
					} else {
						try {
							if (mThread == null || !mThread.isRunning) {
								Thread.sleep(200);
							}
						} catch (Exception e) {
						}
						if (mSocket == null || (!mSocket.isConnected()) || mThread == null) {

						} else {
							String output = "#984#"+strmac+"#";
							if(isOn)
									output += "1";
								else
									output += "0";
							output.split("#");
							
							output.getBytes();
							try {
								byte[] tmpBytes = output.getBytes();
								SendBuf pkgBuf = new SendBuf();
								pkgBuf.pSendbuf = new byte[tmpBytes.length];
								System.arraycopy(tmpBytes, 0, pkgBuf.pSendbuf, 0, tmpBytes.length);
								mThread.addSend(pkgBuf);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}			
			}.start();
		}
	}
		
		/**
		 * Sent as "#985#mac#on#low#upper", for example "#985#mac#1#100#2000"; the reader parses
		 * the returned power_alarm text in the same on,lower,high order.
		 */
		public void setW220PowerAlaram(final String strmac,final boolean isOn,final int int_low,final int int_upper){
			
			if(strmac != null && (strmac.length() == 12 || strmac.length() == 15)){
				new Thread(){
					@Override
					public void run() {
						if (mSocket == null || (!mSocket.isConnected())) {

						} else {
							try {
								if (mThread == null || !mThread.isRunning) {
									Thread.sleep(200);
								}
							} catch (Exception e) {
							}
							if (mSocket == null || (!mSocket.isConnected()) || mThread == null) {

							} else {
								String output = "#985#"+strmac+"#";
								if(isOn)
										output += "1#"+int_low+"#"+int_upper;
									else
										output += "0#"+int_low+"#"+int_upper;
								
								output.getBytes();
								try {
									byte[] tmpBytes = output.getBytes();
									SendBuf pkgBuf = new SendBuf();
									pkgBuf.pSendbuf = new byte[tmpBytes.length];
									System.arraycopy(tmpBytes, 0, pkgBuf.pSendbuf, 0, tmpBytes.length);
									mThread.addSend(pkgBuf);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}			
				}.start();	
			}	
	}
	
	/**
	 * Sent as "mac#12#1#value" or "mac#12#0#value", with the same mac-length rule as
	 * set5ClockParams.
	 */
	public void set5AlarmParams(final String strmac,final boolean isOn,final String strValue){
		if(strmac != null && (strmac.length() == 12 || strmac.length() == 15)){
			new Thread(){
				@Override
				public void run() {
					if (mSocket == null || (!mSocket.isConnected())) {

					} else {
						try {
							if (mThread == null || !mThread.isRunning) {
								Thread.sleep(200);
							}
						} catch (Exception e) {
						}
						if (mSocket == null || (!mSocket.isConnected()) || mThread == null) {

						} else {
							String output = strmac+"#"+12+"#";
								if(isOn)
									output += "1#"+strValue;
								else
									output += "0#"+strValue;
							
							output.getBytes();
							try {
								byte[] tmpBytes = output.getBytes();
								SendBuf pkgBuf = new SendBuf();
								pkgBuf.pSendbuf = new byte[tmpBytes.length];
								System.arraycopy(tmpBytes, 0, pkgBuf.pSendbuf, 0, tmpBytes.length);
								mThread.addSend(pkgBuf);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}			
			}.start();
		}		
	}	
	/**
	 * The callback is stored even when the mac is rejected; sent as "mac#13#".
	 */
	public void queryClocksAndAlarms(final String strmac,iQueryClockAndAlarmCallback mQueryClocksCallback){
		this.mQueryClocksCallback = mQueryClocksCallback;
		if(strmac != null && strmac.length() >= 12 && strmac.length() <= 16){		
			new Thread(){
				@Override
				public void run() {		
					try {
						if (mThread == null || !mThread.isRunning) {
							Thread.sleep(200);
						}
					} catch (Exception e) {
					}
					if (mSocket == null || (!mSocket.isConnected()) || mThread == null) {

					} else {
						String output = strmac+"#"+13+"#";
						
						output.getBytes();
						try {
							byte[] tmpBytes = output.getBytes();
							SendBuf pkgBuf = new SendBuf();
							pkgBuf.pSendbuf = new byte[tmpBytes.length];
							System.arraycopy(tmpBytes, 0, pkgBuf.pSendbuf, 0, tmpBytes.length);
							mThread.addSend(pkgBuf);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		}		
	}
	
	/**
	 * Success is reported from the sending thread as soon as the command is queued; failure is
	 * posted through mHandler, so with no handler set a failure is not reported at all.
	 */
	public static interface iTimezoneCb{
		public void onSetTimeZoneSuccess(String tz);
		public void onSetTimeZoneFail();
	}	
	
	/**
	 * Not throttled; sent as "mac#98#module", and the reply is handled by the SyncModule branch of
	 * the reader.
	 */
	public void syncModule(final String strMac,final int nModule){
		
		if(strMac != null && strMac.length() >= 12 && strMac.length() <= 16){
		
			new Thread(){
				@Override
				public void run() {
					try {
						if (mThread == null || !mThread.isRunning) {
							Thread.sleep(200);
						}
					} catch (Exception e) {
					}
					if (mSocket == null || (!mSocket.isConnected()) || mThread == null) {
					} else {
							String output = strMac+"#"+98+"#"+nModule;
							output.getBytes();
							try {
								byte[] tmpBytes = output.getBytes();
								SendBuf pkgBuf = new SendBuf();
								pkgBuf.pSendbuf = new byte[tmpBytes.length];
								System.arraycopy(tmpBytes, 0, pkgBuf.pSendbuf, 0, tmpBytes.length);
								mThread.addSend(pkgBuf);
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
				}
			}.start();		
		}
	}
	
	/**
	 * Also called by the reader with a null callback when a device comes online and a time zone is
	 * saved for it.
	 */
	public void syncTimeZone(final String strMac,final String time_zone,final iTimezoneCb cb){
		
		if(strMac != null && strMac.length() >= 12 && strMac.length() <= 16){
			new Thread(){
				@Override
				public void run() {
					try {
						if (mThread == null || !mThread.isRunning) {
							Thread.sleep(200);
						}
					} catch (Exception e) {
					}
					if (mSocket == null || (!mSocket.isConnected()) || mThread == null) {
						if(mHandler != null){
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if(cb != null)
										cb.onSetTimeZoneFail();
								}
							});
						}
					} else {
						String output = "#998#"+strMac+"#"+time_zone+"#";
						output.getBytes();
						try {
							byte[] tmpBytes = output.getBytes();
							SendBuf pkgBuf = new SendBuf();
							pkgBuf.pSendbuf = new byte[tmpBytes.length];
							System.arraycopy(tmpBytes, 0, pkgBuf.pSendbuf, 0, tmpBytes.length);
							mThread.addSend(pkgBuf);
							
							// Marks the time zone as applied in ClientPreference once queued,
							// without waiting for a server reply.
							ClientPreference.getInstance(null).setTimeZoneSuccess(strMac);
							
							if(cb != null)
								cb.onSetTimeZoneSuccess(time_zone);
						} catch (Exception e) {
							if(mHandler != null){
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if(cb != null)
											cb.onSetTimeZoneFail();
									}
								});
							}
						}
					}
				}
			}.start();
		}		
	}
	
	/**
	 * Sent as "mac#6#1#host_id,0#"; the callback is stored even for an invalid mac, after the
	 * throttle has passed.
	 */
	public void removeAllSensor(final String strMac,final int host_id,IPairSensorCallBack mPairSensors){
		
		long current_time = System.currentTimeMillis();
		if(last_cmd == 0){
			last_cmd = current_time;
		}else{
			long diff = current_time -last_cmd;
			if(diff < 2*1000){
				if(mHandler != null)
					mHandler.sendEmptyMessage(1540);
				
				return;
			}else
				last_cmd = current_time;
		}
		
		this.mPairSensors = mPairSensors;
		
		isClockCmd = false;
		isTemperatureCmd = false;
		
		if(strMac != null && strMac.length() >= 12 && strMac.length() <= 16){
		
			new Thread(){
				@Override
				public void run() {
					try {
						if (mThread == null || !mThread.isRunning) {
							Thread.sleep(200);
						}
					} catch (Exception e) {
					}
					if (mSocket == null || (!mSocket.isConnected()) || mThread == null) {
					} else {
						String output = strMac+"#"+6+"#"+1+"#"+host_id+",0"+"#";
						output.getBytes();
						try {
							byte[] tmpBytes = output.getBytes();
							SendBuf pkgBuf = new SendBuf();
							pkgBuf.pSendbuf = new byte[tmpBytes.length];
							System.arraycopy(tmpBytes, 0, pkgBuf.pSendbuf, 0, tmpBytes.length);
							mThread.addSend(pkgBuf);
						} catch (Exception e) {
							e.printStackTrace();
							
							if(mHandler != null){
								String info = e.getLocalizedMessage();
		  						
		    					Message msg = mHandler.obtainMessage();
		    					msg.obj = info;
		    					// 0x0105 is 261, the same network-error code the other methods
		    					// use.
		    					msg.what = 0x0105;
		    					mHandler.sendMessage(msg);
							}
						}
					}
				}
			}.start();	
		}		
	}
	//设备温度报警设置
	public void setTemperatureConfig(final String strmac,final boolean isOn,final boolean isHeatmode, final int high, final int low){
		// Unlike the methods above, last_cmd and the command flags are updated only after the
		// throttle passes, and before the mac check.
		long now=0;
		//两次指令间隔不足2秒则忽略
		if(last_cmd == 0){
			now = System.currentTimeMillis();
		}else{
			now = System.currentTimeMillis();
			if(now - last_cmd < 2000 ){
				if(mHandler != null){
					mHandler.sendEmptyMessage(1540);
				}
				return;
			}
		}
		isClockCmd = false;
		isTemperatureCmd = true;
		last_cmd = now;
		if(strmac == null || strmac.length() < 12 || strmac.length() > 16){
			return ;
		}
		Thread tSetTemp = new Thread() {

			@Override
			public void run() {

				try {
					if(mThread == null || !mThread.isRunning){
						Thread.sleep(200);
					}
				} catch (Exception e) {
				}
				if(mSocket != null && mSocket.isConnected()){
					if(mThread != null){
						// Builds "mac#2#3#01" + on ("01"/"00") + mode (heat "00", else "01") +
						// high + low as two hex digits each + "#". For high 30 and low -5: 30
						// gives "1e"; -5 formats as "fffffffb" and is cut to its last two digits
						// "fb", so an enabled heat setting ends "#2#3#0101001efb#".
						String cmd = strmac + "#2#3#01";
						if(isOn){
							cmd += "01";
						}else{
							cmd += "00";
						}
						if(isHeatmode){
							cmd += "00";
						}else{
							cmd += "01";
						}
						String hexString = "";
						String shex = String.format("%02x", high);
						if(high < 0){
							shex = shex.substring(shex.length()-2);
						}
						hexString += shex;
						shex = String.format("%02x", low);
						if(low < 0){
							shex = shex.substring(shex.length()-2);
						}
						hexString +=shex;

						cmd += hexString + "#";
						cmd.getBytes();

						try {
							byte[] buf_ = cmd.getBytes();
							SendBuf sendbuf = new SendBuf();
							sendbuf.pSendbuf = new byte[buf_.length];
							System.arraycopy(buf_, 0, sendbuf.pSendbuf, 0, buf_.length);
							mThread.addSend(sendbuf);
						} catch (Exception joe) {
							joe.printStackTrace();
							if(mHandler != null){
								String error = joe.getLocalizedMessage();
								Message msg = mHandler.obtainMessage();
								msg.obj = error;
								msg.what = 261;
								mHandler.sendMessage(msg);
							}
						}
					}
				}

			}
		};

		tSetTemp.start();
	}
	//设备温度报警门限
	public void setTemperatureWarning(final String strMac,final boolean isOn,final int high, final int low){
		long now = 0;
		if(last_cmd == 0){
			now = System.currentTimeMillis();
		}else{
			now = System.currentTimeMillis();
			if(now - last_cmd < 2000 ){
				if(mHandler != null){
					mHandler.sendEmptyMessage(1540);
				}
				return;
			}
		}
		isClockCmd = false;
		isTemperatureCmd = false;
		last_cmd = now;

		if(strMac == null || strMac.length()<12 || strMac.length() > 16){
			return ;
		}
		Thread tSetTemp = new Thread() {

			@Override
			public void run() {

				try {
					if(mThread == null || !mThread.isRunning){
						Thread.sleep(200);
					}
				} catch (Exception e) {
				}
				if(mSocket != null && mSocket.isConnected()){
					if(mThread != null){
						// Builds "mac#2#3#02" + on flag + high + low in two hex digits each;
						// negative thresholds are cut to their low byte as in
						// setTemperatureConfig, for example -10 becomes "f6".
						String cmd = strMac + "#2#3#02";
						if(isOn){
							cmd += "01";
						}else{
							cmd += "00";
						}

						String hexString = "";
						String shex = String.format("%02x", high);
						if(high < 0){
							shex = shex.substring(shex.length()-2);
						}
						hexString += shex;
						shex = String.format("%02x", low);
						if(low < 0){
							shex = shex.substring(shex.length()-2);
						}
						hexString += shex;
						cmd += hexString+"#";
						cmd.getBytes();

						try {
							byte[] buf_ = cmd.getBytes();
							SendBuf sendbuf = new SendBuf();
							sendbuf.pSendbuf = new byte[buf_.length];
							System.arraycopy(buf_, 0, sendbuf.pSendbuf, 0, buf_.length);
							mThread.addSend(sendbuf);

						} catch (Exception joe) {
							joe.printStackTrace();

							if(mHandler != null){
								String error = joe.getLocalizedMessage();
								Message msg = mHandler.obtainMessage();
								msg.obj = error;
								msg.what = 261;
								mHandler.sendMessage(msg);
							}
						}
					}
				}

			}
		};

		tSetTemp.start();
	}
	//设置时钟
	public void setClock(final String strmac,final boolean isOn, final int type, final int sh, final int sm, final int eh, final int eM){
		long now = 0;
		if(last_cmd == 0){
			now = System.currentTimeMillis();
		}else{
			now = System.currentTimeMillis();
			if(now - last_cmd < 2000 ){
				if(mHandler != null){
					mHandler.sendEmptyMessage(1540);
				}
				return;
			}
		}
		// Marks this as both a clock and a temperature command, unlike every other setter.
		isClockCmd = true;
		isTemperatureCmd = true;
		last_cmd = now;
		if(strmac == null || strmac.length()<12 || strmac.length() > 16){
			return ;
		}
		Thread tSetTemp = new Thread() {

			@Override
			public void run() {

				try {
					if(mThread == null || !mThread.isRunning){
						Thread.sleep(200);
					}
				} catch (Exception e) {
				}
				if(mSocket != null && mSocket.isConnected()){
					if(mThread != null){
						// Builds "mac#2#3#03" + on flag + type, start hour, start minute, end
						// hour, end minute as hex; 7:30 to 22:05 with type 1 gives "01071e1605".
						// Each value must lie in 0..255 to stay two digits.
						String cmd = strmac + "#2#3#03";
						if(isOn){
							cmd += "01";
						}else{
							cmd += "00";
						}
						cmd += String.format("%02x", type);
						cmd += String.format("%02x", sh);
						cmd += String.format("%02x", sm);
						cmd += String.format("%02x", eh);
						cmd += String.format("%02x", eM);
						cmd += "#";
						cmd.getBytes();

						try {
							byte[] buf_ = cmd.getBytes();
							SendBuf sendbuf = new SendBuf();
							sendbuf.pSendbuf = new byte[buf_.length];
							System.arraycopy(buf_, 0, sendbuf.pSendbuf, 0, buf_.length);
							mThread.addSend(sendbuf);
						} catch (Exception joe) {

							joe.printStackTrace();
							if(mHandler != null){
								String error = joe.getLocalizedMessage();
								Message msg = mHandler.obtainMessage();
								msg.obj = error;
								msg.what = 261;
								mHandler.sendMessage(msg);
							}
						}
					}
				}

			}
		};

		tSetTemp.start();
	}
	//设置CO2、湿度时钟
	public void setMonitorClock(final String strmac,final boolean isOn, final int type, final int sh, final int sm, final int eh, final int eM){
		long now = 0;
		if(last_cmd == 0){
			now = System.currentTimeMillis();
		}else{
			now = System.currentTimeMillis();
			if(now - last_cmd < 2000 ){
				if(mHandler != null){
					mHandler.sendEmptyMessage(1540);
				}
				return;
			}
		}
		isClockCmd = false;
		isTemperatureCmd = false;
		last_cmd = now;
		if(strmac == null || strmac.length()<12 || strmac.length() > 16){
			return ;
		}
		Thread tSetTemp = new Thread() {

			@Override
			public void run() {

				try {
					if(mThread == null || !mThread.isRunning){
						Thread.sleep(200);
					}
				} catch (Exception e) {
				}
				if(mSocket != null && mSocket.isConnected()){
					if(mThread != null){
						// Same layout as setClock with sub-command 04.
						String cmd = strmac + "#2#3#04";
						if(isOn){
							cmd += "01";
						}else{
							cmd += "00";
						}
						cmd += String.format("%02x", type);
						cmd += String.format("%02x", sh);
						cmd += String.format("%02x", sm);
						cmd += String.format("%02x", eh);
						cmd += String.format("%02x", eM);
						cmd += "#";
						cmd.getBytes();

						try {
							byte[] buf_ = cmd.getBytes();
							SendBuf sendbuf = new SendBuf();
							sendbuf.pSendbuf = new byte[buf_.length];
							System.arraycopy(buf_, 0, sendbuf.pSendbuf, 0, buf_.length);
							mThread.addSend(sendbuf);
						} catch (Exception joe) {

							joe.printStackTrace();
							if(mHandler != null){
								String error = joe.getLocalizedMessage();
								Message msg = mHandler.obtainMessage();
								msg.obj = error;
								msg.what = 261;
								mHandler.sendMessage(msg);
							}
						}
					}
				}

			}
		};

		tSetTemp.start();
	}
	//设置湿度、CO2设备报警设置
	public void setMonitorWarning(final String strmac,final boolean isOn){
		long now = 0;
		if(last_cmd == 0){
			now = System.currentTimeMillis();
		}else{
			now = System.currentTimeMillis();
			if(now - last_cmd < 2000 ){
				if(mHandler != null){
					mHandler.sendEmptyMessage(1540);
				}
				return;
			}
		}
		isClockCmd = false;
		isTemperatureCmd = false;
		last_cmd = now;
		if(strmac == null || strmac.length()<12 || strmac.length() > 16){
			return ;
		}
		Thread tSetTemp = new Thread() {
			@Override
			public void run() {
				try {
					if(mThread == null || !mThread.isRunning){
						Thread.sleep(200);
					}
				} catch (Exception e) {
				}
				if(mSocket != null && mSocket.isConnected()){
					if(mThread != null){
						// Sub-command 05 with only an on/off flag, for example "mac#2#3#0501#".
						String cmd = strmac + "#2#3#05";
						if(isOn){
							cmd += "01#";
						}else{
							cmd += "00#";
						}
						cmd.getBytes();

						try {
							byte[] buf_ = cmd.getBytes();
							SendBuf sendbuf = new SendBuf();
							sendbuf.pSendbuf = new byte[buf_.length];
							System.arraycopy(buf_, 0, sendbuf.pSendbuf, 0, buf_.length);
							mThread.addSend(sendbuf);
						} catch (Exception joe) {

							joe.printStackTrace();
							if(mHandler != null){
								String error = joe.getLocalizedMessage();
								Message msg = mHandler.obtainMessage();
								msg.obj = error;
								msg.what = 261;
								mHandler.sendMessage(msg);
							}
						}
					}
				}
			}
		};
		tSetTemp.start();
	}
	//外灯报警设置
	public void setLightWarning(final String strmac,final boolean isOn){
		long now = 0;
		if(last_cmd == 0){
			now = System.currentTimeMillis();
		}else{
			now = System.currentTimeMillis();
			if(now - last_cmd < 2000 ){
				if(mHandler != null){
					mHandler.sendEmptyMessage(1540);
				}
				return;
			}
		}
		isClockCmd = false;
		isTemperatureCmd = false;
		last_cmd = now;
		if(strmac == null || strmac.length()<12 || strmac.length() > 16){
			return ;
		}
		Thread tSetTemp = new Thread() {
			@Override
			public void run() {
				try {
					if(mThread == null || !mThread.isRunning){
						Thread.sleep(200);
					}
				} catch (Exception e) {
				}
				if(mSocket != null && mSocket.isConnected()){
					if(mThread != null){
						// Sub-command 06 with only an on/off flag.
						String cmd = strmac + "#2#3#06";
						if(isOn){
							cmd += "01#";
						}else{
							cmd += "00#";
						}

						cmd.getBytes();

						try {
							byte[] buf_ = cmd.getBytes();
							SendBuf sendbuf = new SendBuf();
							sendbuf.pSendbuf = new byte[buf_.length];
							System.arraycopy(buf_, 0, sendbuf.pSendbuf, 0, buf_.length);
							mThread.addSend(sendbuf);
						} catch (Exception joe) {
							joe.printStackTrace();
							if(mHandler != null){
								String error = joe.getLocalizedMessage();
								Message msg = mHandler.obtainMessage();
								msg.obj = error;
								msg.what = 261;
								mHandler.sendMessage(msg);
							}
						}
					}
				}
			}
		};
		tSetTemp.start();
	}
	public void setBeepWarning(final String strmac, final boolean isOn, final int value){
		long now = 0;
		if(last_cmd == 0){
			now = System.currentTimeMillis();
		}else{
			now = System.currentTimeMillis();
			if(now - last_cmd < 2000 ){
				if(mHandler != null){
					mHandler.sendEmptyMessage(1540);
				}
				return;
			}
		}
		isClockCmd = false;
		isTemperatureCmd = false;
		last_cmd = now;
		if(strmac == null || strmac.length()<12 || strmac.length() > 16){
			return ;
		}
		Thread tSetTemp = new Thread() {
			@Override
			public void run() {
				try {
					if(mThread == null || !mThread.isRunning){
						Thread.sleep(200);
					}
				} catch (Exception e) {
				}
				// The value is sent as two hex digits, so 10 becomes "0a"; "mac#2#3#07" + on flag
				// + value + "#".
				String st = String.format("%02x", value);
				if(mSocket != null && mSocket.isConnected()){
					if(mThread != null){
						String cmd = strmac + "#2#3#07";
						if(isOn){
							cmd += "01"+st+"#";
						}else{
							cmd += "00"+st+"#";
						}
						cmd.getBytes();
						try {
							byte[] buf_ = cmd.getBytes();
							SendBuf sendbuf = new SendBuf();
							sendbuf.pSendbuf = new byte[buf_.length];
							System.arraycopy(buf_, 0, sendbuf.pSendbuf, 0, buf_.length);
							mThread.addSend(sendbuf);
						} catch (Exception joe) {
							joe.printStackTrace();
							if(mHandler != null){
								String error = joe.getLocalizedMessage();
								Message msg = mHandler.obtainMessage();
								msg.obj = error;
								msg.what = 261;
								mHandler.sendMessage(msg);
							}
						}
					}
				}
			}
		};
		tSetTemp.start();
	}

	//设置名字
	public void W240ChangeSensorName(final String strMac, final int index,final String strName,final IModifySensorCallback mModifySensorcb){
		long now = 0;
		if(last_cmd == 0){
			now = System.currentTimeMillis();
		}else{
			now = System.currentTimeMillis();
			if(now - last_cmd < 2000 ){
				if(mHandler != null){
					mHandler.sendEmptyMessage(1540);
				}
				return;
			}
		}
		isClockCmd = false;
		isTemperatureCmd = false;
		last_cmd = now;
		// The callback is stored before the debug and mac checks, so it stays set even when
		// nothing is sent.
		this.mModifySensorcb = mModifySensorcb;

		// In debug mode a thread only sleeps 500 ms; no callback is called and nothing is sent.
		if(DEBUG_SERVER){
			Thread tSetgps = new Thread(){

				@Override
				public void run() {
					try{
						sleep(500);
					}catch(InterruptedException e){
					}
				}

			};
			tSetgps.start();
			return;
		}
		if(strMac == null || strMac.length()<12 || strMac.length() > 16){
			return ;
		}
		Thread tgps = new Thread() {
			@Override
			public void run() {
				try {
					if(mThread == null || !mThread.isRunning){
						Thread.sleep(200);
					}
				} catch (Exception e) {
				}
				if(mSocket != null && mSocket.isConnected()){
					if(mThread != null){
						// The index is two decimal digits, so 3 becomes "03"; the name follows
						// directly, as in "mac#2#3#0903Kitchen#".
						String ist = String.format("%02d", index);
						String cmd = strMac + "#2#3#09"+ist+strName+"#";
						cmd.getBytes();
						try {
							byte[] buf_ = cmd.getBytes();
							SendBuf sendbuf = new SendBuf();
							sendbuf.pSendbuf = new byte[buf_.length];
							System.arraycopy(buf_, 0, sendbuf.pSendbuf, 0, buf_.length);
							mThread.addSend(sendbuf);
						} catch (Exception joe) {
							if(mHandler != null){
								String error = joe.getLocalizedMessage();
								Message msg = mHandler.obtainMessage();
								msg.obj = error;
								msg.what = 261;
								mHandler.sendMessage(msg);
							}
						}
					}
				}
			}
		};
		tgps.start();
	}
	//修改传感器的类型与声音类型
	public void W240ModifySensor(final String strMac, final int type,final int sound_type,final int index, final IModifySensorCallback mModifySensorcb){
		long now = 0;
		if(last_cmd == 0){
			now = System.currentTimeMillis();
		}else{
			now = System.currentTimeMillis();
			if(now - last_cmd < 2000 ){
				if(mHandler != null){
					mHandler.sendEmptyMessage(1540);
				}
				return;
			}
		}
		isClockCmd = false;
		isTemperatureCmd = false;
		last_cmd = now;
		this.mModifySensorcb = mModifySensorcb;
		if(DEBUG_SERVER){
			Thread tSetgps = new Thread(){
				@Override
				public void run() {
					try{
						sleep(500);
					}catch(InterruptedException e){
					}
				}
			};
			tSetgps.start();
			return;
		}
		if(strMac == null || strMac.length()<12 || strMac.length() > 16){
			return ;
		}
		Thread tgps = new Thread() {

			@Override
			public void run() {

				try {
					if(mThread == null || !mThread.isRunning){
						Thread.sleep(200);
					}
				} catch (Exception e) {
				}
				if(mSocket != null && mSocket.isConnected()){
					if(mThread != null){
						String ist = String.format("%02d", index);
						// Index (two decimal digits), sound type and type are joined without
						// separators: index 2, sound 1, type 4 give "mac#2#3#080214#", so sound
						// type and type are expected to be single digits.
						String cmd = strMac + "#2#3#08"+ist+sound_type+type+"#";
						cmd.getBytes();

						try {
							byte[] buf_ = cmd.getBytes();
							SendBuf sendbuf = new SendBuf();
							sendbuf.pSendbuf = new byte[buf_.length];
							System.arraycopy(buf_, 0, sendbuf.pSendbuf, 0, buf_.length);
							mThread.addSend(sendbuf);
						} catch (Exception joe) {
							if(mHandler != null){
								String error = joe.getLocalizedMessage();
								Message msg = mHandler.obtainMessage();
								msg.obj = error;
								msg.what = 261;
								mHandler.sendMessage(msg);
							}
						}
					}
				}
			}
		};
		tgps.start();
	}
	public interface IPairSensorCallBack {
		void DeleteSensorFailure(int type, int id);

		void DeleteSensorsSuccess(int type, int id);

		void PairSensorFailure(int type, int id, String name);

		void PairSensorSuccess(int type, int id, String name);

		void PairSensorTimeout(int type, int id, String name);
	}
	/**
	 * Sent as "mac#5#type#host_id,index#name#sound_type#". After queueing, the thread sleeps 120 s
	 * and reports a timeout if mPairSensors is still set; the reader nulls it when a sensor
	 * notification answers the pairing.
	 */
	public void W240pairSensor(String strMac, int type, int host_id, int sound_type, int index, String name,
			IPairSensorCallBack lsn) {
		if (last_cmd == 0) {
			last_cmd = System.currentTimeMillis();
		} else {
			long diff = System.currentTimeMillis();
			if (diff - last_cmd < 2000) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(1540);
				}
				return;
			}
			last_cmd = diff;
		}
		isClockCmd = false;
		isTemperatureCmd = false;
		mPairSensors = lsn;
		// Each pairing request stores its own mac, type, id and name for the reply.
		mPairSensorParam = new PairSensorParam();
		mPairSensorParam.mac = strMac;
		mPairSensorParam.type = type;
		mPairSensorParam.id = index;
		mPairSensorParam.name = name;

		if (DEBUG_SERVER) {
			(new Thread() {
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					// Debug mode reports success after 500 ms and clears the listener, without
					// sending anything.
					if (mPairSensors != null) {
						mPairSensors.PairSensorSuccess(type, index, name);
						mPairSensors = null;
					}
				}
			}).start();
			return;
		}

		if (strMac == null || strMac.length() < 12 || strMac.length() > 16) {
			return;
		}
		(new Thread() {
			public void run() {
				try {
					if (mThread == null || !mThread.isRunning) {
						Thread.sleep(200);
					}
				} catch (Exception e) {
				}

				if (mSocket != null && mSocket.isConnected() && mThread != null) {
					String strSend = strMac + "#5#" + type + "#" + host_id + "," + index + "#" + name + "#"
							+ sound_type + "#";
					byte[] bytes = strSend.getBytes();

					try {
						SendBuf buf = new SendBuf();
						buf.pSendbuf = new byte[bytes.length];
						System.arraycopy(bytes, 0, buf.pSendbuf, 0, bytes.length);
						mThread.addSend(buf);
					} catch (Exception e) {
						e.printStackTrace();

						// A queueing failure reports PairSensorFailure and nulls the listener, so
						// the timeout check after the sleep stays silent.
						if (mPairSensors != null) {
							mPairSensors.PairSensorFailure(type, index, name);
							mPairSensors = null;
						}
						if (mHandler != null) {
							String msg = e.getLocalizedMessage();
							Message message = mHandler.obtainMessage();
							message.obj = msg;
							message.what = 261;
							mHandler.sendMessage(message);
						}
					}

					// report a timeout if the pairing is still pending after two minutes
					try {
						Thread.sleep(120000);
					} catch (Exception e) {

					}
					if (mPairSensors != null) {
						mPairSensorParam = null;
						mPairSensors.PairSensorTimeout(type, index, name);
					}
				}
			}
		}).start();
	}

	/**
	 * Same flow as W240pairSensor without the sound field: "mac#5#type#host_id,id#name#".
	 */
	public void pairSensor(String strMac, int type, int host_id, int id, String name, IPairSensorCallBack lsn) {
		if (last_cmd == 0) {
			last_cmd = System.currentTimeMillis();
		} else {
			long diff = System.currentTimeMillis();
			if (diff - last_cmd < 2000) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(1540);
				}
				return;
			}
			last_cmd = diff;
		}
		isClockCmd = false;
		isTemperatureCmd = false;
		mPairSensors = lsn;
		mPairSensorParam = new PairSensorParam();
		mPairSensorParam.mac = strMac;
		mPairSensorParam.type = type;
		mPairSensorParam.id = id;
		mPairSensorParam.name = name;

		if (DEBUG_SERVER) {
			(new Thread() {
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					if (mPairSensors != null) {
						mPairSensors.PairSensorSuccess(type, id, name);
						mPairSensors = null;
					}
				}
			}).start();
			return;
		}

		if (strMac == null || strMac.length() < 12 || strMac.length() > 16) {
			return;
		}
		(new Thread() {
			public void run() {
				try {
					if (mThread == null || !mThread.isRunning) {
						Thread.sleep(200);
					}
				} catch (Exception e) {
				}

				if (mSocket != null && mSocket.isConnected() && mThread != null) {
					String strSend = strMac + "#5#" + type + "#" + host_id + "," + id + "#" + name + "#";
					byte[] bytes = strSend.getBytes();

					try {
						SendBuf buf = new SendBuf();
						buf.pSendbuf = new byte[bytes.length];
						System.arraycopy(bytes, 0, buf.pSendbuf, 0, bytes.length);
						mThread.addSend(buf);
					} catch (Exception e) {
						e.printStackTrace();
						if (mPairSensors != null) {
							mPairSensors.PairSensorFailure(type, id, name);
							mPairSensors = null;
						}
						if (mHandler != null) {
							String msg = e.getLocalizedMessage();
							Message message = mHandler.obtainMessage();
							message.obj = msg;
							message.what = 261;
							mHandler.sendMessage(message);
						}
					}

					// report a timeout if the pairing is still pending after two minutes
					try {
						Thread.sleep(120000);
					} catch (Exception e) {

					}
					if (mPairSensors != null) {
						mPairSensorParam = null;
						mPairSensors.PairSensorTimeout(type, id, name);
					}
				}
			}
		}).start();
	}

	/**
	 * Sent as "mac#6#type#host_id,id#" for types 1 to 3 and "mac#6#type#0#" for any other type.
	 * The answer arrives as host command 4, 6 or 9, which call DeleteSensorsSuccess or
	 * DeleteSensorFailure on this callback.
	 */
	public void DelSensor(String strMac, int type, int host_id, int id, IPairSensorCallBack cb) {
		if (last_cmd == 0) {
			last_cmd = System.currentTimeMillis();
		} else {
			long diff = System.currentTimeMillis();
			if (diff - last_cmd < 2000) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(1540);
				}
				return;
			}
			last_cmd = diff;
		}
		isClockCmd = false;
		mPairSensors = cb;

		isTemperatureCmd = false;

		if (DEBUG_SERVER) {
			(new Thread() {
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					if (mPairSensors != null) {
						mPairSensors.DeleteSensorsSuccess(type, id);
						mPairSensors = null;
					}
				}
			}).start();
			return;
		}

		if (strMac == null || strMac.length() < 12 || strMac.length() > 16) {
			return;
		}
		final DeviceInfo info = getDeviceInfo(strMac);
		// Returns without sending if getDeviceInfo finds nothing for this mac. For
		// devices other than type 3, sensor types below 4 need an id from 0 to 10 here; the worker
		// thread narrows this further.
		if (info == null || (info.getType() != 3 && type < 4 && (id < 0 || id > 10))) {
			return;
		}
		(new Thread() {
			public void run() {
				try {
					if (mThread == null || !mThread.isRunning) {
						Thread.sleep(200);
					}
				} catch (Exception e) {
				}

				if (mSocket != null && mSocket.isConnected() && mThread != null) {

					String strSend = strMac + "#6#" + type + "#";
					// Types 1 to 3 need id 1..10, or 1..20 on a type-3 device; for example type 2
					// with id 0 passes the earlier check on a non-type-3 device but returns here
					// without sending.
					if (type >= 1 && type < 4) {
						if (id >= 1 && id <= 10 && info.getType() != 3) {
							strSend += host_id + "," + id + "#";
						} else if (id >= 1 && id <= 20 && info.getType() == 3) {
							strSend += host_id + "," + id + "#";
						} else {
							return;
						}
					} else {
						strSend += "0#";
					}

					byte[] bytes = strSend.getBytes();

					try {
						SendBuf buf = new SendBuf();
						buf.pSendbuf = new byte[bytes.length];
						System.arraycopy(bytes, 0, buf.pSendbuf, 0, bytes.length);
						mThread.addSend(buf);
					} catch (Exception e) {
						e.printStackTrace();

						if (mHandler != null) {
							String msg = e.getLocalizedMessage();
							Message message = mHandler.obtainMessage();
							message.obj = msg;
							message.what = 261;
							mHandler.sendMessage(message);
						}
					}
				}

			}
		}).start();
	}

	public void delayToTurnOnOrTurnOff(String strMac, int tmMin, boolean isDelay, boolean isOpen) {

		if (last_cmd == 0) {
			last_cmd = System.currentTimeMillis();
		} else {
			long diff = System.currentTimeMillis();
			if (diff - last_cmd < 2000) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(1540);
				}
				return;
			}
			last_cmd = diff;
		}
		isClockCmd = false;
		isTemperatureCmd = false;

		if (strMac == null || strMac.length() < 12 || strMac.length() > 16) {
			return;
		}
		(new Thread() {
			public void run() {
				try {
					if (mThread == null || !mThread.isRunning) {
						Thread.sleep(200);
					}
				} catch (Exception e) {
				}

				if (mSocket != null && mSocket.isConnected() && mThread != null) {

					// Format: delay flag, open flag and minutes padded to three digits; a 5-minute
					// delayed turn-on sends "mac#7#11005#". Minutes above 999 produce more digits.
					String strSend = String.format("%s#7#%d%d%03d#", strMac, (isDelay ? 1 : 0), (isOpen ? 1 : 0),
							tmMin);
					byte[] bytes = strSend.getBytes();
					try {
						SendBuf buf = new SendBuf();
						buf.pSendbuf = new byte[bytes.length];
						System.arraycopy(bytes, 0, buf.pSendbuf, 0, bytes.length);
						mThread.addSend(buf);
					} catch (Exception e) {
						e.printStackTrace();

						if (mHandler != null) {
							String msg = e.getLocalizedMessage();
							Message message = mHandler.obtainMessage();
							message.obj = msg;
							message.what = 261;
							mHandler.sendMessage(message);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * A device with a mac already in the list is ignored and no update callback fires; otherwise
	 * the info object itself is added.
	 */
	public void addDevice(DeviceInfo info) {

		if (info == null) {
			return;
		}

		// The mac is stored upper-cased, as the server sends it.
		info.setMac(info.getMac().toUpperCase());
		String mac = info.getMac();

		int cnt = devices.size();

		for (int i = 0; i < cnt; i++) {
			DeviceInfo it = devices.get(i);
			if (it.getMac().equals(mac)) {
				return;
			}
		}

		devices.add(info);

		if (mDeviceCb != null) {
			mDeviceCb.onUpdate();
		}

	}

	public void setRegCb(iRegDeviceCb cb) {
		mRegCb = cb;
	}

	public void setHardwareLoginCb(iHardwareLoginCallback cb) {
		mHardware_loginCb = cb;
	}

	/**
	 * strMac must not be null; a mac already pending keeps its first type, and the entry waits
	 * until the reader sees a result for that mac.
	 */
	public void regDevice(String strMac, int type) {
		strMac = strMac.toUpperCase();
		if (mRegs.containsKey(strMac)) {
			return;
		}
		AddDeviceParameters reg = new AddDeviceParameters();
		reg.strMac = strMac;
		reg.type = type;
		reg.strName = "";
		mRegs.put(strMac, reg);
	}

	/**
	 * Matches the mac exactly, case included, and updates every matching device.
	 */
	public void setDeviceUnreadMsgCount(String strMac, int cnt) {
		int dn = devices.size();
		for (int i = 0; i < dn; i++) {
			DeviceInfo it = devices.get(i);

			if (it.getMac().equals(strMac)) {
				it.setUnreadCount(cnt);
			}
		}
	}

	/**
	 * Removes the first device whose mac equals the upper-cased argument and notifies mDeviceCb; a
	 * mac outside 12 to 16 characters is ignored.
	 */
	public void deleteDevice(String mac) {

		if (mac == null || mac.length() < 12 || mac.length() > 16) {
			return;
		}

		int n = devices.size();
		for (int i = 0; i < n; i++) {
			DeviceInfo it = devices.get(i);
			if (it.getMac().equals(mac.toUpperCase())) {
				devices.remove(i);

				if (mDeviceCb != null) {
					mDeviceCb.onUpdate();
				}

				return;
			}
		}
	}

	public void W240DisplayTime(String strMac, final boolean is24) {

		setSmsCallingAlarmStatus(strMac, is24);

	}

	/**
	 * Not throttled; the time is clamped to 0..600, so -5 sends 0 and 900 sends 600. Sent as
	 * "mac#W240#002#1#time" for a door ring, "#0#" otherwise, and message 261 is sent when the
	 * socket is not connected.
	 */
	public void W240SetSound(final String strMac, final boolean is_door_ring, final int time) {
		(new Thread() {
			public void run() {
				int aTime = time;
				try {
					if (mThread == null || !mThread.isRunning) {
						Thread.sleep(200);
					}
				} catch (Exception e) {
				}

				if (aTime < 0) {
					aTime = 0;
				} else if (aTime >= 600) {
					aTime = 600;
				}

				if (mSocket != null && mSocket.isConnected() && mThread != null) {

					String strSend;
					if (is_door_ring) {
						strSend = strMac + "#W240#002#1#" + aTime;
					} else {
						strSend = strMac + "#W240#002#0#" + aTime;
					}

					byte[] bytes = strSend.getBytes();

					try {
						SendBuf buf = new SendBuf();
						buf.pSendbuf = new byte[bytes.length];
						System.arraycopy(bytes, 0, buf.pSendbuf, 0, bytes.length);
						mThread.addSend(buf);
					} catch (Exception e) {
						e.printStackTrace();

						if (mHandler != null) {
							String msg = e.getLocalizedMessage();
							Message message = mHandler.obtainMessage();
							message.obj = msg;
							message.what = 261;
							mHandler.sendMessage(message);
						}
					}
				} else {
					if (mHandler != null) {
						Message message = mHandler.obtainMessage();
						message.obj = "";
						message.what = 261;
						mHandler.sendMessage(message);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Sent as "mac#W240#001#mode"; the mode returned by the device arrives in command results 32,
	 * 254 or 255 or in a type-0 alarm.
	 */
	public void W240SwitchAlarmMode(final String strMac, final int mode) {
		(new Thread() {
			public void run() {
				try {
					if (mThread == null || !mThread.isRunning) {
						Thread.sleep(200);
					}
				} catch (Exception e) {
				}
				
				if (mSocket != null && mSocket.isConnected() && mThread != null) {
					
					String strSend;
					
					strSend = strMac + "#W240#001#" + mode;
					
					byte[] bytes = strSend.getBytes();
					
					try {
						SendBuf buf = new SendBuf();
						buf.pSendbuf = new byte[bytes.length];
						System.arraycopy(bytes, 0, buf.pSendbuf, 0, bytes.length);
						mThread.addSend(buf);
					} catch (Exception e) {
						e.printStackTrace();
						
						if (mHandler != null) {
							String msg = e.getLocalizedMessage();
							Message message = mHandler.obtainMessage();
							message.obj = msg;
							message.what = 261;
							mHandler.sendMessage(message);
						}
					}
				} else {
					if (mHandler != null) {
						Message message = mHandler.obtainMessage();
						message.obj = "";
						message.what = 261;
						mHandler.sendMessage(message);
					}
				}
			}
		}).start();
	}
	/**
	 * Queues the status query "mac#1#" and returns true at once, before the thread runs.
	 */
	public boolean Login(String strMac) {
		(new Thread() {
			public void run() {
				try {
					if (mThread == null || !mThread.isRunning) {
						Thread.sleep(200);
					}
				} catch (Exception e) {
				}

				if (mSocket != null && mSocket.isConnected() && mThread != null) {
					String strSend = strMac + "#1#";
					byte[] bytes = strSend.getBytes();
					try {
						SendBuf buf = new SendBuf();
						buf.pSendbuf = new byte[bytes.length];
						System.arraycopy(bytes, 0, buf.pSendbuf, 0, bytes.length);
						mThread.addSend(buf);
					} catch (Exception e) {
						e.printStackTrace();

						if (mHandler != null) {
							String msg = e.getLocalizedMessage();
							Message message = mHandler.obtainMessage();
							message.obj = msg;
							message.what = 261;
							mHandler.sendMessage(message);
						}
					}
				} else {
					if (mHandler != null) {
						Message message = mHandler.obtainMessage();
						message.obj = "";
						message.what = 261;
						mHandler.sendMessage(message);
					}
				}
			}
		}).start();
		return true;
	}

	/**
	 * Listeners hear about the offline state on the caller's thread. The socket and mThread are
	 * dropped on a new thread; once mThread no longer points to the reader, its loop ends after
	 * the blocked read fails on the closed socket.
	 */
	public void offLine(){
		for(int k=0; k<mCallbacks.size();k++){
			IDeviceInfoCallBack d=mCallbacks.get(k);
			d.updateOffline();
		}
		new Thread(){
			public void run(){
				if(mSocket!=null&&mSocket.isConnected()){
					try {
						mSocket.close();
					} catch (IOException e) {
					}
					mSocket=null;
				}
				
				if(mThread!=null){
					mThread.interrupt();
					mThread=null;
				}	
				exit=true;
			}
		}.start();
	}
	/**
	 * With bBreak true the device list is kept and each device is marked offline; with false the
	 * list is cleared first, so the offline loop below has nothing to do.
	 */
	public boolean Logout(boolean bBreak){
		isLogout=true;
		// Cleared so the next connection logs in with the stored account again.
		strTempAccount="";
		if(!bBreak){
			devices.clear();
			slaveDevices.clear();
		}
		if(mDeviceCb!=null)
			mDeviceCb.onUpdate();
		
		for(int i=0; i<devices.size(); i++){
			DeviceInfo device = devices.get(i);
			device.setOnLine(false);
		}
		// The socket is closed off the caller's thread, because closing and joining can block. The
		// thread stopped is the one running now, not one a later setServer starts meanwhile.
		final ServerThread old = mThread;
		new Thread(){
			public void run(){
				
				if(mSocket!=null&&mSocket.isConnected()){
					try {
						mSocket.close();
					} catch (IOException e) {
					}
					mSocket=null;
				}
				
				if(old!=null){
					// Stops the heartbeat and send threads and waits for them, then waits for the
					// reader to finish.
					old.closeHeartBeat();
					old.interrupt();
					try {
						old.join();
					}catch (Exception e){
					}
					// Cleared only if no newer ServerThread was installed while waiting.
					if(mThread==old)
						mThread=null;
				}
				
				exit=true;
			}
		}.start();
		return true;
	}
	/**
	 * Static form of HasStart, for callers that do not hold the instance.
	 */
	public static boolean isRunning(){
		if(mThread==null||!mThread.isRunning) return false;
		return true;
	}
	/**
	 * Unlike isRunning this also checks that the socket has not been closed.
	 */
	public boolean isConnected(){
		return mSocket!=null&&mSocket.isConnected()&&!mSocket.isClosed();
	}
	public interface iModifyNickNameCallback{
		public void onChangeSuccess(String mac);
		public void onChangeFail(String mac);
	}
	public void setMsgCb(RecentMsgCallBack cb){
		mMsgCb=cb;
	}
	/**
	 * Sent as "mac#99#seq#"; the reader passes the last message time from ClientPreference as seq.
	 * Returns true once the thread starts, false only for a null or empty mac.
	 */
	public boolean getAllMsg(final String strMac, final long seq){
		if(strMac==null||strMac.length()<=0) return false;
		new Thread(){
			public void run(){
				try {
					if(mThread==null||!mThread.isRunning)
						Thread.sleep(200);
				} catch (Exception e1) {
				}
				if(mSocket==null||!mSocket.isConnected()||mThread==null) return;
				String strCmd=strMac+"#99#"+seq+"#";
				byte arr[]=strCmd.getBytes();
				try {
					SendBuf sb= new SendBuf();
					sb.pSendbuf= new byte[arr.length];
					System.arraycopy(arr, 0, sb.pSendbuf, 0, arr.length);
					mThread.addSend(sb);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return true;
	}
	/**
	 * Queues a fixed command for a fixed mac and reports the outcome as message 1537, whose text
	 * depends on whether the send thread ran, failed or the socket was down.
	 */
	public void sendRUTest(){
		new Thread(){
			public void run(){
				try {
					if(mThread==null||!mThread.isRunning)
						Thread.sleep(200);
				} catch (Exception e1) {
				}
				if(mSocket!=null&&mSocket.isConnected()&&mThread!=null){
					"ECFABC01B16F#1#".getBytes();
					try {
						byte[] arr="ECFABC01B16F#2#1#".getBytes();
						SendBuf sb= new SendBuf();
						sb.pSendbuf= new byte[arr.length];
						System.arraycopy(arr, 0, sb.pSendbuf, 0, arr.length);
						mThread.addSend(sb);
						if(mHandler!=null&&mThread!=null&&mThread.isRunning()){
							Message msg=new Message();
							msg.what=1537;
							msg.obj="\u7f51\u7edc\u901a\u8baf\u6b63\u5e38";
							mHandler.sendMessage(msg);
						}else if(mHandler!=null&&(mThread==null||!mThread.isRunning())){
							Message msg=new Message();
							msg.what=1537;
							msg.obj="server\u6ca1\u6709\u8fd0\u884c";
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(mHandler!=null){
							Message msg=new Message();
							msg.what=1537;
							msg.obj="\u7f51\u7edc\u901a\u8baf\u5f02\u5e38";
							mHandler.sendMessage(msg);
						}
					}
				}else if(mHandler!=null){
					Message msg=new Message();
					msg.what=1537;
					msg.obj="\u7f51\u7edc\u72b6\u6001\u5f02\u5e38";
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	/**
	 * Toggles a device: if the last device with this exact mac is on it sends "mac#2#0#",
	 * otherwise "mac#2#1#". Returns false when throttled, when the mac is empty or when no device
	 * matches, each with a status message.
	 */
	public boolean switchDeviceStatus(final String strMac){
		// commands closer than 2s to the previous one are rejected
		if(last_cmd==0){
			last_cmd=System.currentTimeMillis();
		}else{
			long now=System.currentTimeMillis();
			if(now-last_cmd<2000){
				if(mHandler!=null)
					mHandler.sendEmptyMessage(1540);
				return false;
			}
			last_cmd=now;
		}
		isClockCmd=false;
		isTemperatureCmd=false;
		if(strMac!=null&&strMac.length()>0){
			boolean bFound=false;
			boolean bOn=false;
			for(int i=0; i<devices.size(); i++){
				if(devices.get(i).getMac().equals(strMac)){
					bFound=true;
					bOn=devices.get(i).isOn();
				}
			}
			if(bFound){
				final boolean bState=bOn;
				new Thread(){
					public void run(){
						try {
							if(mThread==null||!mThread.isRunning)
								Thread.sleep(200);
						} catch (Exception e1) {
						}
						if(mSocket!=null&&mSocket.isConnected()&&mThread!=null){
							(strMac+"#1#").getBytes();
							try {
								byte[] arr=(bState?strMac+"#2#0#":strMac+"#2#1#").getBytes();
								SendBuf sb= new SendBuf();
								sb.pSendbuf= new byte[arr.length];
								System.arraycopy(arr, 0, sb.pSendbuf, 0, arr.length);
								mThread.addSend(sb);
								if(mHandler!=null&&mThread!=null&&mThread.isRunning()){
									Message msg=new Message();
									msg.what=1537;
									msg.obj="\u7f51\u7edc\u901a\u8baf\u6b63\u5e38";
									mHandler.sendMessage(msg);
								}else if(mHandler!=null&&(mThread==null||!mThread.isRunning())){
									Message msg=new Message();
									msg.what=1537;
									msg.obj="server\u6ca1\u6709\u8fd0\u884c";
									mHandler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								if(mHandler!=null){
									Message msg=new Message();
									msg.what=1537;
									msg.obj="\u7f51\u7edc\u901a\u8baf\u5f02\u5e38";
									mHandler.sendMessage(msg);
								}
							}
						}else if(mHandler!=null){
							Message msg=new Message();
							msg.what=1537;
							msg.obj="\u7f51\u7edc\u72b6\u6001\u5f02\u5e38";
							mHandler.sendMessage(msg);
						}
					}
				}.start();
				return true;
			}
			if(mHandler!=null){
				Message msg=new Message();
				msg.what=1537;
				msg.obj="\u6ca1\u6709\u8be5\u8bbe\u5907";
				mHandler.sendMessage(msg);
			}
		}else if(mHandler!=null){
			Message msg=new Message();
			msg.what=1537;
			msg.obj="mac\u4e3a\u7a7a";
			mHandler.sendMessage(msg);
		}
		return false;
	}
	/**
	 * The UI callback is replaced before sending "#999#mac"; the reader answers it from the
	 * "query_device" reply.
	 */
	public boolean queryDevice(final String strMac, IAuthorUiCallBack cb){
		mUiCb=cb;
		new Thread(){
			public void run(){	
				try {
					if(mThread==null||!mThread.isRunning)
						Thread.sleep(200);
				} catch (Exception e1) {
				}
				if(mSocket==null||!mSocket.isConnected()||mThread==null) return;
				String strCmd="#999#"+strMac;
				byte arr[]=strCmd.getBytes();
				try {
					SendBuf sb= new SendBuf();
					sb.pSendbuf= new byte[arr.length];
					System.arraycopy(arr, 0, sb.pSendbuf, 0, arr.length);
					mThread.addSend(sb);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}.start();
		return true;
	}
	/**
	 * Sends a command to the device, followed by a status query.
	 */
	public boolean sendCmd(final String strMac, final String strCmd){
		isClockCmd=false;
		isTemperatureCmd=false;
		if(strMac==null||strMac.length()==0
				||strCmd==null||strCmd.length()==0) return false;
		
		new Thread(){
			public void run(){
				
				try {
					if(mThread==null||!mThread.isRunning)
						Thread.sleep(200);
				} catch (Exception e1) {
				}
				if(mSocket==null||!mSocket.isConnected()||mThread==null) return;
				
				String cmd= strMac+strCmd;
				byte[] arr = cmd.getBytes();
				try {
					SendBuf sb= new SendBuf();
					sb.pSendbuf= new byte[arr.length];
					System.arraycopy(arr, 0, sb.pSendbuf, 0, arr.length);
					mThread.addSend(sb);
					sleep(400);
					String strCmd=strMac + "#1#";
					arr=strCmd.getBytes();
					sb= new SendBuf();
					sb.pSendbuf= new byte[arr.length];
					System.arraycopy(arr, 0, sb.pSendbuf, 0, arr.length);
					mThread.addSend(sb);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return true;
	}

	/**
	 * Sent as "mac#14#nickname"; the callback is answered by a reply containing "change_name":1
	 * and then cleared.
	 */
	public boolean changeServerDeviceName(final String strMac, final String strNickname
			,iModifyNickNameCallback mc){
		mChangeNamecb=mc;
		new Thread(){
			public void run(){		
				try {
					if(mThread==null||!mThread.isRunning)
						Thread.sleep(200);
				} catch (Exception e1) {
				}
				if(mSocket==null||!mSocket.isConnected()||mThread==null) return;
				
				String cmd= strMac+"#14#"+strNickname;
				byte[] arr = cmd.getBytes();
				try {
					SendBuf sb= new SendBuf();
					sb.pSendbuf= new byte[arr.length];
					System.arraycopy(arr, 0, sb.pSendbuf, 0, arr.length);
					mThread.addSend(sb);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}.start();
		return true;
	}
	/**
	 * Returns the live list, not a copy; callers see changes the reader makes.
	 */
	public ArrayList<DeviceInfo> getDevices(){
		return devices;
	}
	/**
	 * Splits concatenated replies at each {"account": marker. For `{"account":1}{"account":2}` the
	 * second marker is found at 13, so the pieces are the first 13 characters and the rest; text
	 * before the first marker becomes an item of its own. Texts of 22 characters or fewer skip
	 * this step.
	 */
	ArrayList<String> parseJsons(String s){
		ArrayList<String> list=new ArrayList<String>();
		if(s.length()>22){
			int pos=0;
			int start=-1;
			while(pos>=0){
				pos=s.indexOf("{\"account\":", pos);
				if(pos>=0){
					if(pos!=0){
						if(start==-1)
							start=0;
						list.add(s.substring(start, pos));
					}
					int next=pos+11;
					if(next>s.length())
						break;
					start=pos;
					// Searching resumes after the 11-character marker, so each marker is found
					// once.
					pos=next;
				}else if(start>=0){
					list.add(s.substring(start));
				}
			}
		}
		// With no account objects, at most two mac objects are taken, each from its marker through
		// its closing brace.
		if(list.size()==0){
			// The second mac object is cut at the first "}" after its marker, so both mac objects
			// must be flat, with no nested braces.
			if(s.contains("{\"mac\":\"")){
				int macStart=s.indexOf("{\"mac\":\"");
				int macEnd=s.indexOf("}", macStart+8);
				if(macStart>=0&&macEnd>=0&&macEnd>macStart){
					list.add(s.substring(macStart, macEnd+1));
					// A second mac object is only looked for when more than 13 characters follow
					// the first closing brace.
					if(macEnd<s.length()-13){
						int nextMac=s.indexOf("{\"mac\":\"", macEnd);
						if(nextMac>0)
							list.add(s.substring(nextMac, s.indexOf("}", nextMac+8)+1));
					}
				}
			}
		}else{
			// cut a trailing mac object off each account entry
			for(int i=0; i<list.size(); i++){
				String item=list.get(i);
				if(item!=null&&item.length()>0&&item.contains("{\"mac\":\"")){
					int macStart=item.indexOf("{\"mac\":\"");
					int macEnd=item.indexOf("}", macStart+8);
					if(macStart>=0&&macEnd>=0&&macEnd>macStart)
						list.set(i, item.substring(0, macStart));
				}
			}
		}
		return list;
	}
	/**
	 * Writes the byte 1 straight to os every 120 s, bypassing the send queue. An interrupt only
	 * ends the current sleep; the loop stops when the socket is closed or nulled, or when a write
	 * fails.
	 */
	class HeartBeatThread extends Thread{
		@Override
		public void run() {
			boolean loop=true;
			while(mSocket!=null&&!mSocket.isClosed()&&mSocket.isConnected()&&loop){
				
				try {
					sleep(120*1000);
				}catch (Exception e){

				}
				try {
					if(os!=null){
						byte[] heartBeat = {1};
						os.write(heartBeat);
						os.flush();
					}
				}
				catch (Exception e) {
					loop=false;
				}
			}
		}
	}
	/**
	 * Owns one connection: connects, logs in, starts the send and heartbeat threads, and then runs
	 * the read and dispatch loop until it is replaced, the socket drops for good or a reconnect
	 * fails.
	 */
	class ServerThread extends Thread {	
		String strIp = null;
		int port = 18080;
		boolean isRunning = false;
		HeartBeatThread mHeartThread=null;
		SendThread mSendThread=null;
		/**
		 * Makes the one-shot iAllDeviceMsgCallback fire at most once per connection.
		 */
		boolean has_sync_msg=false;
		public void setTempAccount(String acc){
			strTempAccount=acc;
		}
		/**
		 * Clears isLogout so the SendThread this thread starts keeps running; the daemon flag lets
		 * the process exit while it reads.
		 */
		public ServerThread(String ip, int p) {
			isLogout=false;
			strIp=ip;
			port=p;
			this.setDaemon(true);
		}
		
		/**
		 * Used by Logout before it joins this thread; both helper threads are nulled, so a later
		 * call does nothing.
		 */
		public void closeHeartBeat(){
			if(mHeartThread!=null){
				try {
					mHeartThread.interrupt();
					mHeartThread.join();
				} catch (Exception e) {
				}
				mHeartThread=null;
			}
			if(mSendThread!=null){
				mSendThread.interrupt();
				try {
					mSendThread.join();
				} catch (Exception e) {
				}
				mSendThread=null;
			}
			
		}
		/**
		 * Buffers given before the send thread exists, that is before the login line is written,
		 * are dropped. A buffer equal byte for byte to the newest queued one is skipped; once the
		 * queue is empty any buffer is added.
		 */
		public void addSend(SendBuf buf){
			if(mSendThread!=null) {
				// skip a buffer identical to the last queued one
				SendBuf b=mSendThread.getLastBuf();
				boolean bSame=true;
				if(b==null||b.pSendbuf==null){
					bSame=false;
				}
				else if(buf.pSendbuf!=null){
					if(buf.pSendbuf.length!=b.pSendbuf.length)
						bSame=false;
					for(int i=0;i<buf.pSendbuf.length&&bSame==true;i++)
						if(buf.pSendbuf[i]!=b.pSendbuf[i])
							bSame=false;
				}
				if(!bSame)
					mSendThread.addBuf(buf);
			}
		}

        /**
         * Without a stored account containing "@" and without a temporary account the thread
         * clears mThread and ends, so setServer can be called again.
         */
        public void run() {
            String strAccount = ClientPreference.getInstance(null).getCurrentAccount();
            if (strAccount == null || strAccount.trim().length() == 0 || !strAccount.contains("@")) {
                if (strTempAccount == null || strTempAccount.trim().length() == 0) {
                    isRunning = false;
                    mThread = null;
                    return;
                }
            }
            while (!isRunning) {
                try {
                    // When a socket and both streams already exist the thread returns without
                    // logging in, leaving the existing connection alone.
                    if (mSocket == null || os == null || is == null) {
                        mSocket = new Socket(strIp, port);
                        if (mSocket != null && mSocket.isConnected()) {
                            os = mSocket.getOutputStream();
                            is = mSocket.getInputStream();
                            isRunning = true;
                        }
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    isRunning = false;
                    // Posted for each failed attempt, so a server that stays unreachable produces
                    // one event every 3 s.
                    MessageEvent msg = new MessageEvent("sever disconnect");
                    EventBus.getDefault().post(msg);
                }
                if (mSocket == null || !mSocket.isConnected()) {
                    isRunning = false;
                }
                try {
                    // a failed connect is retried after 3 s; a connected socket logs in at once
                    if (!isRunning)
                        Thread.sleep(3000);
                } catch (Exception e) {
                }
            }
            if (mHardware_loginCb != null)
                mHardware_loginCb.onHardwareLogin();
            // Falls back to the device token when no account is stored; a temporary account
            // overrides both.
            if (strAccount == null || strAccount.length() == 0)
                strAccount = ClientPreference.getInstance(null).getDeviceToken();
            if (strTempAccount != null && strTempAccount.trim().length() > 0)
                strAccount = strTempAccount;
            // login line: the account twice, then the known device macs
            String strJson = "";
            strJson = strAccount + "\t" + strAccount + "\t" + "\t";
            for (int index = 0; index < devices.size(); index++) {
                if (index > 0)
                    strJson += ";";
                strJson += devices.get(index).getMac() + "#1#";
            }
            byte[] buf = strJson.getBytes();
            try {
                os.write(buf);
                os.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Started once per ServerThread; it waits 1.2 s before its first write, so it does not
            // overtake the login line written above.
            if (mSendThread == null) {
                mSendThread = new SendThread();
                mSendThread.start();
            }
            MessageEvent connectEvent = new MessageEvent("sever has connect");
            EventBus.getDefault().post(connectEvent);
            isRunning = true;
            mHeartThread = new HeartBeatThread();
            mHeartThread.start();
            int length = 0;
            // Chunks are read 20 KiB at a time and decoded as UTF-8.
            byte[] bLengthBuf = new byte[20 * 1024];
            // Counts consecutive empty reads and reconnect attempts; the loop gives up after more
            // than five.
            int testHeart = 0;
            int isAuthFlip = 0;
            boolean isFirst = true;
            // A thread that logout or offLine has let go of stops, so it never reads or reconnects the
            // socket a later setServer opens (mSocket and mThread are static).
            while (mThread == this && mSocket != null && (mSocket.isConnected() || (!mSocket.isConnected() && mSocket != null && testHeart < 5))) {
                try {
                    // A read error is treated as an empty read; -1 at end of stream also lands in
                    // the reconnect branch below.
                    length = is.read(bLengthBuf);
                } catch (IOException e2) {
                    e2.printStackTrace();
                    length = 0;
                }
                if (length > 0) {
                    try {
                        testHeart = 0;
                        String gTempstr = new String(bLengthBuf, 0, length, "UTF-8");
                        // Keeps reading until the text ends with "}", so a reply split over
                        // several reads is put back together; an empty read stops the joining
                        // early.
                        if (!gTempstr.endsWith("}")) {
                            int iret = is.read(bLengthBuf);
                            if (iret > 0) {
                                String gt = new String(bLengthBuf, 0, iret, "UTF-8");
                                if (gt.length() > 0) {
                                    gTempstr += gt;
                                    while (!gTempstr.endsWith("}")) {
                                        iret = is.read(bLengthBuf);
                                        if (iret <= 0)
                                            break;
                                        gt = new String(bLengthBuf, 0, iret, "UTF-8");
                                        gTempstr += gt;
                                    }
                                }
                            }
                        }
                        // Each piece is checked in order: command failure, power meter, weekly
                        // report, account and user replies, module sync, query/clock/name replies,
                        // command results, notifications, then history and online state; a piece
                        // stops at the first branch that ends with continue.
                        ArrayList<String> jsons = parseJsons(gTempstr);
                        if (jsons != null && jsons.size() >= 0) {
                            for (int jsonIndex = 0; jsonIndex < jsons.size(); jsonIndex++) {
                                boolean hasprocess = true;
                                String tempJson = jsons.get(jsonIndex);
                                Gson gson = new Gson();

                                // W220 heartbeats are logged with a timestamp built from Calendar,
                                // where MONTH is zero-based and so is increased by one.
                                if (tempJson.contains("w220_heartbeat")) {
                                    Calendar c = Calendar.getInstance();
                                    Log.d("w220", c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND) + ":::" + tempJson);
                                }
                                Log.d("ddd", tempJson);

                                if (tempJson.contains("operator")) {
                                    AppCmdFailure failure = null;
                                    try {
                                        failure = gson.fromJson(tempJson, AppCmdFailure.class);
                                        if (failure != null) {
                                            if (failure.getOperator() == 0) {
                                                if (mCmdFailureCb != null)
                                                    mCmdFailureCb.onCmdFailure();
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                    continue;
                                } else if (tempJson.contains("power_meter")) {
                                    // Power meter replies go to EventBus unchanged as sticky posts
                                    // and are not parsed here.
                                    EventBus.getDefault().postSticky(tempJson);
                                    continue;
                                } else if (tempJson.contains("\"weekly_power_report\":")) {
                                    try {
                                        WeeklyReportResult result = gson.fromJson(tempJson, WeeklyReportResult.class);
                                        if (result != null) {
                                            // Two sticky posts: "weekly_power_report:MAC:value"
                                            // for simple listeners, then the raw JSON.
                                            EventBus.getDefault().postSticky("weekly_power_report:" + result.getMac() + ":" + result.weekly_power_report);
                                        }
                                    } catch (Exception ee) {
                                    }
                                    EventBus.getDefault().postSticky(tempJson);
                                    continue;
                                }
                                ServerResult result = null;
                                try {
                                    // Every remaining piece is tried as a ServerResult; fields
                                    // absent from the JSON stay null, so a null mac marks an
                                    // account reply.
                                    result = gson.fromJson(tempJson, ServerResult.class);
                                } catch (Exception ee) {
                                }
                                if (result != null) {
                                    if (result.getMac() == null) {
                                        // This branch does not continue, so the reply also runs
                                        // through the checks below.
                                        if (tempJson.contains("\"update_user_info\":")) {
                                            if (mUpdateUserInfoCb != null) {
                                                mUpdateUserInfoCb.updateSuccess();
                                            }
                                            mUpdateUserInfoCb = null;
                                        } else if (tempJson.contains("\"register\":1")) {
                                            if (mRegAccountCb != null) mRegAccountCb.onSuccess();
                                            continue;
                                        } else if (tempJson.contains("\"register\":0")) {
                                            if (mRegAccountCb != null) mRegAccountCb.onFailure(0);
                                            continue;
                                        } else if (tempJson.contains("\"reg_result\":1")) {
                                            if (mRegAccountCb != null) mRegAccountCb.onSuccess();
                                            continue;
                                        } else if (tempJson.contains("\"reg_result\":0")) {
                                            if (mRegAccountCb != null) mRegAccountCb.onFailure(0);
                                            continue;
                                        } else if (tempJson.contains("\"reg_result\":-1")) {
                                            if (mRegAccountCb != null) mRegAccountCb.onFailure(-1);
                                            continue;
                                        } else if (tempJson.contains("\"changepwd\":1")) {
                                            if (mRegAccountCb != null) mRegAccountCb.onSuccess();
                                            continue;
                                        } else if (tempJson.contains("\"changepwd\":0")) {
                                            if (mRegAccountCb != null) mRegAccountCb.onFailure(0);
                                            continue;
                                        } else if (tempJson.contains("\"change_result\":1")) {
                                            if (mRegAccountCb != null) mRegAccountCb.onSuccess();
                                            continue;
                                        } else if (tempJson.contains("\"change_result\":0")) {
                                            if (mRegAccountCb != null) mRegAccountCb.onFailure(0);
                                            continue;
                                        } else if (tempJson.contains("\"change_result\":-1")) {
                                            if (mRegAccountCb != null)
                                                mRegAccountCb.onFailure(-1);
                                            continue;
                                        }
                                    } else {
                                        // Users are joined with ";" after each, so ["a@x","b@y"]
                                        // posts "device_user:a@x;b@y;".
                                        if (result.getDevice_user() != null && result.getDevice_user().length > 0) {
                                            String strAuthors = "";
                                            for (int i = 0; i < result.getDevice_user().length; i++) {
                                                strAuthors += result.getDevice_user()[i] + ";";
                                            }
                                            EventBus.getDefault().postSticky("device_user:" + strAuthors);
                                        } else if (result.getAdd_user() != null && result.getAdd_user().length() > 0) {
                                            EventBus.getDefault().postSticky("add_user:" + result.getAdd_user());
                                        } else if (result.getDelete_user() != null && result.getDelete_user().length() > 0) {
                                            EventBus.getDefault().postSticky("delete_user:" + result.getDelete_user());
                                        }
                                    }
                                    if (mSyncMsgCb != null && result != null && result.getMac() != null) {
                                        if (!has_sync_msg) {
                                            has_sync_msg = true;
                                            final String tempMac = result.getMac();
                                            Thread s = new Thread() {
                                                public void run() {
                                                    mSyncMsgCb.onSyncMsg(tempMac);
                                                    mSyncMsgCb = null;
                                                }
                                            };
                                            s.start();
                                        }
                                    }
                                    // The device type is replaced only when the server sends a
                                    // non-zero type that differs from the stored one.
                                    DeviceInfo info = HomeServerSocket.getInstance().getDeviceInfo(result.getMac());
                                    if (info != null)
                                        if (result.getType() != 0 && info.getType() != result.getType()) {
                                            for (int i = 0; i < devices.size(); i++) {
                                                if (devices.get(i).getMac().equals(result.getMac())) {
                                                    devices.get(i).setType(result.getType());
                                                    if (mDeviceCb != null)
                                                        mDeviceCb.onUpdate();
                                                    break;
                                                }
                                            }
                                        }
                                }
                                SyncModule module = null;
                                try {
                                    module = gson.fromJson(tempJson, SyncModule.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Sync replies need syncmodule >= 0 and a query array; a mac not
                                // in the device list leaves current at -1, so the entries are
                                // skipped but the module callback below still fires.
                                if (module != null && module.getSyncmodule() >= 0 && module.getQueries() != null) {
                                    try {
                                        int current = -1;
                                        QueryResult[] querys = module.getQueries();
                                        for (int i = 0; i < devices.size() && current == -1; i++) {
                                            if (devices.get(i).getMac().equals(module.getMac())) {
                                                current = i;
                                            }
                                        }
                                        // Each query entry carries one kind of setting; the first
                                        // non-null field in this order decides how it is stored.
                                        for (int i = 0; i < module.getQueries().length && current >= 0; i++) {
                                            if (querys[i].getTemperature() != null) {
                                                if (mMonitor != null) {
                                                    mMonitor.updateTempMonitorStatus(module.getMac(), 1);
                                                }
                                                devices.get(current).setTemperatureWarningParam(querys[i].getTemperature().getIs_on() == 1, querys[i].getTemperature().getHigh(), querys[i].getTemperature().getLow());
                                                if (mDeviceCb != null)
                                                    mDeviceCb.onUpdate();
                                            } else if (querys[i].getTemperature_config() != null) {
                                                devices.get(current).setTemperatureCfgParam(querys[i].getTemperature_config().getMode() == 0, querys[i].getTemperature_config().getIs_on() == 1, querys[i].getTemperature_config().getHigh(), querys[i].getTemperature_config().getLow());
                                                if (mDeviceCb != null)
                                                    mDeviceCb.onUpdate();
                                            } else if (querys[i].getClock() != null) {
                                                if (mMonitor != null) {
                                                    mMonitor.updateTempMonitorStatus(module.getMac(), 2);
                                                }
                                                devices.get(current).setClockParam(querys[i].getClock().getIs_on() == 1, querys[i].getClock().getType(), querys[i].getClock().getStart_hour(), querys[i].getClock().getStart_minute(), querys[i].getClock().getEnd_hour(), querys[i].getClock().getEnd_minute());
                                                if (mDeviceCb != null)
                                                    mDeviceCb.onUpdate();
                                            } else if (querys[i].getPublish() != null) {
                                                devices.get(current).setMonitoring(querys[i].getPublish().getIs_on() == 1);
                                                if (mDeviceCb != null)
                                                    mDeviceCb.onUpdate();
                                            } else if (querys[i].getLight() != null) {
                                                devices.get(current).setLightWarning(querys[i].getLight().getIs_on() == 1);
                                                if (mDeviceCb != null)
                                                    mDeviceCb.onUpdate();
                                            } else if (querys[i].getBeep() != null) {
                                                devices.get(current).setBeepWarning(querys[i].getBeep().getIs_on() == 1, querys[i].getBeep().getDuration());
                                                if (mDeviceCb != null)
                                                    mDeviceCb.onUpdate();
                                            } else if (querys[i].getPublish_timer() != null) {
                                                devices.get(current).setMonitorparam(querys[i].getPublish_timer().getIs_on() == 1, querys[i].getPublish_timer().getType(), querys[i].getPublish_timer().getStart_hour(), querys[i].getPublish_timer().getStart_minute(), querys[i].getPublish_timer().getEnd_hour(), querys[i].getPublish_timer().getEnd_minute());
                                                if (mDeviceCb != null)
                                                    mDeviceCb.onUpdate();
                                            } else if (querys[i].getDelay() != null) {
                                                devices.get(current).setDelay(querys[i].getDelay().is_use, querys[i].getDelay().status, querys[i].getDelay().on_delay, querys[i].getDelay().off_delay);
                                                if (mDeviceCb != null)
                                                    mDeviceCb.onUpdate();
                                            } else if (querys[i].getManual_notify() != null) {
                                                devices.get(current).setMonitoring(querys[i].getManual_notify().getIs_on() == 1);
                                                if (mDeviceCb != null)
                                                    mDeviceCb.onUpdate();
                                            } else if (querys[i].getSmsAlarm() != null) {
                                                devices.get(current).setSmsAlarm(querys[i].getSmsAlarm());
                                                if (mDeviceCb != null)
                                                    mDeviceCb.onUpdate();
                                            }else if (querys[i].getHostParam() != null) {
                                                devices.get(current).getTemperatureCfg().W240setDisplayTime(querys[i].getHostParam().display_time == 1);
                                                devices.get(current).getTemperatureCfg().W240setAlarmSoundDuration(querys[i].getHostParam().alarm_sound_duration);
                                                devices.get(current).getTemperatureCfg().W240setDoorRingDuration(querys[i].getHostParam().door_ring_duration);
                                                // Builds "sound;mail;power;display;" followed by
                                                // five email slots; with flags 1, 0, 1, 1 and emails
                                                // "a@x;b@y" the result is "1;0;1;1;a@x;b@y;;;;". A
                                                // null email list gives five empty slots.
                                                StringBuilder sms = new StringBuilder();
                                                if (querys[i].getHostParam().sound_on == 1) {
                                                    sms.append("1;");
                                                } else {
                                                    sms.append("0;");
                                                }
                                                if (querys[i].getHostParam().send_mail_on == 1) {
                                                    sms.append("1;");
                                                } else {
                                                    sms.append("0;");
                                                }
                                                if (querys[i].getHostParam().power_change_send_msg == 1) {
                                                    sms.append("1;");
                                                } else {
                                                    sms.append("0;");
                                                }
                                                if(querys[i].getHostParam().display_time == 1){
                                                    sms.append("1;");
                                                }else{
                                                    sms.append("0;");
                                                }
                                                // up to five mail addresses, always five slots
                                                if(querys[i].getHostParam().emails != null){
                                                    String strEmails[] = querys[i].getHostParam().emails.split(";");
                                                    if(strEmails != null && strEmails.length > 0) {
                                                        for (int m = 0; m < 5; m++) {
                                                            if (m >= strEmails.length) {
                                                                sms.append(";");
                                                            } else {
                                                                sms.append(strEmails[m]);
                                                                sms.append(";");
                                                            }
                                                        }
                                                    }else{
                                                        sms.append(";;;;;");
                                                    }
                                                }else{
                                                    sms.append(";;;;;");
                                                }
                                                devices.get(current).setSmsAlarm(sms.toString());
                                                if (mDeviceCb != null)
                                                    mDeviceCb.onUpdate();
                                            }else if(querys[i].getEmails() != null){
                                                devices.get(current).setEmail(querys[i].getEmails());
                                            }
                                        }
                                        if (mModuleCb != null) {
                                            if (module.getQueries() != null && module.getQueries().length > 0 && module.getQueries()[0].getHost_sensors() != null) {
                                                mModuleCb.SyncW240Sensors(module.getMac(), module.getQueries()[0].getHost_sensors());
                                            }
                                            mModuleCb.SyncModule(module.getMac(), module.getSyncmodule());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Cleared so a sync reply does not also go through the
                                    // command-result block below.
                                    result = null;
                                }
                                // The same JSON is parsed both as a query reply for the UI and as
                                // an online notice; when setOnLine returns true and a time zone is
                                // saved for the device, the zone is sent again on a new thread.
                                if (tempJson.contains("query_device")) {
                                    try {
                                        QueryDevice device = gson.fromJson(tempJson, QueryDevice.class);
                                        if (device != null) {
                                            if (mUiCb != null) {
                                                mUiCb.onGetNickname(device.getQuery_device(), device.getDevice_name());
                                                mUiCb.onQuery(device.getQuery_device(), device.getOnline());
                                            }
                                        }
                                    } catch (Exception e1) {
                                    }
                                    try {
                                        DeviceOfflineNotify notify = gson.fromJson(tempJson, DeviceOfflineNotify.class);
                                        if (notify != null) {
                                            for (int i = 0; i < devices.size(); i++) {
                                                if (devices.get(i).getMac().equals(notify.getMac())) {
                                                    if (devices.get(i).setOnLine(notify.getOnline() == 1)) {
                                                        String strTz = ClientPreference.getInstance(null).getTimezone(notify.getMac());
                                                        if (strTz != null && strTz.length() > 0) {
                                                            final String dev_mac = notify.getMac();
                                                            final String tz = strTz;
                                                            new Thread() {
                                                                public void run() {
                                                                    getInstance().syncTimeZone(dev_mac, tz, null);
                                                                }
                                                            }.start();
                                                        }
                                                        for (int k = 0; k < mCallbacks.size(); k++) {
                                                            mCallbacks.get(k).updateDeviceOnline(notify.getMac(), notify.getOnline() == 1);
                                                        }
                                                    }
                                                }
                                            }
                                            if (mDeviceCb != null)
                                                mDeviceCb.onUpdate();
                                        }
                                    } catch (Exception e) {
                                    }
                                    result = null;
                                } else if (tempJson.contains("\"alarms\":") && tempJson.contains("\"clocks\":")) {
                                    ClockAndAlarmQuery query = null;
                                    try {
                                        query = gson.fromJson(tempJson, ClockAndAlarmQuery.class);
                                    } catch (Exception e) {
                                    }
                                    if (query != null) {
                                        if (mQueryClocksCallback != null) {
                                            mQueryClocksCallback.QuerySuccess(query.getMac(), query.getClocks(), query.getAlarms());
                                            mQueryClocksCallback = null;
                                        }
                                    }
                                } else if (tempJson.contains("\"change_name\":1")) {
                                    ChangeNickName name = gson.fromJson(tempJson, ChangeNickName.class);
                                    if (name != null) {
                                        if (mChangeNamecb != null) {
                                            mChangeNamecb.onChangeSuccess(name.getMac());
                                            mChangeNamecb = null;
                                        }
                                    }
                                }
                                // Results with commands, queries or host commands update the
                                // matching device and then skip the notification parsing below.
                                if (result != null) {
                                    if (result.getCommand() != null || result.getQuery() != null || result.getHostCmd() != null) {
                                        if (result.getMac() != null) {
                                            // The first result for a mac registered through
                                            // regDevice reports that registration once.
                                            if (mRegs.size() > 0) {
                                                if (mRegs.containsKey(result.getMac())) {
                                                    AddDeviceParameters param = mRegs.get(result.getMac());
                                                    mRegs.remove(result.getMac());
                                                    if (mRegCb != null) {
                                                        if (param != null) {
                                                            mRegCb.regDevice(result.getMac(), param.type);
                                                        }
                                                    }
                                                }
                                            }
                                            for (int i = 0; i < devices.size(); i++) {
                                                // The stored mac is upper-cased here before
                                                // comparing, while the result mac is used as
                                                // received.
                                                if (devices.get(i).getMac() != null && devices.get(i).getMac().toUpperCase().equals(result.getMac())) {
                                                    devices.get(i).isRegister();
                                                    if (result.getQuery() != null) {
                                                        QueryResult[] querys = result.getQuery();
                                                        if (querys != null && querys.length > 0) {
                                                            if (querys[0].getHost() != null) {
                                                                // Host status sets temperature and on state; online
                                                                // is set only when the raw text has an "online" key.
                                                                // Type-6 devices also get a W220HeartBeat with zero
                                                                // power and voltage and a sticky
                                                                // "w220_heartbeat:MAC" post.
                                                                devices.get(i).setTemperature("" + querys[0].getHost().temperature);
                                                                devices.get(i).setOn(querys[0].getHost().is_on == 1);
                                                                if (tempJson.contains("\"online\":")) {
                                                                    Log.d("xxl", "json=" + tempJson);
                                                                    devices.get(i).setOnLine(querys[0].getHost().online == 1);
                                                                }
                                                                if (devices.get(i).getType() == 6) {
                                                                    W220HeartBeat heart = new W220HeartBeat();
                                                                    heart.temperature = (float) querys[0].getHost().temperature;
                                                                    heart.quantity = querys[0].getHost().getW220_quantity();
                                                                    heart.power = 0;
                                                                    heart.ison = querys[0].getHost().is_on;
                                                                    heart.voltage = 0;
                                                                    heart.power_alarm = 0;
                                                                    devices.get(i).setW220HeartBeat(heart);
                                                                    EventBus.getDefault().postSticky("w220_heartbeat:" + result.getMac());
                                                                }
                                                            }
                                                            if (querys[0].getDelay() != null) {
                                                                devices.get(i).setDelay(querys[0].getDelay().is_use, querys[0].getDelay().status, querys[0].getDelay().on_delay, querys[0].getDelay().off_delay);
                                                            }
                                                            if (querys[0].getTemperature_config() != null) {
                                                                // For type-3 results the stored config gets the mode
                                                                // value as its third argument and a fixed false as
                                                                // its first.
                                                                if (result.getType() == 3) {
                                                                    devices.get(i).setTemperatureCfgParam(false, querys[0].getTemperature_config().getIs_on() == 1, querys[0].getTemperature_config().getMode(), querys[0].getTemperature_config().getLow());
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (result != null) {
                                                        if (result.getCommand() != null) {
                                                            if (result.getCommand().length > 0) {
                                                                for (int index = 0; index < result.getCommand().length; index++) {
                                                                    // Command id 1 is a switch result: on success the on
                                                                    // state is set from param, listeners are updated
                                                                    // through the handler and messages since the last
                                                                    // stored time are fetched. hasprocess turns false
                                                                    // whatever the result, so the general updateDevices
                                                                    // post below is skipped.
                                                                    if (result.getCommand()[index].getId() == 1) {
                                                                        int iRet = result.getCommand()[index].getResult();
                                                                        if (iRet == 1) {
                                                                            if (result.getCommand()[index].getParam() == 1) {
                                                                                HomeServerSocket.getInstance().getDevices().get(i).setOn(true);
                                                                            } else {
                                                                                HomeServerSocket.getInstance().getDevices().get(i).setOn(false);
                                                                            }
                                                                            if (mDeviceCb != null)
                                                                                mDeviceCb.onUpdate();
                                                                            if (mHandler != null) {
                                                                                final ServerResult res = result;
                                                                                mHandler.post(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        if (devices != null && devices.size() > 0) {
                                                                                            for (int k = 0; k < mCallbacks.size(); k++) {
                                                                                                mCallbacks.get(k).updateDevices(res);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                });
                                                                                String strMac = result.getMac();
                                                                                if (ClientPreference.getInstance(null) != null) {
                                                                                    long lastTime = ClientPreference.getInstance(null).getLastMsgTime(strMac);
                                                                                    HomeServerSocket.getInstance().getAllMsg(strMac, lastTime);
                                                                                }
                                                                            }
                                                                        }
                                                                        hasprocess = false;
                                                                    } else if (result.getCommand()[index].getId() == 2) {
                                                                        if (mMonitor != null) {
                                                                            mMonitor.updateTempMonitorStatus(result.getMac(), 1);
                                                                        }
                                                                        devices.get(i).setTemperatureWarningParam(result.getCommand()[index].getParam() == 1, result.getCommand()[index].getParam1(), result.getCommand()[index].getParam2());
                                                                    } else if (result.getCommand()[index].getId() == 5) {
                                                                        // Config result: param1 is the mode, param2 the high
                                                                        // and param3 the low value; a failed read leaves low
                                                                        // as already read and resets mode and high to 0.
                                                                        int mode = 0, high = 0;
                                                                        int low = 0;
                                                                        try {
                                                                            mode = result.getCommand()[index].getParam1();
                                                                            high = result.getCommand()[index].getParam2();
                                                                            low = result.getCommand()[index].getParam3();
                                                                        } catch (Exception e) {
                                                                            mode = 0;
                                                                            high = 0;
                                                                        }
                                                                        devices.get(i).setTemperatureCfgParam(mode == 0, result.getCommand()[index].getParam() == 1, high, low);
                                                                    } else if (result.getCommand()[index].getId() == 3) {
                                                                        if (mMonitor != null) {
                                                                            mMonitor.updateTempMonitorStatus(result.getMac(), 2);
                                                                        }
                                                                        devices.get(i).setClockParam(result.getCommand()[index].getParam() == 1, result.getCommand()[index].getParam1(), result.getCommand()[index].getParam2(), result.getCommand()[index].getParam3(), result.getCommand()[index].getParam4(), result.getCommand()[index].getParam5());
                                                                    } else if (result.getCommand()[index].getId() == 11) {
                                                                        if (mMonitor != null) {
                                                                            mMonitor.updateTempMonitorStatus(result.getMac(), 2);
                                                                        }
                                                                        devices.get(i).setMonitoring(result.getCommand()[index].getParam() == 1);
                                                                    } else if (result.getCommand()[index].getId() == 13) {
                                                                        // Monitor timer result: params 1 to 5 are passed on
                                                                        // in order, with 0 for times whose read failed.
                                                                        int h1 = 0, m1 = 0, h2 = 0, m2 = 0;
                                                                        int wday = 0;
                                                                        try {
                                                                            h1 = result.getCommand()[index].getParam1();
                                                                            h2 = result.getCommand()[index].getParam2();
                                                                            m1 = result.getCommand()[index].getParam3();
                                                                            m2 = result.getCommand()[index].getParam4();
                                                                            wday = result.getCommand()[index].getParam5();
                                                                        } catch (Exception e) {
                                                                            h1 = 0;
                                                                            h2 = 0;
                                                                            m1 = 0;
                                                                            m2 = 0;
                                                                        }
                                                                        devices.get(i).setMonitorparam(result.getCommand()[index].getParam() == 1, h1, h2, m1, m2, wday);
                                                                    } else if (result.getCommand()[index].getId() == 32) {
                                                                        if (devices.get(i).getType() == 3) {
                                                                            devices.get(i).getTemperatureCfg().W240setAlarmMode(result.getCommand()[index].getParam());
                                                                            if (mHandler != null) {
                                                                                final ServerResult res = result;
                                                                                mHandler.post(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        if (devices != null && devices.size() > 0) {
                                                                                            for (int k = 0; k < mCallbacks.size(); k++) {
                                                                                                mCallbacks.get(k).updateDevices(res);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                });
                                                                            }
                                                                        }
                                                                    } else if (result.getCommand()[index].getId() == 255 || result.getCommand()[index].getId() == 254) {
                                                                        if (devices.get(i).getType() == 3) {
                                                                            devices.get(i).getTemperatureCfg().W240setAlarmMode(result.getCommand()[index].getParam());
                                                                            if (mHandler != null) {
                                                                                final ServerResult res = result;
                                                                                mHandler.post(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        if (devices != null && devices.size() > 0) {
                                                                                            for (int k = 0; k < mCallbacks.size(); k++) {
                                                                                                mCallbacks.get(k).updateDevices(res);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                });
                                                                            }
                                                                        }
                                                                    } else if (result.getCommand()[index].getId() == 253) {
                                                                        if (mModifySensorcb != null) {
                                                                            mModifySensorcb.modifySuccess(result.getMac());
                                                                        }
                                                                    } else if (result.getCommand()[index].getId() == 250 || result.getCommand()[index].getId() == 249) {
                                                                        if (mEditEmailCb != null) {
                                                                            mEditEmailCb.onEditEmailSuccess(result.getMac());
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        } else if (result.getHostCmd() != null) {
                                                            // Host command ids: 3 pairing failure, 4/6/9 sensor
                                                            // deletion, 10 delay state, 7 UI refresh, 8 end of
                                                            // pairing, 12 sensor modification; ids 5 and any
                                                            // others change nothing.
                                                            for (int index = 0; index < result.getHostCmd().length; index++) {
                                                                switch (result.getHostCmd()[index].id) {
                                                                    case 5:
                                                                        if (mPairSensors != null) {
                                                                            IPairSensorCallBack temp = mPairSensors;
                                                                        }
                                                                        break;
                                                                    case 3:
                                                                        if (mPairSensors != null) {
                                                                            result.getHostCmd()[index].getParam();
                                                                            // Only a failed result is reported here; success
                                                                            // comes from the sensor notification.
                                                                            if (result.getHostCmd()[index].result != 1) {
                                                                                if (mPairSensorParam != null) {
                                                                                    mPairSensors.PairSensorFailure(mPairSensorParam.type, mPairSensorParam.id, mPairSensorParam.name);
                                                                                }
                                                                                mPairSensorParam = null;
                                                                            }
                                                                        }
                                                                        break;
                                                                    case 10:
                                                                        // A delay result updates the device and sends
                                                                        // message 23 with the remaining seconds and the mac.
                                                                        if (result.getHostCmd()[index].result == 1) {
                                                                            int status = result.getHostCmd()[index].getParam();
                                                                            int timer = result.getHostCmd()[index].getParam1();
                                                                            int seconds = result.getHostCmd()[index].getParam2();
                                                                            devices.get(i).setDelayStatus(status, timer, seconds);
                                                                            if (mHandler != null) {
                                                                                Message msg = new Message();
                                                                                msg.what = 23;
                                                                                DelayMessageObject delayMessageObject = new DelayMessageObject();
                                                                                delayMessageObject.seconds = seconds;
                                                                                delayMessageObject.strSn = result.getMac();
                                                                                msg.obj = delayMessageObject;
                                                                                mHandler.sendMessage(msg);
                                                                            }
                                                                        }
                                                                        break;
                                                                    case 4:
                                                                        if (mPairSensors != null) {
                                                                            int iRet = result.getHostCmd()[index].getParam();
                                                                            int iType = 2;
                                                                            // Deleted-sensor params 1..5 are reported as type 1
                                                                            // and anything else as type 2; param 3 gives type 1,
                                                                            // param 7 type 2.
                                                                            if (iRet >= 1 && iRet <= 5) {
                                                                                iType = 1;
                                                                            }
                                                                            if (result.getHostCmd()[index].result == 1) {
                                                                                mPairSensors.DeleteSensorsSuccess(iType, result.getHostCmd()[index].param);
                                                                            } else {
                                                                                mPairSensors.DeleteSensorFailure(iType, result.getHostCmd()[index].param);
                                                                            }
                                                                            mPairSensorParam = null;
                                                                        } else {
                                                                            // Without a pairing listener the sensor change goes
                                                                            // to mSensorChangedCb, or triggers
                                                                            // HomeUtils.autoLogin when that is null too.
                                                                            if (mSensorChangedCb != null) {
                                                                                mSensorChangedCb.onSensorChanged(result.getMac());
                                                                            } else {
                                                                                HomeUtils.autoLogin(mActivity, true, mHandler);
                                                                            }
                                                                        }
                                                                        break;
                                                                    case 6:
                                                                        if (mPairSensors != null) {
                                                                            if (result.getHostCmd()[index].result == 1) {
                                                                                // Host command 6 reports deletions as type 8.
                                                                                mPairSensors.DeleteSensorsSuccess(8, result.getHostCmd()[index].param);
                                                                            } else {
                                                                                mPairSensors.DeleteSensorFailure(8, result.getHostCmd()[index].param);
                                                                            }
                                                                        } else {
                                                                            if (mSensorChangedCb != null) {
                                                                                mSensorChangedCb.onSensorChanged(result.getMac());
                                                                            } else {
                                                                                HomeUtils.autoLogin(mActivity, true, mHandler);
                                                                            }
                                                                        }
                                                                        break;
                                                                    case 7:
                                                                        // Skipped when command id 1 has already posted the
                                                                        // same refresh.
                                                                        if (mHandler != null && hasprocess) {
                                                                            final ServerResult res = result;
                                                                            mHandler.post(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    if (devices != null && devices.size() > 0) {
                                                                                        for (int k = 0; k < mCallbacks.size(); k++) {
                                                                                            mCallbacks.get(k).updateDevices(res);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            });
                                                                        }
                                                                        break;
                                                                    case 8:
                                                                        if (mPairSensors != null) {
                                                                            int iType = 0;
                                                                            iType = result.getHostCmd()[index].result;
                                                                            mPairSensorParam = null;
                                                                        }
                                                                        break;
                                                                    case 9:
                                                                        if (mPairSensors != null) {
                                                                            if (result.getHostCmd()[index].result == 1) {
                                                                                // Host command 9 reports deletions as type 4.
                                                                                mPairSensors.DeleteSensorsSuccess(4, result.getHostCmd()[index].param);
                                                                            } else {
                                                                                mPairSensors.DeleteSensorFailure(4, result.getHostCmd()[index].param);
                                                                            }
                                                                            mPairSensorParam = null;
                                                                        } else {
                                                                            if (mSensorChangedCb != null) {
                                                                                mSensorChangedCb.onSensorChanged(result.getMac());
                                                                            } else {
                                                                                HomeUtils.autoLogin(mActivity, true, mHandler);
                                                                            }
                                                                        }
                                                                        break;
                                                                    case 12:
                                                                        if (mModifySensorcb != null) {
                                                                            if (result.getHostCmd()[index].result == 1) {
                                                                                mModifySensorcb.modifySuccess(result.getMac());
                                                                            } else {
                                                                                mModifySensorcb.modifyFail(result.getMac());
                                                                            }
                                                                        }
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // The query list is applied to the device a second
                                                    // time, with each entry stored by its first non-null
                                                    // field.
                                                    QueryResult[] queryList = result.getQuery();
                                                    if (queryList != null) {
                                                        for (int q = 0; q < queryList.length; q++) {
                                                            if (queryList[q].getTemperature() != null) {
                                                                if (mMonitor != null) {
                                                                    mMonitor.updateTempMonitorStatus(result.getMac(), 1);
                                                                }
                                                                devices.get(i).setTemperatureWarningParam(queryList[q].getTemperature().getIs_on() == 1, queryList[q].getTemperature().getHigh(), queryList[q].getTemperature().getLow());
                                                            } else if (queryList[q].getTemperature_config() != null) {
                                                                if (devices.get(i).getType() != 3) {
                                                                    devices.get(i).setTemperatureCfgParam(queryList[q].getTemperature_config().getMode() == 0, queryList[q].getTemperature_config().getIs_on() == 1, queryList[q].getTemperature_config().getHigh(), queryList[q].getTemperature_config().getLow());
                                                                }
                                                            } else if (queryList[q].getClock() != null) {
                                                                if (mMonitor != null) {
                                                                    mMonitor.updateTempMonitorStatus(result.getMac(), 2);
                                                                }
                                                                devices.get(i).setClockParam(queryList[q].getClock().getIs_on() == 1, queryList[q].getClock().getType(), queryList[q].getClock().getStart_hour(), queryList[q].getClock().getStart_minute(), queryList[q].getClock().getEnd_hour(), queryList[q].getClock().getEnd_minute());
                                                            } else if (queryList[q].getPublish() != null) {
                                                                devices.get(i).setMonitoring(queryList[q].getPublish().getIs_on() == 1);
                                                            } else if (queryList[q].getLight() != null) {
                                                                devices.get(i).setLightWarning(queryList[q].getLight().getIs_on() == 1);
                                                            } else if (queryList[q].getBeep() != null) {
                                                                devices.get(i).setBeepWarning(queryList[q].getBeep().getIs_on() == 1, queryList[q].getBeep().getDuration());
                                                            } else if (queryList[q].getPublish_timer() != null) {
                                                                devices.get(i).setMonitorparam(queryList[q].getPublish_timer().getIs_on() == 1, queryList[q].getPublish_timer().getType(), queryList[q].getPublish_timer().getStart_hour(), queryList[q].getPublish_timer().getStart_minute(), queryList[q].getPublish_timer().getEnd_hour(), queryList[q].getPublish_timer().getEnd_minute());
                                                            } else if (queryList[q].getPower_alarm() == null || queryList[q].getPower_alarm().length() <= 0) {
                                                                if (queryList[q].getW220_weekly_power_report() >= 0) {
                                                                    devices.get(i).setW220_weekly_power_report(queryList[q].getW220_weekly_power_report() == 1);
                                                                }
                                                            } else {
                                                                // power alarm is "on,lower,high"
                                                                String[] ss = queryList[q].getPower_alarm().split(",");
                                                                // "1,100,2000" turns the power alarm on with lower
                                                                // 100 and high 2000; any text with other than three
                                                                // fields is ignored, and a field that is not a
                                                                // number leaves that limit unchanged.
                                                                if (ss != null && ss.length == 3) {
                                                                    if (ss[0].equals("0")) {
                                                                        devices.get(i).setPowerAlarm(false);
                                                                    } else {
                                                                        devices.get(i).setPowerAlarm(true);
                                                                    }
                                                                    try {
                                                                        devices.get(i).setPower_alarm_lower(Integer.parseInt(ss[1]));
                                                                    } catch (Exception e) {
                                                                    }
                                                                    try {
                                                                        devices.get(i).setPower_alarm_high(Integer.parseInt(ss[2]));
                                                                    } catch (Exception e) {
                                                                    }
                                                                }
                                                                EventBus.getDefault().postSticky("w220_power_alarm:" + result.getMac());
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (mDeviceCb != null)
                                                mDeviceCb.onUpdate();
                                        }
                                        // The first command result on each connection is not
                                        // stored in cmdResults.
                                        if (isFirst) {
                                            isFirst = false;
                                        } else {
                                            cmdResults.add(result);
                                        }
                                        if (mHandler != null && hasprocess) {
                                            final ServerResult res = result;
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (devices != null && devices.size() > 0) {
                                                        for (int k = 0; k < mCallbacks.size(); k++) {
                                                            mCallbacks.get(k).updateDevices(res);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                        continue;
                                    }
                                }
                                // Pieces that are not command results are tried as notifications.
                                NotifyResult notifyResult = null;
                                try {
                                    notifyResult = gson.fromJson(tempJson, NotifyResult.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    notifyResult = null;
                                }
                                if (notifyResult != null) {
                                    // The device is removed and every clear callback gets its mac
                                    // and stored name; no further processing follows.
                                    if (notifyResult.getClear_user() == 1) {
                                        for (int index = 0; index < devices.size(); index++) {
                                            if (devices.get(index).getMac().equals(notifyResult.getMac())) {
                                                devices.get(index).setType(notifyResult.getType());
                                                String name = devices.get(index).getName();
                                                devices.remove(index);
                                                for (int k = 0; k < mClearCb.size(); k++) {
                                                    mClearCb.get(k).clearDevice(notifyResult.getMac(), name);
                                                }
                                                break;
                                            }
                                        }
                                        continue;
                                    }
                                }
                                if (notifyResult != null) {
                                    if (notifyResult.getNotify() != null) {
                                        notifyResult.setJsons(tempJson);
                                        // Each author entry gets its own AuthorResult with the
                                        // type and name from the pending request; both author
                                        // callbacks are cleared afterwards even when the entry
                                        // list is empty.
                                        if (notifyResult.getNotify() != null && notifyResult.getNotify().getAuthor() != null && mAuthorCb != null) {
                                            Author[] authors = notifyResult.getNotify().getAuthor();
                                            if (authors != null && authors.length > 0) {
                                                if (mUiCb != null)
                                                    mUiCb.onDone();
                                                AddDeviceParameters param = mAuthormaps.get(notifyResult.getMac());
                                                for (int i = 0; i < authors.length; i++) {
                                                    // param comes from the map filled by ApplyToUse, so
                                                    // the notification mac must match its upper-cased
                                                    // key.
                                                    mAuthorCb.AuthorResult(notifyResult.getMac(), param.type, param.strName, authors[i].getResult() == 1);
                                                }
                                                mAuthormaps.remove(notifyResult.getMac());
                                            }
                                            mUiCb = null;
                                            mAuthorCb = null;
                                            continue;
                                        } else if (notifyResult.getNotify().getW240_heartbeat() != null && notifyResult.getNotify().getW240_heartbeat().length > 0) {
                                            // Only the first heartbeat entry is applied; listeners
                                            // are notified on the handler's thread, then message
                                            // 17 follows 100 ms later.
                                            W240HeartBeat[] heartbeats = notifyResult.getNotify().getW240_heartbeat();
                                            for (int index = 0; index < devices.size(); index++) {
                                                if (devices.get(index).getMac().equals(notifyResult.getMac())) {
                                                    devices.get(index).setOnLine(true);
                                                    devices.get(index).getTemperatureCfg().W240setPower(heartbeats[0].power);
                                                    devices.get(index).getTemperatureCfg().W240setPowerStatus(heartbeats[0].power_status == 1);
                                                    devices.get(index).getTemperatureCfg().W240setAlarmMode(heartbeats[0].alarm_mode);
                                                    devices.get(index).updateHeartbeatTimeStamp();
                                                }
                                            }
                                            if (mDeviceCb != null)
                                                mDeviceCb.onUpdate();
                                            if (mHandler != null) {
                                                final NotifyResult noti = notifyResult;
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        for (int k = 0; k < mCallbacks.size(); k++) {
                                                            mCallbacks.get(k).notifyDevices(noti.getMac(), noti.getNotify());
                                                        }
                                                        mHandler.sendEmptyMessageDelayed(17,100);
                                                    }
                                                });
                                            }
                                        }if (notifyResult.getNotify().getW220_heartbeat() != null && notifyResult.getNotify().getW220_heartbeat().length > 0) {
                                            W220HeartBeat[] heartbeats = notifyResult.getNotify().getW220_heartbeat();
                                            for (int index = 0; index < devices.size(); index++) {
                                                if (devices.get(index).getMac().equals(notifyResult.getMac())) {
                                                    devices.get(index).setOnLine(true);
                                                    devices.get(index).setW220HeartBeat(heartbeats[0]);
                                                }
                                            }
                                            EventBus.getDefault().postSticky("w220_heartbeat:" + notifyResult.getMac());
                                            if (mDeviceCb != null)
                                                mDeviceCb.onUpdate();
                                        }
                                        // Every notification with a body triggers a fetch of the
                                        // messages since the last stored time.
                                        String strMac = notifyResult.getMac();
                                        if (ClientPreference.getInstance(null) != null) {
                                            long lastTime = ClientPreference.getInstance(null).getLastMsgTime(strMac);
                                            HomeServerSocket.getInstance().getAllMsg(strMac, lastTime);
                                        }
                                        Sensor[] sensots = notifyResult.getNotify().getSensor();
                                        if (sensots != null && notifyResult.getNotify().getSensor().length > 0) {
                                            if (mPairSensors != null) {
                                                Sensor[] sensor = notifyResult.getNotify().getSensor();
                                                if (sensor.length > 0) {
                                                    // A sensor id of 0 or more counts as a successful
                                                    // pairing, a negative one as a failure; both pairing
                                                    // fields are cleared afterwards.
                                                    if (sensor[0].getSensor_id() >= 0) {
                                                        if (mPairSensorParam != null)
                                                            mPairSensors.PairSensorSuccess(mPairSensorParam.type, mPairSensorParam.id, mPairSensorParam.name);
                                                    } else {
                                                        if (mPairSensorParam != null)
                                                            mPairSensors.PairSensorFailure(mPairSensorParam.type, mPairSensorParam.id, mPairSensorParam.name);
                                                    }
                                                    mPairSensorParam = null;
                                                    mPairSensors = null;
                                                }
                                            } else {
                                                if (mSensorChangedCb != null) {
                                                    mSensorChangedCb.onSensorChanged(notifyResult.getMac());
                                                } else {
                                                    HomeUtils.autoLogin(mActivity, true, mHandler);
                                                }
                                            }
                                        } else if (notifyResult != null && notifyResult.getNotify() != null && notifyResult.getNotify().getHeartbeat() != null && notifyResult.getNotify().getHeartbeat().length > 0) {
                                            // Plain heartbeats mark the device online and update
                                            // temperature and on state from the first entry.
                                            HeartBeat[] beat = notifyResult.getNotify().getHeartbeat();
                                            if (beat != null && beat.length > 0) {
                                                for (int i = 0; i < devices.size(); i++) {
                                                    if (devices.get(i).getMac().equals(notifyResult.getMac())) {
                                                        devices.get(i).setOnLine(true);
                                                        devices.get(i).setTemperature("" + beat[0].getTemperature());
                                                        devices.get(i).setOn(beat[0].getIsOn() == 1);
                                                    }
                                                }
                                                if (mDeviceCb != null)
                                                    mDeviceCb.onUpdate();
                                            }
                                        } else if (notifyResult != null && notifyResult.getNotify() != null && notifyResult.getNotify().getWarning() != null && notifyResult.getNotify().getWarning().length > 0) {
                                            byte type = notifyResult.getNotify().getWarning()[0].getType();
                                            // Warning type 6: isAuthFlip is local to this run, so
                                            // the alternation restarts on each connection. Each
                                            // acted-on warning syncs module 0 and sends message 23
                                            // with the device's on_delay, or its off_delay when
                                            // on_delay is 0 or less.
                                            if (type == 6) {
                                                final String strTempMac = notifyResult.getMac();
                                                // only every second overheat warning triggers a resync
                                                isAuthFlip = isAuthFlip ^ 1;
                                                if (isAuthFlip == 1) {
                                                    Thread q = new Thread() {
                                                        public void run() {
                                                            syncModule(strTempMac, 0);
                                                            Message msg = new Message();
                                                            msg.what = 23;
                                                            DelayMessageObject delayMessageObject = new DelayMessageObject();
                                                            int seconds = 0;
                                                            DeviceInfo info = getDeviceInfo(strTempMac);
                                                            if (info != null) {
                                                                seconds = info.getDelay().on_delay;
                                                                if (seconds <= 0) {
                                                                    seconds = info.getDelay().off_delay;
                                                                }
                                                            }
                                                            delayMessageObject.seconds = seconds;
                                                            delayMessageObject.strSn = strTempMac;
                                                            msg.obj = delayMessageObject;
                                                            if (mHandler != null)
                                                                mHandler.sendMessage(msg);
                                                        }
                                                    };
                                                    q.start();
                                                }
                                            } else {
                                                // On type-3 devices warning type 1 sets the power
                                                // status to false and type 2 sets it to true;
                                                // listeners are called on the reader thread here.
                                                if (notifyResult.getType() == 3) {
                                                    Warning warning = notifyResult.getNotify().getWarning()[0];
                                                    if (warning != null && warning.getType() == 1) {
                                                        for (int index = 0; index < devices.size(); index++) {
                                                            if (devices.get(index).getMac().equals(notifyResult.getMac())) {
                                                                devices.get(index).getTemperatureCfg().W240setPowerStatus(false);
                                                                for (int i = 0; i < mCallbacks.size(); i++) {
                                                                    mCallbacks.get(i).notifyDevices(notifyResult.getMac(), notifyResult.getNotify());
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    } else if (warning != null && warning.getType() == 2) {
                                                        for (int index = 0; index < devices.size(); index++) {
                                                            if (devices.get(index).getMac().equals(notifyResult.getMac())) {
                                                                devices.get(index).getTemperatureCfg().W240setPowerStatus(true);
                                                                for (int i = 0; i < mCallbacks.size(); i++) {
                                                                    mCallbacks.get(i).notifyDevices(notifyResult.getMac(), notifyResult.getNotify());
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (notifyResult.getNotify().getWarning()[0].getType() != 4 && notifyResult.getNotify().getWarning()[0].getType() != 6) {
                                                notifyResult.getNotify().getWarning()[0].getType();
                                            }
                                        } else if (notifyResult != null && notifyResult.getNotify() != null && notifyResult.getNotify().getAlarams() != null && notifyResult.getNotify().getAlarams().length > 0) {
                                            // Alarm type 0 on a type-3 device updates the alarm
                                            // mode and posts "w240_alarm:MAC"; types 4 and 7 set
                                            // monitoring, and types 4, 6 and 7 report module 3 and
                                            // fetch messages.
                                            Alarm[] alarms = notifyResult.getNotify().getAlarams();
                                            if (alarms != null && alarms.length > 0) {
                                                for (int i = 0; i < devices.size(); i++) {
                                                    boolean isFind = devices.get(i).getMac().equals(notifyResult.getMac());
                                                    if (isFind) {
                                                        if (alarms[0].getType() == 0 && devices.get(i).getType() == 3) {
                                                            if (devices.get(i).getTemperatureCfg() != null) {
                                                                devices.get(i).getTemperatureCfg().W240setAlarmMode(alarms[0].getAlarm_status());
                                                            }
                                                            EventBus.getDefault().postSticky("w240_alarm:" + notifyResult.getMac());
                                                        } else {
                                                            if (alarms[0].getType() == 4 || alarms[0].getType() == 7) {
                                                                devices.get(i).setMonitoring(alarms[0].getAlarm_status() == 1);
                                                            }
                                                            if (alarms[0].getType() == 4 || alarms[0].getType() == 6 || alarms[0].getType() == 7) {
                                                                if (mModuleCb != null) {
                                                                    mModuleCb.SyncModule(notifyResult.getMac(), 3);
                                                                }
                                                                String strMac2 = notifyResult.getMac();
                                                                if (ClientPreference.getInstance(null) != null) {
                                                                    long lastTime = ClientPreference.getInstance(null).getLastMsgTime(strMac2);
                                                                    HomeServerSocket.getInstance().getAllMsg(strMac2, lastTime);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (mDeviceCb != null)
                                                mDeviceCb.onUpdate();
                                        } else if (notifyResult != null && notifyResult.getNotify() != null && notifyResult.getNotify().getSwitchor() != null && notifyResult.getNotify().getSwitchor().length > 0) {
                                            // Only single-entry switch events act; event ids 1, 3
                                            // and 7 turn off the clock and temperature config and
                                            // fetch messages.
                                            Switch[] sw = notifyResult.getNotify().getSwitchor();
                                            for (int index = 0; index < sw.length; index++) {
                                                for (int i = 0; i < devices.size(); i++) {
                                                    if (sw.length == 1 && devices.get(i).getMac().equals(notifyResult.getMac())) {
                                                        if (sw[0].getEvent_id() == 1) {
                                                            devices.get(i).closeClock();
                                                            devices.get(i).closeTemperatureCfg();
                                                            String strMac2 = notifyResult.getMac();
                                                            if (ClientPreference.getInstance(null) != null) {
                                                                long lastTime = ClientPreference.getInstance(null).getLastMsgTime(strMac2);
                                                                HomeServerSocket.getInstance().getAllMsg(strMac2, lastTime);
                                                            }
                                                        } else if (sw[0].getEvent_id() == 3) {
                                                            String strMac2 = notifyResult.getMac();
                                                            if (ClientPreference.getInstance(null) != null) {
                                                                long lastTime = ClientPreference.getInstance(null).getLastMsgTime(strMac2);
                                                                HomeServerSocket.getInstance().getAllMsg(strMac2, lastTime);
                                                            }
                                                            devices.get(i).closeClock();
                                                            devices.get(i).closeTemperatureCfg();
                                                        } else if (sw[0].getEvent_id() == 7) {
                                                            String strMac2 = notifyResult.getMac();
                                                            if (ClientPreference.getInstance(null) != null) {
                                                                long lastTime = ClientPreference.getInstance(null).getLastMsgTime(strMac2);
                                                                HomeServerSocket.getInstance().getAllMsg(strMac2, lastTime);
                                                            }
                                                            devices.get(i).closeClock();
                                                            devices.get(i).closeTemperatureCfg();
                                                        }
                                                    }
                                                }
                                            }
                                            if (mDeviceCb != null)
                                                mDeviceCb.onUpdate();
                                        } else if (notifyResult != null && notifyResult.getNotify() != null && notifyResult.getNotify().getPowerless_alarm() != null && notifyResult.getNotify().getPowerless_alarm().length > 0) {
                                            PowerLess[] powerLess = notifyResult.getNotify().getPowerless_alarm();
                                            if (powerLess != null && powerLess.length > 0) {
                                                for (int index = 0; index < devices.size(); index++) {
                                                    devices.get(index).getMac().equals(notifyResult.getMac());
                                                }
                                            }
                                        }
                                        // Every notification with a body is stored, passed to
                                        // listeners and the local notification manager on the
                                        // handler's thread, followed by message 17.
                                        notifies.add(notifyResult);
                                        if (mHandler != null) {
                                            final NotifyResult noti = notifyResult;
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (devices != null && devices.size() > 0) {
                                                        for (int i = 0; i < mCallbacks.size(); i++) {
                                                            mCallbacks.get(i).notifyDevices(noti.getMac(), noti.getNotify());
                                                        }
                                                    }
                                                    // kept in the local notification inbox (NotifyManagerFragment)
                                                    LocalNotifyManager.getInstance(mActivity).addNotify(noti);
                                                    mHandler.sendEmptyMessageDelayed(17,100);
                                                }
                                            });
                                        }
                                    }
                                }
                                // History replies are passed on and saved; pieces that are neither
                                // history nor notifications are checked for an online flag.
                                RecentMsg recentMsg = null;
                                try {
                                    recentMsg = gson.fromJson(tempJson, RecentMsg.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    recentMsg = null;
                                }
                                if (recentMsg != null && recentMsg.getMac() != null && recentMsg.getHistory() != null) {
                                    if (mMsgCb != null) {
                                        mMsgCb.UpdateRecentMsg(recentMsg.getMac(), recentMsg.getHistory());
                                    }
                                    ClientPreference.getInstance(null).saveRecentMsg(recentMsg.getMac(), recentMsg.getHistory(), 0L, false, "");
                                } else if (notifyResult == null || notifyResult.getNotify() == null) {
                                    DeviceOfflineNotify offline = null;
                                    try {
                                        if (tempJson.contains("\"online\"")) {
                                            offline = gson.fromJson(tempJson, DeviceOfflineNotify.class);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        offline = null;
                                    }
                                    // Listeners hear about the change only when setOnLine returns
                                    // true for a matching device, while mDeviceCb is called in
                                    // either case.
                                    if (offline != null) {
                                        final boolean online = offline.getOnline() == 1;
                                        final String mac = offline.getMac();
                                        boolean changed = false;
                                        for (int i = 0; i < devices.size(); i++) {
                                            if (devices.get(i).getMac().equals(mac)) {
                                                changed = devices.get(i).setOnLine(online);
                                            }
                                        }
                                        if (mHandler != null && changed) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (devices != null && devices.size() > 0) {
                                                        for (int k = 0; k < mCallbacks.size(); k++) {
                                                            mCallbacks.get(k).updateDeviceOnline(mac, online);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    if (mDeviceCb != null)
                                        mDeviceCb.onUpdate();
                                }
                            }
                        }
                    } catch (IOException e) {
                        // A decoding error resets the empty-read counter, so it does not count
                        // toward giving up.
                        testHeart = 0;
                        e.printStackTrace();
                    }
                } else {
                    // After more than five empty reads the loop ends and the cleanup below runs.
                    if (testHeart > 5) {
                        break;
                    }
                    // An interrupted sleep counts as an attempt but skips the reconnect.
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        testHeart++;
                        continue;
                    }
                    try {
                        if (mSocket != null) {
                            try {
                                mSocket.close();
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                            mSocket = null;
                        }
                        // The socket is reopened and the same login line sent again; a failure to
                        // reconnect ends run() at once, before the cleanup below.
                        mSocket = new Socket(strIp, port);
                        if (mSocket != null && mSocket.isConnected()) {
                            os = mSocket.getOutputStream();
                            is = mSocket.getInputStream();
                            String json = "";
                            json = strAccount + "\t" + strAccount + "\t" + "\t";
                            for (int index = 0; index < devices.size(); index++) {
                                if (index > 0)
                                    json += ";";
                                json += devices.get(index).getMac() + "#1#";
                            }
                            byte[] loginBuf = json.getBytes();
                            try {
                                os.write(loginBuf);
                                os.flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        isRunning = false;
                        return;
                    }
                    testHeart++;
                }
            }
            // Closes the streams, stops the heartbeat and sends message 1539; SendThread is left
            // to stop on logout.
            isRunning = false;
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                os = null;
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                is = null;
            }

            if (mHeartThread != null) {
                try {
                    mHeartThread.interrupt();
                    mHeartThread.join();
                } catch (Exception e) {
                }
                mHeartThread = null;
            }

            if (mHandler != null) {
                mHandler.sendEmptyMessage(1539);
            }
        }

		public boolean isRunning()
		{
			return isRunning;
		}
	}
	public void showGcmMessage(String s){

	}

	/**
	 * Pairs a command result or a notification with a time.
	 */
	public static class MsgInfo
	{
		public ServerResult result = null;
		public NotifyResult notify = null;
		public long time;
	}

	/**
	 * Writes queued buffers oldest first: after a 1.2 s start delay it checks the queue every 50
	 * ms. A buffer is removed only after a successful write, so a failed write or a disconnected
	 * socket leaves it at the head to be retried; the thread ends once isLogout is set.
	 */
	class SendThread extends Thread
	{
		Stack<SendBuf> mSends = new Stack<SendBuf>();
		
		@Override
		public void run() {
			
		    	try {
		            Thread.sleep(1200);
		        } catch (Exception e) {
		        }
			Log.d("ddd","isLogout="+HomeServerSocket.this.isLogout);
			while(!HomeServerSocket.this.isLogout)
			{
				if (mSends.size() > 0) {
					SendBuf buf = mSends.firstElement();

					if (buf != null && mSocket != null && mSocket.isConnected())
					{
						try {
							if (os != null && buf.pSendbuf != null && buf.pSendbuf.length > 0) {
								os.write(buf.pSendbuf);
								os.flush();
								// drop the buffer that was just written (the oldest one)
								mSends.remove(0);
							}
						} catch (Exception e) {
							Log.d("xxx", "exception :=" + e.getLocalizedMessage());
						}
					}
				}
				try {
		            Thread.sleep(50);
		        } catch (Exception e) {
		        }
			}
			Log.d("ddd","123isLogout="+HomeServerSocket.this.isLogout);
		}

		/**
		 * Appends at the newest end; SendThread takes from the oldest end, so a Stack is used here
		 * as a queue.
		 */
		void addBuf(SendBuf buf)
		{
			synchronized (mSends)
			{
				mSends.add(buf);
				
			}
		}

		/**
		 * Returns the newest queued buffer, or null for an empty queue; addSend uses it to skip
		 * duplicates.
		 */
		SendBuf getLastBuf()
		{
			synchronized (mSends) {
				SendBuf buf = null;
				if (mSends.size() > 0) {
					buf = mSends.lastElement();
					if (buf != null)
						return buf;
				}
			}
			return null;
		}
	}
}
