/*
 * Shows and sets the two delay timers of one device, whose name and MAC come from the fragment
 * arguments. In onAttach the fragment registers with the HomeServerSocket singleton as both its
 * sync-module callback and a device-info callback, then asks that device's module to sync. When a
 * sync reply with code 0 arrives for this MAC while the page is visible, the two fields are
 * refilled from the cached DeviceInfo delays. Each confirm button checks its field, saves the
 * minutes in ClientPreference and sends the delay through HomeServerSocket. The has_initview flag
 * keeps sync refreshes from writing to the fields before initViews has bound them.
 */
package com.calretec.smarthome.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.calretec.smarthome.bean.DeviceInfo;
import com.calretec.smarthome.bean.HomeServerSocket;
import com.calretec.smarthome.bean.IDeviceInfoCallBack;
import com.calretec.smarthome.utils.Notify;
import com.calretec.smarthome.utils.ServerResult;
import com.calretec.wifi.ClientPreference;
import com.calretec.wifi.R;

public class W220TimerFragment extends BaseFragment implements IDeviceInfoCallBack, HomeServerSocket.iSyncModuleCallBack {
    /**
     * deviceMac is the key for every socket call, preference write and callback filter below; it
     * stays null until the arguments are read.
     */
    String deviceName;
    String deviceMac;
    /**
     * Set to true only at the end of initViews and never reset here; the posted SyncModule refresh
     * checks it so it never writes to unbound fields.
     */
    boolean has_initview = false;
    EditText mOff_delay = null;
    EditText mOn_delay = null;
    ImageView mOff_Ok = null;
    ImageView mOn_Ok = null;

    @Override
    public void notifyDevices(String strMac, Notify notify) {

    }

