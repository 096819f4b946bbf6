/*
 * Drives the add-device screen, which gets a device onto the home Wi-Fi in one of three ways:
 * Esptouch broadcast tasks, joining the device's own access point (SSID starting with WiFi_Socket)
 * and sending it a +CONFIG line over a socket, or registering a typed MAC by hand. The Smart Link
 * button and the fail link pass the SSID, password and model type on to
 * AddDeviceWithWiFiAPSecondWizardFragment. Scans and socket work run on worker threads and reach
 * the UI through mHandler message codes or posted runnables. On the AP path, connectAIAp's polling
 * thread joins the device AP, WLANBroadcastReceiver then starts connect2AIAP, and the MAC in the
 * device's reply goes to AILinkApModeFragment. Manual adds query HomeServerSocket, whose answers
 * come back through onQuery and onDone, with a 30-second timeout.
 */
package com.calretec.smarthome.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.espressif.iot.esptouch.EspWifiAdminSimple;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.calretec.smarthome.utils.Constants;
import com.calretec.smarthome.activity.MainActivity;
import com.calretec.smarthome.base.DevicesManager;
import com.calretec.smarthome.bean.DeviceInfo;
import com.calretec.smarthome.bean.HomeServerSocket;
import com.calretec.smarthome.utils.WifiAdmin;
import com.calretec.ui.SwitchView;
import com.calretec.wifi.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Serves as the HomeServerSocket callback for device queries and authorisation, and as the GPS
 * callback given to EspWifiAdminSimple so it can open the location settings.
 */
public class AILinkFragment extends BaseFragment implements HomeServerSocket.IAuthorUiCallBack, EspWifiAdminSimple.iGpsCallback{
	// widget declare ===================
	private EditText mDev_name = null;
    private EditText mDev_mac = null;
    private EditText mApDev_mac = null;
    private Button mApCopy_macBtn = null;
    private SwitchView mSwitchAp = null;
    private SwitchView mSwitchSyncTimezone = null;
    private LayoutInflater inflater = null;
    private PopupWindow mPopMenu = null;
    private ImageView w230Type = null;
    private ImageView w240Type = null;
    View contentView = null;
    private View mAp_devInfo = null;
    String strDevMac = "";
    Button mAddBtn = null;
    View ap_prompt = null;
    /**
     * Read from the SelectWiFi argument. When true, the screen only collects network details: the
     * fail link is hidden, the main button reads Next, and the delayed AP check is skipped.
     */
    boolean isSelectWiFi = false;




	/**
	 * Built anew in each onCreateView with this fragment as its GPS callback. It supplies the
	 * connected SSID and runs the 5 GHz check.
	 */
	private EspWifiAdminSimple mWifiAdmin;
	private static final boolean AES_ENABLE = false;
	private static final String AES_SECRET_KEY = "1234567890123456";	
	private TextView mEditTextSSID;
	private EditText mEditTextPassword;
	private Button mButtonSmartLink;
	/**
	 * Cancelled and cleared by onWifiChanged when Wi-Fi drops, and cleared by EsptouchAsyncTask4
	 * when it finishes.
	 */
	private EsptouchAsyncTask4 mTask;	
	// widget declare end ================

	private View mRootView = null;
    private AlertDialog mManualAddDialog = null;
    /**
     * Only one is open at a time. addDevices2Server creates it only when the field is null, and
     * every dismiss path sets the field back to null.
     */
    private ProgressDialog mAuthProgressDlg = null;
	/**
	 * Name and uppercased MAC of the manual add in progress. The name is sent with ApplyToUse in
	 * onQuery.
	 */
	String mstrAddName = "";
    String mstrAddmac = "";
	/**
	 * Number of extra Esptouch runs EsptouchAsyncTask2 allows after the first, so up to four runs
	 * in all.
	 */
	final int TIMES_COUNT = 3;
	/**
	 * True when the device's own access point should be used. The AP switch sets it, and so do
	 * scans that see an SSID starting with WiFi_Socket; onCreateView and onDetach clear it. The
	 * connectAIAp polling thread reads it again on every pass, so clearing it ends that loop.
	 */
	boolean used_ap_mode = false;
	/**
	 * Follows the timezone switch and starts as true; connect2AIAP checks it when it builds the
	 * +CONFIG line.
	 */
	boolean sync_timezone = true;
	/**
	 * Worker started by connectAIAp; closeAiApConnect interrupts it and waits for it to end.
	 */
	Thread mApSetWiFiThread = null;
	/**
	 * Runs connect2AIAP. It is started either by connectAIAp, when the phone is already on the
	 * device AP, or by WLANBroadcastReceiver once the phone connects.
	 */
	Thread mCommunicationThread = null;
	/**
	 * The 30-second authorisation timeout posted in onQuery, kept so that onDone can remove it.
	 */
	Runnable mTimeout = null;



	WLANBroadcastReceiver mReceiver  = null;
	/**
	 * Kept in a field so closeAiApConnect can close it. Closing the socket ends a blocked connect
	 * or read in connect2AIAP, which an interrupt alone does not do.
	 */
	Socket mSocket = null;
	/**
	 * BSSID of the device access point that connectAIAp found or was already on; empty otherwise.
	 */
	String wifi_mac = "";
    /**
     * SSID and BSSID of the entry last picked in the network popup.
     */
    String strCur_Sel_ap = "";
    String strCur_Sel_apBSSID = "";
    boolean cur_wifi_is5G = false;
    /**
     * Model code sent with new devices: 1 after tapping the W230 box (the default), 3 after
     * tapping the W240 box.
     */
    int type = 1;
    /**
     * Scan results that passed the 5 GHz filter. Message 262 refills it; initPopup and its item
     * listener read it, so popup positions index straight into this list.
     */
    ArrayList<ScanResult> m_24gWifis = new ArrayList<ScanResult>();
    /**
     * Created without a Looper, so its messages run on the thread that builds the fragment,
     * normally the UI thread; worker threads send or post here before touching views. Codes: 3
     * reports an add result, 262 carries a filtered scan list to show, 260 goes back.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg){
            switch (msg.what) {
                // obj carries a Boolean. showAddResult always ends by posting 260, so every result
                // leaves this screen.
                case 3://add device end
                    showAddResult((Boolean)msg.obj);
                    break;
                // obj is the list built by the SSID field's scan thread. The stored list is
                // replaced, not merged, before the popup is built from it.
                case 262://show when get AP list back
                    m_24gWifis.clear();
                    ArrayList<ScanResult> wifis = (ArrayList<ScanResult>)msg.obj;
                    if(null != wifis) {
                        if(wifis.contains("WiFi_Socket")) {
                            if(!used_ap_mode) {
                                used_ap_mode = true;
                                mSwitchAp.toggleSwitch(true);
                            }
                            wifis.remove("WiFi_Socket");
                        }
                        m_24gWifis.addAll(wifis);
                    }
                    showPopup();
                    break;
                case 260://go back
                    mActivity.back();
                    break;
            }
        }
    };



	/**
	 * Esptouch listener that EsptouchAsyncTask4 attaches to its run, so each device result is
	 * reported as it arrives, before the whole run finishes.
	 */
	private IEsptouchListener myListener = new IEsptouchListener() {

		@Override
		public void onEsptouchResultAdded(final IEsptouchResult result) {
			onEsptoucResultAddedPerform(result);
		}
	};