    @Override
    @Deprecated
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are read here only when no MAC is known yet, so an existing MAC is kept. With
        // no usable MAC, no sync is requested.
        if (null == deviceMac || deviceMac.length() == 0) {
            Bundle args = getArguments();
            if (args != null) {
                deviceName = args.getString("device_name");
                deviceMac = args.getString("dev_mac");
            }
        }
        // The sync callback is set before syncModule is called, so the reply to that request has
        // this fragment to report to.
        HomeServerSocket.getInstance().setSyncModuleCallBack(this);
        if (null != deviceMac && deviceMac.length() > 0) {
            HomeServerSocket.getInstance().syncModule(deviceMac, 0);
        }
        // Paired with removeCallback in onDetach, which ends the device-info updates once the
        // fragment leaves its activity.
        HomeServerSocket.getInstance().addCallback(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        HomeServerSocket.getInstance().removeCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container, no view is created at all.
        if (null == container) {
            return null;
        }
        // mRootView is kept across view recreations, so inflation and initViews run once per
        // fragment instance, while initActionBar below runs on every call and refreshes the title
        // bar and fields.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.w220_timer_fragment, container, false);
            if (mRootView != null) {
                Bundle args = getArguments();
                if (args != null) {
                    deviceName = args.getString("device_name");
                    deviceMac = args.getString("dev_mac");
                }
            }
            initViews(mRootView);
        }
        initActionBar();
        return mRootView;
    }

    private void initActionBar() {
        // The title bar is set up only when an activity is attached and the page is not marked
        // hidden; the fields are filled either way.
        if (mActivity != null && !isHide) {
            mActivity.hideAddTv();
            mActivity.setLeftIcon(R.drawable.back, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mActivity != null) {
                        mActivity.back();
                    }
                }
            });
            mActivity.setLeftTitle(getString(R.string.power_title));
            mActivity.setPageIcon(R.drawable.power_titlebar);
        }
        // The first field shows the device's on_delay and the second its off_delay; a value of 0
        // or less leaves the field empty. Example: on_delay 30 and off_delay 0 give "30" and "".
        DeviceInfo device = HomeServerSocket.getInstance().getDeviceInfo(deviceMac);
        if (null != device) {
            if (null != mOff_delay) {
                if (device.getDelay().getOn_delay() > 0) {
                    mOff_delay.setText("" + device.getDelay().getOn_delay());
                } else {
                    mOff_delay.setText("");
                }
            }
            if (null != mOn_delay) {
                if (device.getDelay().getOff_delay() > 0) {
                    mOn_delay.setText("" + device.getDelay().getOff_delay());
                } else {
                    mOn_delay.setText("");
                }
            }
        }
    }


    /**
     * Binds the delay inputs and their confirm buttons.
     *
     * @param mView
     */
    private void initViews(View mView) {
        mOff_delay = (EditText) mView.findViewById(R.id.first_delay_duration);
        mOn_delay = (EditText) mView.findViewById(R.id.second_delay_duration);
        mOff_Ok = (ImageView) mView.findViewById(R.id.first_ok);
        if (null != mOff_Ok) {
            mOff_Ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String setText = mOff_delay.getText().toString();
                    // Empty text, text that is no int and values above 3600 are rejected with a
                    // message. Negative numbers get through this check.
                    if (setText.length() == 0 || (setText.length() > 0 && (PowerFragment.parseDelayInput(setText) > 3600))) {
                        if (mActivity != null) {
                            mActivity.showAppMsg(R.string.input_0_3600, 200);
                        }
                        return;
                    }
                    // After the check, text such as "15" becomes 15 minutes; that value is saved
                    // for this MAC and then sent.
                    int minutes = Integer.parseInt(setText);
                    ClientPreference.getInstance(mActivity).setDelayTurnOnValue(deviceMac, minutes);
                    // Both buttons send true as the third argument and differ only in the last
                    // one, false here and true for the second button.
                    HomeServerSocket.getInstance().delayToTurnOnOrTurnOff(deviceMac, minutes, true, false);
                }
            });
        }
        mOn_Ok = (ImageView) mView.findViewById(R.id.turn_off_checkbox);
        if (null != mOn_Ok) {
            mOn_Ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This reads mOn_delay, so this button sends the number typed in the second
                    // field.
                    String setText = mOn_delay.getText().toString();
                    if (setText.length() == 0 || (setText.length() > 0 && (PowerFragment.parseDelayInput(setText) > 3600))) {
                        if (mActivity != null) {
                            mActivity.showAppMsg(R.string.input_0_3600, 200);
                        }
                        return;
                    }
                    int minutes = Integer.parseInt(setText);
                    ClientPreference.getInstance(mActivity).setDelayTurnOnValue(deviceMac, minutes);
                    // Saved under the same setDelayTurnOnValue key as the first button, so
                    // whichever button was pressed last sets the stored value.
                    HomeServerSocket.getInstance().delayToTurnOnOrTurnOff(deviceMac, minutes, true, true);
                }
            });
        }
        has_initview = true;
    }

    /**
     * A Handler created with no arguments uses the looper of the thread that builds the fragment.
     * The callbacks below post their work to it, so that work runs there and not on whatever
     * thread calls them.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    @Override
    public String toString() {
        return DeviceFragment.class.getName();
    }

    @Override
    public void updateOffline() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

            }
        });

    }

    @Override
    public void updateDeviceOnline(final String strMac, final boolean isON) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Events for other devices are filtered out by comparing with this page's MAC; a
                // null deviceMac matches nothing.
                if (null != deviceMac && deviceMac.equals(strMac)) {

                }
            }
        });
    }

    @Override
    public void updateDevices(ServerResult result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The visibility hint is read on the handler's thread when the runnable runs.
                boolean visible = getUserVisibleHint();
                if (!visible) {

                }
            }
        });

    }

    @Override
    public void updateStatus(String strMac, int type, boolean isONOFF) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public String getDeviceMac() {
        return deviceMac;
    }

    @Override
    public void SyncModule(String strMac, int code) {
        // Only a code of 0 for this device, while the page is visible, leads to a refresh. The
        // check runs on the calling thread and is repeated inside the runnable, because the page
        // can be hidden between post and run.
        boolean visible = getUserVisibleHint();
        if (visible && strMac.equals(deviceMac) && 0 == code) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (has_initview && getUserVisibleHint()) {//only refresh current view
                        // Uses the same field mapping as initActionBar: on_delay goes to the first
                        // field and off_delay to the second, and values of 0 or less leave the
                        // field empty.
                        DeviceInfo device = HomeServerSocket.getInstance().getDeviceInfo(deviceMac);
                        if (null != device) {
                            if (null != mOff_delay) {
                                if (device.getDelay().getOn_delay() > 0) {
                                    mOff_delay.setText("" + device.getDelay().getOn_delay());
                                } else {
                                    mOff_delay.setText("");
                                }
                            }
                            if (null != mOn_delay) {
                                if (device.getDelay().getOff_delay() > 0) {
                                    mOn_delay.setText("" + device.getDelay().getOff_delay());
                                } else {
                                    mOn_delay.setText("");
                                }
                            }
                        }
                    }
                }
            });
        }
    }


    @Override
    public void SyncW240Sensors(String strMac, String data) {
        // Returns early for a null or empty payload or for another device's MAC; accepted payloads
        // lead to no further action here.
        if (null == strMac || !strMac.equals(deviceMac) || null == data || data.length() == 0)
            return;
    }
}