    private void onEsptoucResultAddedPerform(final IEsptouchResult result) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});
    	if(null != result && null != result.getBssid()) {
    		result.getBssid().length();
    	}
    }

	/**
	 * The success or failure message appears only while the fragment is visible, but
	 * DevicesManager hears of a success even when it is hidden. Either way the screen goes back
	 * 100 ms later through message 260.
	 */
	void showAddResult(boolean result)
	{
		if (result && null != mActivity)
		{
		    if(getUserVisibleHint()) {
                mActivity.showAppMsg(R.string.add_device_success, 200);
            }
			DevicesManager.getInstance().updateAddDeviceSuccess();
		}
		else
		{
			if(getUserVisibleHint()) {
                mActivity.showAppMsg(R.string.add_device_failure, 200);
            }
		}
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(260);
			}
		},100);
    	
	}

    /**
     * Registered in onAttach and unregistered in onDetach, so it stays active for the whole
     * attachment, unlike mReceiver, which is registered only on demand.
     */
    private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context c, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            // The WifiInfo extra can be null, and onWifiChanged treats null as a disconnect.
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                onWifiChanged(wifiInfo);
            }
        }
    };

	/**
	 * Casts the host to MainActivity, so the fragment can only be attached to that activity.
	 * mActivity must be set here before onCreateView and the receivers use it.
	 */
	@Deprecated
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
        // add WIFI state listener
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mActivity.registerReceiver(mWifiReceiver, filter);
    }

	/**
	 * Called back by EspWifiAdminSimple; opens the system location settings with request code
	 * 1920.
	 */
	@Override
	public void openGps() {
		startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),1920);
	}

	/**
	 * Wires every control and picks the starting AP-mode state from the connected network and the
	 * cached scan list. The SelectWiFi argument is read without a null check, so arguments must be
	 * set before the view is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
			
		this.inflater = inflater;
		// Without a container, no view is created or wired.
		if (container == null) {
			return null;
		}

		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.ailink_fragment,container,false);
		}

		// Each view creation starts in station mode; the checks below may turn AP mode back on.
		used_ap_mode = false;
		isSelectWiFi = getArguments().getBoolean("SelectWiFi");
		mWifiAdmin = new EspWifiAdminSimple(mActivity, this);	
		initActionBar();
		mButtonSmartLink = (Button) mRootView.findViewById(R.id.buttonSmartLink);
		// A blank or whitespace-only SSID stops here with a message. Otherwise the SSID, password
		// and type move to the next wizard step, and an empty password is accepted.
		mButtonSmartLink.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				String ssid = mEditTextSSID.getText().toString();
				String password = mEditTextPassword.getText().toString();
				if (null == ssid || ssid.trim().length() == 0){
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mSwitchAp.setEnabled(true);
							mActivity.showAppMsg(R.string.blank_ssid, 200);
						}});
					return;
				}
				if (null != password)
					if(password.trim().length() > 0){
					}
				AddDeviceWithWiFiAPSecondWizardFragment fragment=new AddDeviceWithWiFiAPSecondWizardFragment();
				Bundle data = new Bundle();
				data.putString("wifi", ssid);
				data.putString("wifi_password", password);
				data.putInt("type", type);
				mActivity.changCurrentUI(fragment, data);

			}});
		
		// Checks the typed name and MAC in this order: name not empty, exactly 12 characters, not
		// already known to HomeServerSocket, all hex digits. For example, a1b2c3d4e5f6 is
		// uppercased to A1B2C3D4E5F6 and passes; A1B2C3D4E5 fails the length check; A1B2C3D4E5G6
		// fails the hex check.
		Button  addBtn = (Button)mRootView.findViewById(R.id.manual_add_dev);
		if(null != addBtn)
		{
			addBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(null == mDev_name || null == mDev_mac) return;
					String name = mDev_name.getText().toString();
					String mac = mDev_mac.getText().toString().toUpperCase();
					if(null != mac && null != name && name.isEmpty()) {
						if(null != mActivity)
							mActivity.showAppMsg(R.string.input_device_name, 200);
						return;
					}
					//如果当前 添加设备的对话框已经打开,那么关闭,change to current mac

				    if(null != mManualAddDialog) {
                        // Any exception from dismissing the old dialog is ignored, and the field
                        // is cleared either way.
                        try{
                            mManualAddDialog.dismiss();
                        }
                        catch (Exception e){}
                        mManualAddDialog = null;
                    }

					if(mac.length() != 12) {
                        mActivity.showAppMsg(R.string.input_device_mac, 200);
                        mDev_mac.requestFocus();
                        return;
					}
					if(null != HomeServerSocket.getInstance().getDeviceInfo(mac)) {
						mActivity.showAppMsg(R.string.device_has_added, 200);
                        mDev_mac.requestFocus();
						return;
					}

					//验证 Mac地址有效位
					for(int i=0;i<12;i++) {
						char c = mac.charAt(i);
						if((!(c >= '0' && c <= '9')) && (!(c >= 'a' && c <= 'f')) && ( !(c >= 'A' && c <= 'F'))) {
							mActivity.showAppMsg(R.string.input_device_mac, 200);
							return;
						}
					}

					addDevices2Server(name,mac);
				}
			});
		}
		mEditTextSSID = (TextView) mRootView.findViewById(R.id.editTextSSID);
		mEditTextPassword = (EditText) mRootView.findViewById(R.id.editTextPassword);

		// While the phone is on a network whose SSID starts with WiFi_Socket, the field is left
		// blank, so the device AP's own name is never offered as the network to configure.
		String ssids = mWifiAdmin.getWifiConnectedSsid();

		if(null != mEditTextSSID && null != ssids && ssids.startsWith("WiFi_Socket")) {
            mEditTextSSID.setText("");
        }
		else {
            if(null != mEditTextSSID)
			    mEditTextSSID.setText(ssids);
		}
		// When there is no connected SSID, Wi-Fi is switched on if needed and the WLAN receiver is
		// registered, so a later connection to a WiFi_Socket network starts connect2AIAP.
		if(null == ssids || 0 == ssids.length()) {
			WifiAdmin wifiAdmin = WifiAdmin.getInstance(mActivity);
			if(null != wifiAdmin) {
				boolean isWifiEnable = wifiAdmin.isWifiEnabled();
				if(!isWifiEnable) {
					wifiAdmin.openWifi();
				}
			}
			registerReceiver();
		}

		{
			// Turns AP mode on if any SSID in the cached scan list starts with WiFi_Socket; the
			// switch is set to match further down.
			WifiAdmin wifiAdmin = WifiAdmin.getInstance(mActivity);
			if(null != wifiAdmin) {
				List<ScanResult> wifis = wifiAdmin.getWifiList();
				if(null != wifis)
				for(int i=0;i<wifis.size();i++)
				{
					ScanResult wifi = wifis.get(i);
					if(null != wifi && null != wifi.SSID) {
						if(wifi.SSID.startsWith("WiFi_Socket")) {
							used_ap_mode = true;
						}
					}
				}
			}
		}

		if(null != mEditTextSSID) {
            // Tapping the SSID field scans on a worker thread and shows the results as a
            // drop-down. The field stays unclickable until the popup is dismissed, so repeated
            // taps cannot start overlapping scans.
            mEditTextSSID.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mEditTextSSID.setClickable(false);
                    Thread t = new Thread() {
                        public void run() {
                            WifiAdmin wifiAdmin = WifiAdmin.getInstance(mActivity);
                            if (null == wifiAdmin) return;

                            boolean isWifiEnable = wifiAdmin.isWifiEnabled();
                            if (!isWifiEnable) {
                                wifiAdmin.openWifi();
                            }
                            wifiAdmin.startScan();

                            try {
                                // Results are read 200 ms after the scan is requested, without
                                // waiting for a scan-complete broadcast.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                            }

                            // keep only access points outside the 5 GHz band
                            ArrayList<ScanResult> wifis = new ArrayList<ScanResult>();
                            List<ScanResult> results = wifiAdmin.getWifiList();
                            for (int i = 0; null != results && i < results.size(); i++) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // Keeps anything outside 4900 to 5900 MHz: a 2437 MHz channel
                                    // is kept, a 5180 MHz channel is dropped. Below Lollipop every
                                    // result is kept.
                                    if (results.get(i).frequency < 4900 || results.get(i).frequency > 5900) {
                                        wifis.add(results.get(i));
                                    }
                                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                    wifis.add(results.get(i));
                                }
                            }
                            // Nothing is sent while the fragment is not visible, so a hidden
                            // screen gets no popup.
                            if(getUserVisibleHint() && null != mHandler) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = 262;
                                msg.obj = wifis;
                                mHandler.sendMessage(msg);
                            }
                        }
                    };
                    t.start();

                }
            });
        }

		// For a normal connected network, sets the SSID again and runs the 5 GHz check.
		if(null != ssids && ssids.length() > 0 && !ssids.startsWith("WiFi_Socket")) {
            mEditTextSSID.setText(ssids);
            mWifiAdmin.is5GWifi();
        }

		mDev_name = (EditText)mRootView.findViewById(R.id.device_name);
		mDev_mac = (EditText)mRootView.findViewById(R.id.device_mac);
		mAp_devInfo = mRootView.findViewById(R.id.dev_info_blcok);
		if(null != mAp_devInfo)
			mAp_devInfo.setVisibility(View.GONE);
		// MAC field that connect2AIAP fills and the copy button reads.
		mApDev_mac = (EditText)mRootView.findViewById(R.id.editTextMac);
		mApCopy_macBtn = (Button)mRootView.findViewById(R.id.copy);
		if(null != mApCopy_macBtn)
		{
			// Copies the shown MAC with leading and trailing whitespace trimmed.
			mApCopy_macBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String mac = mApDev_mac.getText().toString();
					ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			        cm.setText(mac.trim());
			        if(null != mActivity) {
                        mActivity.showAppMsg(R.string.has_copy, 200);
                    }
				}
			});
		}
		
		mSwitchAp = (SwitchView) mRootView.findViewById(R.id.switch_open_ap);
		if(null != mSwitchAp)
		{
			// Each change sets the switch, used_ap_mode and the AP prompt together, and hides the
			// device info block in both directions.
			mSwitchAp.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
				
				@Override
				public void toggleToOn(View view) {
					mSwitchAp.toggleSwitch(true);
					used_ap_mode = true;
					if(null != ap_prompt)
						ap_prompt.setVisibility(View.VISIBLE);

					if((null != mAp_devInfo))
						mAp_devInfo.setVisibility(View.GONE);
				}

				@Override
				public void toggleToOff(View view) {
					if((null != mAp_devInfo))
						mAp_devInfo.setVisibility(View.GONE);
					mSwitchAp.toggleSwitch(false);
					used_ap_mode = false;
					if(null != ap_prompt)
						ap_prompt.setVisibility(View.GONE);
				}
			});
		}

		mSwitchSyncTimezone = (SwitchView) mRootView.findViewById(R.id.switch_sync_timezone);
		if(null != mSwitchSyncTimezone)
		{
			// Starts on, matching the starting value of sync_timezone.
			mSwitchSyncTimezone.toggleSwitch(true);
			mSwitchSyncTimezone.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
				
				@Override
				public void toggleToOn(View view) {
					mSwitchSyncTimezone.toggleSwitch(true);
					sync_timezone = true;
				}

				@Override
				public void toggleToOff(View view) {
					mSwitchSyncTimezone.toggleSwitch(false);
					sync_timezone = false;
				}
			});
		}

		// Applies the AP state found above to the switch.
		if(used_ap_mode && null != mSwitchAp)
			mSwitchAp.toggleSwitch(true);
		else
			mSwitchAp.toggleSwitch(false);

        w230Type = (ImageView)mRootView.findViewById(R.id.type_w230);
        if(null != w230Type) {
            // The two images act as a radio pair: each tap sets type and swaps the checked and
            // unchecked images.
            w230Type.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    type = 1;
                    w240Type.setImageResource(R.drawable.checkbox_unpress);
                    w230Type.setImageResource(R.drawable.checked_checkbox);
                }
            });
        }

        w240Type = (ImageView)mRootView.findViewById(R.id.type_w240);
        if(null != w240Type) {
            w240Type.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    type = 3;
                    w230Type.setImageResource(R.drawable.checkbox_unpress);
                    w240Type.setImageResource(R.drawable.checked_checkbox);
                }
            });
        }

        // Looked up after the switch listeners are set; until then their null checks skip it.
        ap_prompt = mRootView.findViewById(R.id.ap_prompt_block);

		// scan shortly after opening; switch to AP mode when the device's AP is visible
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on mHandler's thread 100 ms after view creation and reads results 200 ms
                // after asking for a scan. Unlike the prefix checks elsewhere, this needs an SSID
                // exactly equal to WiFi_Socket, and it only runs outside SelectWiFi mode.
                WifiAdmin wifiAdmin = WifiAdmin.getInstance(mActivity);
                if(null == wifiAdmin) return;
                boolean isWifiEnable = wifiAdmin.isWifiEnabled();
                if(!isWifiEnable) {
                    wifiAdmin.openWifi();
                }

                wifiAdmin.startScan();

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }

                if(!isSelectWiFi)
				{
					List<ScanResult> wifis = wifiAdmin.getWifiList();
					for (int i = 0; null != wifis && i < wifis.size(); i++) {
						if (wifis.get(i).SSID.equals("WiFi_Socket")) {
							if (!used_ap_mode) {
								used_ap_mode = true;
								mSwitchAp.toggleSwitch(true);
							}
							break;
						}
					}
				}
            }
        },100);

        // The AP block is hidden in both modes. Outside SelectWiFi mode, the fail link repeats the
        // main button's hand-off to the next wizard step.
        if(isSelectWiFi) {
            mRootView.findViewById(R.id.set_wifi_fail).setVisibility(View.INVISIBLE);
            mRootView.findViewById(R.id.ap_block).setVisibility(View.INVISIBLE);
            mButtonSmartLink.setText(getString(R.string.next));
        }
        else {
            mRootView.findViewById(R.id.ap_block).setVisibility(View.INVISIBLE);
            mRootView.findViewById(R.id.set_wifi_fail).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    String ssid = mEditTextSSID.getText().toString();
                    String password = mEditTextPassword.getText().toString();
                    if (null == ssid || ssid.trim().length() == 0){
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mSwitchAp.setEnabled(true);
                                mActivity.showAppMsg(R.string.blank_ssid, 200);
                            }});
                        return;
                    }
                    if (null != password)
                        if(password.trim().length() > 0){
                        }
                    AddDeviceWithWiFiAPSecondWizardFragment fragment=new AddDeviceWithWiFiAPSecondWizardFragment();
                    Bundle data = new Bundle();
                    data.putString("wifi", ssid);
                    data.putString("wifi_password", password);
                    data.putInt("type", type);
                    mActivity.changCurrentUI(fragment, data);

                }});
        }

		return mRootView;
	}

	/**
	 * Registers WLANBroadcastReceiver at most once; a call while one is registered does nothing.
	 */
	public void registerReceiver() {
		if(null == mReceiver) {
			mReceiver  = new WLANBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			mActivity.registerReceiver(mReceiver, filter);
		}
	}

	/**
	 * Unregisters only when a receiver is held, then clears the field, so registerReceiver can
	 * create a new one later.
	 */
	public void unregisterReceiver() {
        if(null != mReceiver)
		    mActivity.unregisterReceiver(mReceiver);
		mReceiver = null;
	}

	/**
	 * The popup is built from m_24gWifis only when none exists. Dismissing it clears mPopMenu, so
	 * each scan's list gets a new popup.
	 */
	void showPopup()
    {
        if(null == mPopMenu) {
            initPopup();
        }
        if(null != mPopMenu) {
            mPopMenu.showAsDropDown(mEditTextSSID);
        }
    }

    /**
     * Keeps the SSIDs in the same order as m_24gWifis, so a clicked position selects the matching
     * ScanResult for both SSID and BSSID.
     */
    void initPopup()
    {
        contentView = (View)inflater.inflate(R.layout.pop_wifi_ap_list, null);
        ListView wifiApList = (ListView)contentView.findViewById(R.id.wifi_ap_list);
        int size = m_24gWifis.size();
        String[] aps = new String[size];

        for(int i=0;i<size;i++) {
            aps[i] = m_24gWifis.get(i).SSID;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,android.R.layout.simple_list_item_1,aps);
        wifiApList.setAdapter(adapter);

        wifiApList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(null != mEditTextSSID) {
                    strCur_Sel_ap = m_24gWifis.get(position).SSID;
                    strCur_Sel_apBSSID = m_24gWifis.get(position).BSSID;
                    mEditTextSSID.setText(m_24gWifis.get(position).SSID);
                }
                mPopMenu.dismiss();
            }

        });
        // Focusable, so it takes touch and key input while it is shown.
        mPopMenu = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);

        // An empty drawable is set as the background; a PopupWindow with a background closes on an
        // outside touch or a back press.
        BitmapDrawable dw = new BitmapDrawable();
        mPopMenu.setBackgroundDrawable(dw);

        // Re-enables the SSID field that its click handler disabled, and drops the popup so the
        // next list builds a new one.
        mPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            	mEditTextSSID.setClickable(true);
                mPopMenu = null;
            }
        });
    }

	/**
	 * Starts the single-device Esptouch run with the typed SSID and password. NO is the fourth
	 * parameter, which doInBackground parses.
	 */
	void startSetWifi() {
		String apSSID = mEditTextSSID.getText().toString();
		String apPassword = mEditTextPassword.getText().toString();
		String apBssid = mWifiAdmin.getWifiConnectedssid(true);
		EsptouchAsyncTask2 task = new EsptouchAsyncTask2();
		task.execute(apSSID, apBssid, apPassword, "NO");
	}

	public void showWifi5GPrompt() {
	    if(null == mActivity) return;
    }
	
    /**
     * used_ap_mode is cleared first. The polling loop in mApSetWiFiThread ignores interrupts and
     * stops only when this flag is false, an access point is found, or 60 s pass, so without it
     * closeAiApConnect's join would keep waiting. Both receivers are released before the threads
     * are closed.
     */
    @Override
    public void onDetach() {
    	used_ap_mode = false;
        unregisterReceiver();
        mActivity.unregisterReceiver(mWifiReceiver);
        closeAiApConnect();
        super.onDetach();
    }
    
    /**
     * Sets the title and back arrow only when mActivity is set and isHide is false.
     */
    private void initActionBar() {
		if ((null != mActivity) && !isHide) {
			mActivity.hideAddTv();
			mActivity.setLeftTitle(mActivity.getString(R.string.pop_search_local_device));
			mActivity.setLeftIcon(R.drawable.back,new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
                    if (null != mActivity) {
                        mActivity.back();
                    }
				}
			});
		}
	}
    
    @Override
	public String toString() {
		return DeviceFragment.class.getName();
	}
    
    public void onBack() {
    }

    /**
     * Shows a dialog with the MAC in upper case and a button that closes the dialog and copies
     * that text. The content view is set after show(), and the focus flags are cleared so the
     * keyboard can open in it. Returns null if any step throws.
     */
    AlertDialog showResultDialog(String mac)
    {
        try {
            final AlertDialog result = (new AlertDialog.Builder(mActivity)).create();
            result.show();
            result.getWindow().setContentView(R.layout.show_new_device_dialog);
            result.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            result.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            Button copyMac = (Button) result.findViewById(R.id.copy_mac);

            final TextView macView = (TextView) result.findViewById(R.id.tx_device_mac);

            macView.setText(mac.toUpperCase());

            copyMac.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        result.dismiss();
                    } catch (Exception e) {
                    }
                    String mac = macView.getText().toString();
                    ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(mac);
                    mActivity.showAppMsg(R.string.has_copy, 200);
                }
            });
            return result;
        }
        catch (Exception e){}
        return null;
    }

    /**
     * 获取第一个非回环IPv4地址所在网卡的MAC地址(大写十六进制字符串)
     */
    public static String getMacId(InetAddress localInetAddress){
        NetworkInterface networkInterface = null;
        boolean isFind = false;
        try {
            // Stops at the first interface that has a non-loopback address in dotted IPv4 form.
            // The passed address is only a starting value and is overwritten by each address
            // visited. Returns an empty string when the hardware address cannot be read.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements() && !isFind;) {
                networkInterface = en.nextElement();
                for (Enumeration<InetAddress> address = networkInterface.getInetAddresses(); address.hasMoreElements();) {
                    localInetAddress = address.nextElement();
                    if (!localInetAddress.isLoopbackAddress() && localInetAddress.getHostAddress().matches("(\\d{1,3}\\.){3}\\d{1,3}"))
                    {
                        isFind = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }

        if (localInetAddress != null) {
            try {
                return getMacFromBytes(networkInterface.getHardwareAddress());
            } catch (SocketException e) {
            }
        }
        return "";
    }
    /**
     * @param bytes MAC地址字节数组
     * @return  MAC地址字符串
     */
    private static String getMacFromBytes(byte[] bytes){
        StringBuffer mac = new StringBuffer();
        byte currentByte;
        // Each byte becomes exactly two hex digits, high nibble first. Masking before the shift
        // keeps a negative byte's sign bits out. For 0xA3, (0xA3 & 240) >> 4 is 10, giving a, and
        // 0xA3 & 15 is 3, so the pair is A3 after upper-casing. 0x05 gives 05, keeping its leading
        // zero, so six bytes always give 12 characters.
        for (byte b : bytes) {
            currentByte = (byte) ((b & 240) >> 4);
            mac.append(Integer.toHexString(currentByte));
            currentByte = (byte) (b & 15);
            mac.append(Integer.toHexString(currentByte));
        }
        return mac.toString().toUpperCase();
    }

	/**
	 * Runs one blocking Esptouch configuration for a single device, retries runs that finish
	 * without success, and turns a success into a device registration. Parameters, in order: SSID,
	 * BSSID, password, and YES or NO.
	 */
	private class EsptouchAsyncTask2 extends AsyncTask<String, Void, IEsptouchResult> {

		/**
		 * Replaced on every retry; the progress dialog's cancel handler interrupts whichever run
		 * is current.
		 */
		private IEsptouchTask mEsptouchTask;
		private ProgressDialog mProgressDialog;
		private AlertDialog mShowResultDlg;
		/**
		 * Retries used so far by this task instance.
		 */
		int mTimes = 0;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage(mActivity.getString(R.string.waiting_for_config));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
						if(null != mEsptouchTask) {
                            mEsptouchTask.interrupt();
                        }
				}
			});
			// Clicking only closes the dialog and does not stop the run; onPostExecute relabels
			// the button OK.
			mProgressDialog.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(R.string.done),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					});
			mProgressDialog.show();
			mProgressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
		}

		@Override
		protected IEsptouchResult doInBackground(String... params) {

			String apSsid = params[0];
			String apBssid = params[1];
			String apPassword = params[2];
			String isSu = params[3];
			boolean mbsu = false;
			// Any fourth value other than YES leaves mbsu false, the same as NO.
			if (isSu.equals("YES")) {
				mbsu=true;
			} else if (isSu.equals("NO")) {
				mbsu=false;
			}

			IEsptouchResult result = null;
			try{
				mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, mActivity);
				result = mEsptouchTask.executeForResult();
				// Retries while a run finishes neither successful nor cancelled, at most
				// TIMES_COUNT more times. With TIMES_COUNT at 3, a device that never answers is
				// tried four times. A null result or a cancellation stops at once.
				while ((null != result) && !result.isCancelled() && !result.isSuc()
						&& mTimes < TIMES_COUNT) {
					mTimes++;mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, mActivity);
					result = mEsptouchTask.executeForResult();
				}
			}
			catch(Exception e)
			{
				// Any exception while building or running a task returns null, which onPostExecute
				// treats like a cancellation.
				if(null != mHandler) {
					String msg = e.getLocalizedMessage();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
				return null;
			}
			return result;
		}

		/**
		 * On null or cancel, the dialog stays open with its button reading OK. On success, the
		 * BSSID the device reports is taken as its MAC only when it has 12 characters. A device
		 * already in HomeServerSocket's list just gets a success message; otherwise
		 * showManualAddDialog registers it. A failed run keeps the dialog open and shows the
		 * failure text.
		 */
		@Override
		protected void onPostExecute(IEsptouchResult result) {

			mProgressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			mProgressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("OK");
			if(null == result || result.isCancelled()) return;

			if (result.isSuc()) {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
				}
				mProgressDialog = null;
				if (null != mShowResultDlg) {
					try {
						mShowResultDlg.dismiss();
					} catch (Exception e) {
					}
					mShowResultDlg = null;
				}
				String mac = null;
                mac = result.getBssid();
                if(null != mac && mac.length() == 12) {
                    strDevMac = mac;
                }
				else return;

				ArrayList<DeviceInfo> devices = HomeServerSocket.getInstance().getDevices();
				if (null != devices && devices.size() > 0) {
				    String dev_mac = strDevMac.toUpperCase();
					for (int i = 0; i < devices.size(); i++) {
						if (devices.get(i).getMac().toUpperCase().equals(dev_mac)) {
							mActivity.showAppMsg(R.string.register_device_success, 200);

							return;
						}
					}
				}
				showManualAddDialog(false);
			} else {
				mProgressDialog.setMessage(mActivity.getString(R.string.ailink_failure));
			}
		}
	}
	//add host to account server from Station Mode
	void showManualAddDialog(boolean bsettlemet)
	{
		// Asks MainActivity to register strDevMac with the account server, then opens
		// AILinkApModeFragment with the same MAC.
		mActivity.addHost2ServerWhenConnected(strDevMac,type,strDevMac);
		AILinkApModeFragment fragment = new AILinkApModeFragment();
		Bundle data = new Bundle();
		data.putString("mac",strDevMac);
		mActivity.changCurrentUI(fragment, data);
	}

	/**
	 * Starts a manual add. A MAC already in HomeServerSocket's device list (compared without case)
	 * is rejected; otherwise the server is queried and the fragment waits for onQuery. The waiting
	 * dialog shows the please_press_the_button text and is created only when none is open, so a
	 * second call keeps the first dialog.
	 */
	void addDevices2Server(String name, String mac)
	{
		mstrAddName = name;
		mstrAddmac = mac.toUpperCase();
		//判断是否已经注册
		ArrayList<DeviceInfo> devices = HomeServerSocket.getInstance().getDevices();
		if(null != devices && devices.size() > 0)
		{
		    String dev_mac = mac.toUpperCase();
			for(int i=0;i<devices.size();i++) {
				if(devices.get(i).getMac().toUpperCase().equals(dev_mac)) {
					mActivity.showAppMsg(R.string.device_has_added, 200);
					return;
				}
			}
		}
		// The answer comes back later through onQuery on this fragment.
		HomeServerSocket.getInstance().queryDevice(mac.toUpperCase(),this);
		if(null == mAuthProgressDlg) {
			mAuthProgressDlg = new ProgressDialog(mActivity);
			mAuthProgressDlg.setMessage(mActivity.getString(R.string.please_press_the_button));
			mAuthProgressDlg.setCanceledOnTouchOutside(false);
			// A back press and the Done button both just close the dialog; neither withdraws the
			// server query.
			mAuthProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
						if(null != mAuthProgressDlg)
							try{
								mAuthProgressDlg.dismiss();
							}
							catch(Exception e){}
                    mAuthProgressDlg = null;
				}
			});
			mAuthProgressDlg.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(R.string.done), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
						if(null != mAuthProgressDlg)
							try{
								mAuthProgressDlg.dismiss();
							}
							catch(Exception e){}
                    mAuthProgressDlg = null;
				}
			});
			mAuthProgressDlg.show();
			mAuthProgressDlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
		}
	}

    @Override
    public void onGetNickname(String mac, String nickname) {

    }

    /**
     * Ignored unless the MAC equals the MAC field's current text, so an answer for an entry the
     * user has since edited is dropped. With online at 0 or -1, the waiting dialog is replaced by
     * a message dialog with its spinner hidden, showing device_offline_to_reg or
     * device_is_not_exist. Any other value requests the device through ApplyToUse and sets a
     * 30-second timeout that onDone cancels.
     */
    @Override
	public void onQuery(final String mac, final int online) {
		if(null != mac && mac.toUpperCase().equals(mDev_mac.getText().toString().toUpperCase())) {
			if(0 == online || -1 == online) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (null != mAuthProgressDlg) {
								try {
									mAuthProgressDlg.dismiss();
								} catch (Exception e) {
								}
							}
							mAuthProgressDlg = null;
							String strMsg ="";
							if((0 == online) && getUserVisibleHint())
                        		strMsg = mActivity.getString(R.string.device_offline_to_reg);
                            else
							if((-1 == online) && getUserVisibleHint())
								strMsg = mActivity.getString(R.string.device_is_not_exist);

							// The message dialog is built only while the screen is visible; when
							// it is hidden, the old dialog is still closed and nothing replaces
							// it.
							if (null == mAuthProgressDlg && getUserVisibleHint()) {
								mAuthProgressDlg = new ProgressDialog(mActivity);
								mAuthProgressDlg.setMessage(strMsg);
								mAuthProgressDlg.setCanceledOnTouchOutside(false);
								mAuthProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										if (null != mAuthProgressDlg)
											try {
												mAuthProgressDlg.dismiss();
											} catch (Exception e) {
											}
										mAuthProgressDlg = null;
									}
								});
								mAuthProgressDlg.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(R.string.done), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (null != mAuthProgressDlg)
											try {
												mAuthProgressDlg.dismiss();
											} catch (Exception e) {
											}
										mAuthProgressDlg = null;
									}
								});
								mAuthProgressDlg.show();
								ProgressBar bar = (ProgressBar)mAuthProgressDlg.findViewById(android.R.id.progress);
								if(null != bar)
									bar.setVisibility(View.GONE);
								mAuthProgressDlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
							}
						}
						catch(Exception e){}
					}
				});
			}
			else {
				// Sends the model type and the typed name with the request.
				HomeServerSocket.getInstance().ApplyToUse(mac.toUpperCase(), type, mstrAddName, mActivity,this);
				// Stored in mTimeout so onDone can remove it. After 30 000 ms without onDone, the
				// dialog closes; if the fragment is still attached, the timeout message shows
				// (when visible) and the activity goes back.
				mHandler.postDelayed(mTimeout = new Runnable() {
					@Override
					public void run() {
						if (null != mAuthProgressDlg)
							try {
								mAuthProgressDlg.dismiss();
							} catch (Exception e) {
							}
						mAuthProgressDlg = null;
						if(isAdded()) {
                            if(getUserVisibleHint()) {
                            mActivity.showAppMsg(R.string.add_device_timeout, 200);
                        }
                            if(null != mActivity) {
                                mActivity.onBackPressed();
                            }
                        }
                    }
				},30*1000);
			}
		}
	}

	// The outcome, added or refused, is told by MainActivity.AuthorResult.
	@Override
	public void onDone() {
		// Removes the pending timeout so it cannot go back after the server has answered. The
		// dialog is closed 50 ms later on mHandler's thread.
		mHandler.removeCallbacks(mTimeout);
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(null != mAuthProgressDlg) {
					try {
						mAuthProgressDlg.dismiss();
					} catch (Exception e) {
					}
					mAuthProgressDlg = null;
				}
			}
		},50);
	}

	/**
	 * Joins the device's own access point and sends it the home network. Needs a non-blank SSID
	 * and password; otherwise it re-enables the AP switch and shows a message. The switch stays
	 * disabled while the work runs and is re-enabled on timeout or when connect2AIAP's checks
	 * fail.
	 */
	public void connectAIAp() {
        if(null == mEditTextSSID || null == mEditTextPassword) return;
		String strSsid = mEditTextSSID.getText().toString();
		String strPwd = mEditTextPassword.getText().toString();
		if(null == strSsid || 0 == strSsid.trim().length()) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mSwitchAp.setEnabled(true);
					mActivity.showAppMsg(R.string.blank_ssid, 200);
				}});
			return;
		}
		if(null == strPwd || 0 == strPwd.trim().length()) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mSwitchAp.setEnabled(true);
					mActivity.showAppMsg(R.string.blank_pwd, 200);
				}});
			return;
		}
		//提交连接AI 后，开始计时
		mSwitchAp.setEnabled(false);
		// Runs off the UI thread because it can poll for up to a minute.
		mApSetWiFiThread =  new Thread(){
			public void run() {
				WifiAdmin wifiAdmin = WifiAdmin.getInstance(mActivity);
				if(null == wifiAdmin) return;
				boolean isWifiEnable = wifiAdmin.isWifiEnabled();
				if(!isWifiEnable) {
					wifiAdmin.openWifi();
				}
				// Unregistered here and registered again only when a new connection is started
				// below, so the receiver reacts only to that connection.
				unregisterReceiver();
				//扫描
				wifiAdmin.startScan();
				String cur_ssid = wifiAdmin.getConnectionSSID();
                String cur_bssid = wifiAdmin.getConnectionBSSID();
				boolean isAlreadyConnected = false;
				// When the phone is already on a WiFi_Socket network, its BSSID is taken as the
				// device MAC and the scan loop is skipped.
				if(null != cur_ssid && cur_ssid.startsWith("WiFi_Socket")) {
				    wifi_mac = cur_bssid;
                    isAlreadyConnected = true;
                }
                else
                    wifi_mac = "";

				long startTime = System.currentTimeMillis();
				boolean isAp = false;

				String ssid = "";
                String bssid = "";
				String capabilities = "";
				boolean bTimeOut = false;
				// Polls the scan list about every 120 ms until an SSID starting with WiFi_Socket
				// appears, AP mode is switched off, or 60 s pass. The sleeps ignore interrupts, so
				// only these conditions end the loop. Every entry is checked with no break, so
				// when several devices broadcast, the last match wins.
				while((used_ap_mode) && !isAp && !isAlreadyConnected && !bTimeOut) {
                    try{sleep(100);} catch (Exception e){}

					List<ScanResult> wifis = wifiAdmin.getWifiList();
					if(null != wifis && wifis.size() > 0) {
						for(int i=0;i<wifis.size();i++) {
							ScanResult result = wifis.get(i);
							if(null != result && null != result.SSID) {
								if(result.SSID.startsWith("WiFi_Socket")) {
									isAp = true;
									ssid = result.SSID;
                                    bssid = result.BSSID;
									wifi_mac = result.BSSID;
									capabilities = result.capabilities;
								}
							}
						}
					}
					try{sleep(20);}catch(Exception eee) {}
					long currentTime = System.currentTimeMillis();
					// On timeout, the message and the switch reset run on the UI thread, and the
					// thread ends without connecting.
					if((currentTime - startTime) >= 60*1000) {
						bTimeOut = true;
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								mSwitchAp.setEnabled(true);
                                mActivity.showAppMsg(R.string.time_out, 500);
							}
						});
					}
				}
                // Drops the current network when its SSID differs, then joins the found AP by
                // SSID, BSSID and capabilities. WLANBroadcastReceiver catches the resulting
                // CONNECTED event and starts connect2AIAP.
                if(isAp && !isAlreadyConnected) {
                	registerReceiver();
    				if(null == wifiAdmin) {
                        wifiAdmin = WifiAdmin.getInstance(mActivity);
                    }
                    if(null != cur_ssid && !cur_ssid.equals(ssid))
                        wifiAdmin.disCurConnection();
                    wifiAdmin.connectBSSID(ssid, bssid, capabilities,"");
                }
                else
                if(isAlreadyConnected) {
                	if(!used_ap_mode) return;
					mCommunicationThread = new Thread() {
						@Override
						public void run() {
							connect2AIAP(strSsid,strPwd);
						}
					};
					mCommunicationThread.start();
                }
            }
        };
        mApSetWiFiThread.start();
    }

    /**
     * Blocks the caller until both worker threads end. The AP thread is joined first. For the
     * communication thread, the socket is closed after the interrupt so a blocked connect or read
     * fails and the thread can finish.
     */
    void closeAiApConnect()
	{
		if(null != mApSetWiFiThread) {
			mApSetWiFiThread.interrupt();
			try{mApSetWiFiThread.join();} catch (InterruptedException e){}
			mApSetWiFiThread = null;
		}
		if(null != mCommunicationThread) {
			mCommunicationThread.interrupt();
			if(null != mSocket) {
				try {mSocket.close();} catch (Exception e) {}
			}
			try {mCommunicationThread.join();} catch (InterruptedException e) {}
			mCommunicationThread = null;
		}
	}

	/**
	 * Runs on a worker thread. It repeats connectAIAp's checks because WLANBroadcastReceiver calls
	 * it straight with the field values.
	 */
	void connect2AIAP(String strSsid,String strPwd) {
		if(null == strSsid || 0 == strSsid.trim().length()) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mSwitchAp.setEnabled(true);
					mActivity.showAppMsg(R.string.blank_ssid, 200);
				}});
			return;
		}
		if(null == strPwd || 0 == strPwd.trim().length()) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mSwitchAp.setEnabled(true);
					mActivity.showAppMsg(R.string.blank_pwd, 200);
				}});
			return;
		}

		// Waits 600 ms after joining before opening the socket.
		try{Thread.sleep(600);} catch (Exception e){}
		//连上AP后,建立socket连接，发送+CONFIG:ssid,pwd,\r\n

		OutputStream out = null;
		InputStream in = null;
		int times =0;
		// The break after finally ends the loop after one pass on every path, including after an
		// exception.
		while(times < 3)
		{
			try {
				mSocket = new Socket(Constants.url.DEVICE_AP_SERVER, Constants.url.DEVICE_AP_PORT);
				if(null != mSocket && mSocket.isConnected()) {
					out = mSocket.getOutputStream();
					in = mSocket.getInputStream();
					String strOut;
					if(sync_timezone) {
						strOut = "+CONFIG:" + strSsid + "," + strPwd + ",\r\n";
					}
					else {
						strOut = "+CONFIG:" + strSsid + "," + strPwd + ",\r\n";
					}
					// For SSID HomeNet and password secret, the line sent is
					// +CONFIG:HomeNet,secret, followed by CRLF.
					out.write(strOut.getBytes());
					out.flush();
					byte buffer[] = new byte[1024];

					// One read of up to 1024 bytes is taken as the whole reply.
					int c = in.read(buffer);
					if(c > 0) {
						String strIn = "";
						try {
							strIn = new String(buffer, 0, c, "utf-8");
							// A reply that starts with W230 OK or OK followed by CRLF carries the
							// device MAC after that prefix. For OK, CRLF, A1B2C3D4E5F6, CRLF, the
							// prefix is cut and all CRLFs removed, giving A1B2C3D4E5F6, which is
							// shown and passed to AILinkApModeFragment. Any other reply is dropped
							// without a message.
							if(strIn.startsWith("W230 OK\r\n") || strIn.startsWith("OK\r\n")) {
								String strPre = "W230 OK\r\n";
								if (strIn.startsWith("OK\r\n")) {
									strPre = "OK\r\n";
								}
								final String strMac = strIn.substring(strPre.length());
								if(null != mHandler) {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											strDevMac = strMac.replaceAll("\r\n","");

											if(null != mApDev_mac) {
												mApDev_mac.setText(strDevMac);
											}
											AILinkApModeFragment fragment=new AILinkApModeFragment();
											Bundle data = new Bundle();
											data.putString("mac", strDevMac);
											mActivity.changCurrentUI(fragment, data);
										}
									});
								}
							}
						} catch (Exception e) {
						}
					}
					break;
				}
			} catch (Exception e) {
				// The error is logged and its localized message is shown on the UI thread.
				e.printStackTrace();
				if(null != mHandler)
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mActivity.showAppMessage(e.getLocalizedMessage(), 800);
						}
					});
			}
			finally {
				// Only the streams are closed here; mSocket keeps its reference for
				// closeAiApConnect.
				if (null != out) {
					try {
						out.close();
					} catch (Exception e) {
					}
					out = null;
				}
				if (null != in) {
					try {
						in.close();
					} catch (Exception e) {
					}
					in = null;
				}
			}
			break;
		}
	}

	/**
	 * Reacts only to CONNECTED states. When the connected SSID starts with WiFi_Socket, it starts
	 * a thread that sends the SSID and password currently in the fields to the device.
	 */
	private class WLANBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (null != intent && intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo networkInfo = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				NetworkInfo.State state = networkInfo.getState();
				if (state.equals(NetworkInfo.State.CONNECTED)) {
					WifiAdmin wifiAdmin = WifiAdmin.getInstance(mActivity);
					if(null == wifiAdmin) return;
                    String ssid = wifiAdmin.getConnectionSSID();

					if(null != ssid && ssid.startsWith("WiFi_Socket")) {
						// Each such broadcast starts a new thread and replaces the reference held
						// in mCommunicationThread.
						mCommunicationThread = new Thread() {
							@Override
							public void run() {
								// 发送连接相关的信息和命令
								if(null != mEditTextSSID && null != mEditTextPassword) {
                                    String strSsid = mEditTextSSID.getText().toString();
                                    String strPwd = mEditTextPassword.getText().toString();
                                    connect2AIAP(strSsid, strPwd);
                                }
							}
						};
						mCommunicationThread.start();
					}
                }
            }
        }
    }

	/**
	 * A null WifiInfo cancels a running EsptouchAsyncTask4 and tells the user the network went
	 * away.
	 */
	private void onWifiChanged(WifiInfo info) {
		if (info == null) {
			if (null != mTask) {
				mTask.cancelEsptouch();
				mTask = null;
				new AlertDialog.Builder(mActivity)
						.setMessage("Wifi disconnected or changed")
						.setNegativeButton(android.R.string.cancel, null).show();
			}
		} else {
			String wifiSsid = info.getSSID();
			// Strips the surrounding quotes that Android puts around SSIDs, so "Home" becomes
			// Home.
			if (wifiSsid.startsWith("\"")
					&& wifiSsid.endsWith("\"")) {
				wifiSsid = wifiSsid.substring(1, wifiSsid.length() - 1);
			}
			EspUtils.getOriginalSsidBytes(info);
			info.getBSSID();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				info.getFrequency();
			}
		}
    }

	/**
	 * Esptouch run for several devices. Parameters are the SSID, BSSID and password as bytes, plus
	 * the wanted device count as decimal text. The activity is held through a WeakReference and
	 * read again in each step.
	 */
	private class EsptouchAsyncTask4 extends AsyncTask<byte[], Void, List<IEsptouchResult>> {
		private WeakReference<MainActivity> mActivity;
		private IEsptouchTask mEsptouchTask;
		/**
		 * Guards the creation of mEsptouchTask in doInBackground against the dialog's cancel
		 * handler, so a cancel sees either no task or a fully set-up one.
		 */
		private final Object mLock = new Object();
		private ProgressDialog mProgressDialog;
		private AlertDialog mShowResultDlg;
		
		/**
		 * Cancels the AsyncTask, closes both dialogs and interrupts the Esptouch run;
		 * onWifiChanged calls it when Wi-Fi drops.
		 */
		void cancelEsptouch() {
			cancel(true);
			if(null != mProgressDialog)
				mProgressDialog.dismiss();
			if(null != mShowResultDlg)
				mShowResultDlg.dismiss();
			if (null != mEsptouchTask) {
				mEsptouchTask.interrupt();
			}
		}

        EsptouchAsyncTask4(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

		@Override
		protected void onPreExecute() {
			Activity activity = mActivity.get();
			mProgressDialog = new ProgressDialog(activity);
			mProgressDialog.setMessage(activity.getString(R.string.waiting_for_config));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					synchronized (mLock) {
						Log.i("AILINK", "progress dialog back pressed canceled");
						if (mEsptouchTask != null) {
							mEsptouchTask.interrupt();
						}
					}
				}
			});
			mProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getText(R.string.done),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					});
			mProgressDialog.show();
		}

		@Override
		protected List<IEsptouchResult> doInBackground(byte[]... params) {
			MainActivity activity = mActivity.get();
			int taskResultCount = 1;
			synchronized (mLock) {
				byte[] apSsid = params[0];
				byte[] apBssid = params[1];
				byte[] apPassword = params[2];
				byte[] deviceCountData = params[3];
				// An empty count becomes -1 for executeForResults. Otherwise the bytes must be
				// decimal digits: 3 asks for three results, and anything non-numeric throws
				// NumberFormatException.
				taskResultCount = deviceCountData.length == 0 ? -1 : Integer.parseInt(new String(deviceCountData));
				Context context = activity.getApplicationContext();
				mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, null, context);
				mEsptouchTask.setEsptouchListener(myListener);
			}
			// Called outside the lock, so a cancel can take the lock and interrupt the run while
			// this call blocks.
			List<IEsptouchResult> resultList = mEsptouchTask.executeForResults(taskResultCount);
			return resultList;
		}

		@Override
		protected void onPostExecute(List<IEsptouchResult> result) {
			MainActivity activity = mActivity.get();
			mProgressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
			mProgressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText("OK");
			if (result != null) {

				// Only the first result decides cancellation and success; the loop below then
				// takes the first entry whose BSSID has 12 characters.
				IEsptouchResult firstResult = result.get(0);
				// check whether the task is cancelled and no results received
				if (firstResult != null && !firstResult.isCancelled()) {
					if (firstResult.isSuc()) {
						try {
							mProgressDialog.dismiss();
						} catch (Exception e) {
						}
						mProgressDialog = null;
						if (null != mShowResultDlg) {
							try {
								mShowResultDlg.dismiss();
							} catch (Exception e) {
							}
							mShowResultDlg = null;
						}
						String mac = null;
						// only the first result with a valid MAC is handled
						for (IEsptouchResult resultInList : result) {
							mac = resultInList.getBssid();
							if (null != mac && mac.length() == 12) {
								// Uppercased here, whereas EsptouchAsyncTask2 stores the BSSID as
								// reported.
								strDevMac = mac.toUpperCase();
							} else continue;

							ArrayList<DeviceInfo> devices = HomeServerSocket.getInstance().getDevices();
							if (null != devices && devices.size() > 0) {
							    String dev_mac = strDevMac.toUpperCase();
								for (int i = 0; i < devices.size(); i++) {
									if (devices.get(i).getMac().toUpperCase().equals(dev_mac)) {
										// An already known device gets the success message and
										// handling stops there.
										activity.showAppMsg(R.string.register_device_success, 200);
										return;
									}
								}
							}
							showManualAddDialog(false);
							break;
						}

					}
					else
					{
						mProgressDialog.setMessage(activity.getString(R.string.ailink_failure));						
					}
				}
			}
			// Clears the fragment's reference so onWifiChanged no longer cancels this finished
			// task.
			mTask = null;
		}
	}
}
