/*
 * Shows and edits two timed schedules for one device, a clock schedule and a defence (monitor)
 * schedule. Each schedule has an on/off state, a mode picked from the operater_mode string array,
 * and a start and end time in HH:MM form. onAttach takes the device MAC from the fragment
 * arguments, registers this fragment as the HomeServerSocket sync callback and asks for a type 2
 * sync. initViews fills the views first from ClientPreference and then from any DeviceInfo the
 * socket already holds, and SyncModule repeats the DeviceInfo step when a type 2 sync arrives.
 * On/off and save clicks read the mode and times back from the views, store them in
 * ClientPreference where shown, and send them with setClock or setMonitorClock.
 */
package com.calretec.smarthome.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretec.smarthome.bean.DeviceInfo;
import com.calretec.smarthome.bean.HomeServerSocket;
import com.calretec.smarthome.widget.timeselector.TimeSelector;
import com.calretec.smarthome.widget.timeselector.TimeSelector.ResultHandler;
import com.calretec.wifi.ClientPreference;
import com.calretec.wifi.R;

import java.util.Locale;

public class ClockFragment extends BaseFragment implements
		HomeServerSocket.iSyncModuleCallBack {
	/**
	 * Inflated once and kept, so later onCreateView calls return the same view and do not run
	 * initViews again.
	 */
	private View mRootView = null;

	/**
	 * Last known on/off state of the clock schedule; set from DeviceInfo and by the on/off
	 * buttons, and sent unchanged by the save button.
	 */
	boolean mClock_statte_On = false;
	/**
	 * Same role as mClock_statte_On, for the defence schedule sent through setMonitorClock.
	 */
	boolean mDefence_state_On = false;

	ImageView mClockOff = null;
	ImageView mClockOn = null;

	ImageView mDefenceOff = null;
	ImageView mDefenceOn = null;

	View mClockPopBtn = null;
	View mDefencePopBtn = null;

	TextView mTurnon_mode = null;
	TextView mDefence_mode = null;

	/**
	 * A mode's index in this array is the type number that is stored in ClientPreference and sent
	 * to HomeServerSocket, and device type numbers are mapped back to names through it.
	 */
	String[] modes = null;

	TextView mClock_start = null;
	TextView mClock_end = null;
	TextView mDefence_end = null;
	TextView mDefence_start = null;

	Button mSaveClockBtn = null;
	Button mSaveMonitorBtn = null;

	private TimeSelector timeSelector = null;
	private String deviceName = "";
	private String deviceMac = "";
	
    /**
     * Shared by showClockMode and showDefenceMode, so only one mode picker can be open at a time.
     */
    AlertDialog mSelectMode = null;
 
	/**
	 * Set at the end of initViews; SyncModule changes no view until it is true.
	 */
	boolean has_initview = false;

	/**
	 * Handles no messages; SyncModule only posts Runnables to it, and they run on the Looper of
	 * the thread that created the fragment.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};

	void showNetworkExeption()
	{
		// The message is shown only while the fragment is visible to the user.
		if(this.getUserVisibleHint()){
			mActivity.showAppMsg(R.string.netwok_exception, 200);
		}
	}
	@Deprecated
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Arguments are read only while no MAC is known, so a MAC that is already set survives a
		// re-attach.
		if (deviceMac == null || deviceMac.length() == 0) {
			Bundle data = getArguments();
			if (data != null) {
				deviceName = data.getString("device_name");
				deviceMac = data.getString("dev_mac");
			}
		}
		// The callback is registered before the sync request so that the reply reaches SyncModule,
		// which accepts only type 2, the value requested here.
		HomeServerSocket.getInstance().setSyncModuleCallBack(this);
		if (deviceMac != null && deviceMac.length() > 0) {
			HomeServerSocket.getInstance().syncModule(deviceMac, 2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent container no view is built, and initViews never runs.
		if (container == null) {
			return null;
		}

		// Reloaded on every call, even when the cached root view is reused.
		modes = mActivity.getResources().getStringArray(R.array.operater_mode);
		if (mRootView == null) {	
			String mLanguage = ClientPreference.getInstance(mActivity).getCurrentLanguage();
			String cur_lang = Locale.getDefault().getLanguage();
			// The _sl layout is used when the stored language is exactly "SL" or "sl", or when the
			// system locale language is "sl".
			if(mLanguage.equals("SL") || mLanguage.equals("sl") || cur_lang.equals("sl")){
				mRootView = inflater.inflate(R.layout.clock_fragment_sl, container, false);
			}else {
				mRootView = inflater.inflate(R.layout.clock_fragment, container, false);
			}
			
			// deviceMac must be set before initViews, which looks up both the preferences and the
			// DeviceInfo by it.
			Bundle data = getArguments();
			if (data != null) {
				deviceName = data.getString("device_name");
				deviceMac = data.getString("dev_mac");
			}
			initViews(mRootView);	
		}
		initActionBar();
		return mRootView;
	}

	
	private void initActionBar(){
		// The title bar is left untouched while there is no activity or while isHide is set.
		if(mActivity == null || isHide){
			return;
		}
		
		mActivity.hideAddTv();
		mActivity.setLeftIcon(R.drawable.back, new OnClickListener() {			
			public void onClick(View v) {
				if(mActivity != null){
					mActivity.back();
				}
			}
		});

		mActivity.setLeftTitle(getString(R.string.clock_title));	
		mActivity.setPageIcon(R.drawable.clock_titlebar);
	}
	
	/**
	 * Opens a TimeSelector seeded with the hour and minute from text and writes the picked time
	 * back into tv. Text containing "-" is treated as "00:00". Text that does not split on ":"
	 * into exactly two parts opens nothing: "07:30" gives "07" and "30", while "0730" gives one
	 * part and returns.
	 */
	void changeTime(final TextView tv, String text) {
		if (text == null || text.length() <= 0) {
			return;
		}
		if (text.contains("-")) {
			text = "00:00";
		}
		String[] time = text.split(":");
		if (time == null || time.length != 2) {
			return;
		}
		timeSelector = new TimeSelector(mActivity, new ResultHandler() {
			public void handle(String time) {
				if (tv != null) {
					tv.setText(time);
				}
			}
		}, time[0], time[1]);
		timeSelector.show();
	}

	

	/**
	 * Finds each control, wires its click handler and fills it, first from ClientPreference and
	 * then from DeviceInfo when the socket has one, so device values win over stored ones. The
	 * on/off handlers are set before the mode and time views are looked up, but they read those
	 * views only when clicked.
	 */
	private void initViews(View decor) {

		mClockOn = (ImageView) decor.findViewById(R.id.turn_on_checkbox);
		if (mClockOn != null) {
			mClockOn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Times must be in HH:MM form: characters 0-1 are the hour and 3-4 the minute,
					// so "07:45" gives 7 and 45, while shorter or non-numeric text throws.
					String start = mClock_start.getText().toString();
					String end = mClock_end.getText().toString();
					int start_h = Integer.parseInt(start.substring(0, 2));
					int start_m = Integer.parseInt(start.substring(3, 5));
					int end_h = Integer.parseInt(end.substring(0, 2));
					int end_m = Integer.parseInt(end.substring(3, 5));
					String mode_str = mTurnon_mode.getText().toString();

					// type stays 0 when the shown text matches no mode name; otherwise it is the
					// index of the first match, so the third name gives 2.
					int type = 0;
					for (int i = 0; i < modes.length; i++) {
						if (modes[i].equals(mode_str)) {
							type = i;
							break;
						}
					}
					// The mode and times are stored even when the state is already on and nothing
					// is sent.
					ClientPreference.getInstance(mActivity).setClockMode(
							deviceMac, type);
					ClientPreference.getInstance(mActivity).setClockStart(
							deviceMac, start);
					ClientPreference.getInstance(mActivity).setClockEnd(
							deviceMac, end);
					
					// A command goes to the device only on an off-to-on change, so a click on an
					// already-on button sends nothing.
					if (!mClock_statte_On) {
						mClock_statte_On = true;
						mClockOn.setImageResource(R.drawable.checked_checkbox);
						mClockOff.setImageResource(R.drawable.unchecked_checkbox);
						
						HomeServerSocket.getInstance().setClock(deviceMac, mClock_statte_On, type, start_h, start_m, end_h, end_m);
					}
				}
			});
		}
		mClockOff = (ImageView) decor.findViewById(R.id.turn_off_checkbox);
		if (mClockOff != null) {
			mClockOff.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					
					String start = mClock_start.getText().toString();
					String end = mClock_end.getText().toString();
					int start_h = Integer.parseInt(start.substring(0, 2));
					int start_m = Integer.parseInt(start.substring(3, 5));
					int end_h = Integer.parseInt(end.substring(0, 2));
					int end_m = Integer.parseInt(end.substring(3, 5));
					String mode_str = mTurnon_mode.getText().toString();

					int type = 0;
					for (int i = 0; i < modes.length; i++) {
						if (modes[i].equals(mode_str)) {
							type = i;
							break;
						}
					}
				   
					// Turning off sends the current mode and times, but unlike turning on it
					// stores nothing in ClientPreference.
					if (mClock_statte_On) {
						mClockOn.setImageResource(R.drawable.unchecked_checkbox);
						mClockOff.setImageResource(R.drawable.checked_checkbox);
						mClock_statte_On = false;
						
						HomeServerSocket.getInstance().setClock(deviceMac, mClock_statte_On, type, start_h, start_m, end_h, end_m);
					}
					}
			});
		}
		
		mDefenceOn = (ImageView) decor.findViewById(R.id.turn_on_defence);
		if (mDefenceOn != null) {
			mDefenceOn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String start = mDefence_start.getText().toString();
					String end = mDefence_end.getText().toString();
					int start_h = Integer.parseInt(start.substring(0, 2));
					int start_m = Integer.parseInt(start.substring(3, 5));
					int end_h = Integer.parseInt(end.substring(0, 2));
					int end_m = Integer.parseInt(end.substring(3, 5));
					String mode_str = mDefence_mode.getText().toString();

					int type = 0;
					for (int i = 0; i < modes.length; i++) {
						if (modes[i].equals(mode_str)) {
							type = i;
							break;
						}
					}
					ClientPreference.getInstance(mActivity).setMonitorMode(
							deviceMac, type);
					ClientPreference.getInstance(mActivity).setMonitorStart(
							deviceMac, start);
					ClientPreference.getInstance(mActivity).setMonitorEnd(
							deviceMac, end);
					// As with the clock, only an off-to-on change is sent.
					if (!mDefence_state_On) {
						mDefence_state_On = true;
						mDefenceOn.setImageResource(R.drawable.checked_checkbox);
						mDefenceOff
								.setImageResource(R.drawable.unchecked_checkbox);
						
						HomeServerSocket.getInstance().setMonitorClock(deviceMac, mDefence_state_On, type, start_h, start_m, end_h, end_m);
					}
				}
			});
		}
		mDefenceOff = (ImageView) decor.findViewById(R.id.turn_off_defence);
		if (mDefenceOff != null) {
			mDefenceOff.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// The same HH:MM positions are read here, taken straight from the views.
					int start_h = Integer.parseInt(mDefence_start.getText().toString().substring(0, 2));
					int start_m = Integer.parseInt(mDefence_start.getText().toString().substring(3, 5));
					int end_h = Integer.parseInt(mDefence_end.getText().toString().substring(0, 2));
					int end_m = Integer.parseInt(mDefence_end.getText().toString().substring(3, 5));
					String mode_str = mDefence_mode.getText().toString();

					int type = 0;
					for (int i = 0; i < modes.length; i++) {
						if (modes[i].equals(mode_str)) {
							type = i;
							break;
						}
					}
					// Like the clock off button, this stores nothing and sends only an on-to-off
					// change.
					if (mDefence_state_On) {
						mDefence_state_On = false;
						mDefenceOn.setImageResource(R.drawable.unchecked_checkbox);
						mDefenceOff.setImageResource(R.drawable.checked_checkbox);
						
						HomeServerSocket.getInstance().setMonitorClock(deviceMac, mDefence_state_On, type, start_h, start_m, end_h, end_m);
					}

				}
			});
		}

		mClockPopBtn = decor.findViewById(R.id.turn_on_mode);
		mDefencePopBtn = decor.findViewById(R.id.defence_mode);

		mTurnon_mode = (TextView) decor.findViewById(R.id.loop_title);
		int _mode = ClientPreference.getInstance(mActivity).getClockMode(
				deviceMac);
		// A stored mode outside the array is ignored, and the layout's own text stays.
		if (_mode >= 0 && _mode < modes.length) {
			mTurnon_mode.setText(modes[_mode]);
		}
		if (mClockPopBtn != null) {
			mClockPopBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showClockMode();
				}
			});
		}

		mDefence_mode = (TextView) decor.findViewById(R.id.defence_loop_title);
		_mode = ClientPreference.getInstance(mActivity).getMonitorMode(
				deviceMac);
		if (_mode >= 0 && _mode < modes.length) {
			mDefence_mode.setText(modes[_mode]);
		}
		if (mDefencePopBtn != null) {
			mDefencePopBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDefenceMode();
				}
			});
		}
 
		mClock_start = (TextView) decor.findViewById(R.id.clock_start_time);
		String start_time = ClientPreference.getInstance(mActivity)
				.getClockStart(deviceMac);
		if (mClock_start != null) {
			// A stored time gets one leading zero so that it fits HH:MM, so "9:30" becomes
			// "09:30".
			if (start_time.length() < 5) {
				start_time = "0" + start_time;
			}
			mClock_start.setText(start_time);
			// Tapping a time opens the selector on the time it currently shows.
			mClock_start.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					changeTime(mClock_start, mClock_start.getText().toString());
				}
			});
		}

		mClock_end = (TextView) decor.findViewById(R.id.clock_end_time);
		String end_time = ClientPreference.getInstance(mActivity).getClockEnd(
				deviceMac);
		if (mClock_end != null) {
			if (end_time.length() < 5) {
				end_time = "0" + end_time;
			}
			mClock_end.setText(end_time);
			mClock_end.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					changeTime(mClock_end, mClock_end.getText().toString());
				}
			});
		}

		mDefence_start = (TextView) decor
				.findViewById(R.id.defence_start_time);
		start_time = ClientPreference.getInstance(mActivity).getMonitorStart(
				deviceMac);
		if (mDefence_start != null) {
			// Defence times get the same zero padding as the clock times.
			if (start_time.length() < 5) {
				start_time = "0" + start_time;
			}
			mDefence_start.setText(start_time);
			mDefence_start.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					changeTime(mDefence_start,
							mDefence_start.getText().toString());
				}
			});
		}

		mDefence_end = (TextView) decor.findViewById(R.id.defence_end_time);
		end_time = ClientPreference.getInstance(mActivity)
				.getMonitorEnd(deviceMac);
		if (mDefence_end != null) {
			if (end_time.length() < 5) {
				end_time = "0" + end_time;
			}
			mDefence_end.setText(end_time);
			mDefence_end.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					changeTime(mDefence_end, mDefence_end.getText().toString());
				}
			});
		}

		// Values from the socket's DeviceInfo overwrite the stored ones just set; when there is no
		// DeviceInfo, the stored values stay.
		DeviceInfo info = HomeServerSocket.getInstance().getDeviceInfo(
				deviceMac);
		if (info != null) {
			mClock_statte_On = info.getClockParam().clockIsOn;
			if (!mClock_statte_On) {
				// The two images act as a radio pair, with exactly one of them showing the checked
				// drawable.
				mClockOn.setImageResource(R.drawable.unchecked_checkbox);
				mClockOff.setImageResource(R.drawable.checked_checkbox);
			} else {
				mClockOn.setImageResource(R.drawable.checked_checkbox);
				mClockOff.setImageResource(R.drawable.unchecked_checkbox);
			}
			mDefence_state_On = info.getMonitorParam().isON;
			if (!mDefence_state_On) {
				mDefenceOn.setImageResource(R.drawable.unchecked_checkbox);
				mDefenceOff.setImageResource(R.drawable.checked_checkbox);
			} else {
				mDefenceOn.setImageResource(R.drawable.checked_checkbox);
				mDefenceOff.setImageResource(R.drawable.unchecked_checkbox);
			}

			// A device type outside the modes array leaves the mode text unchanged.
			int onType = info.getClockParam().clocktype;
			if (mTurnon_mode != null && onType >= 0 && onType < modes.length) {
				mTurnon_mode.setText(modes[onType]);
			}

			int sh = info.getClockParam().startHour;
			int sm = info.getClockParam().startMinute;
			int eh = info.getClockParam().EndHour;
			int em = info.getClockParam().EndMinute;

			// Device hours and minutes are zero padded, so 7 and 5 become "07:05", the form the
			// click handlers parse.
			String shStr = String.format("%02d:%02d", sh, sm);
			String ehStr = String.format("%02d:%02d", eh, em);
			
			mClock_start.setText(shStr);
			mClock_end.setText(ehStr);

			onType = info.getMonitorParam().MonitorType;
			if (mDefence_mode != null && onType >= 0 && onType < modes.length) {
				mDefence_mode.setText(modes[onType]);
			}

			sh = info.getMonitorParam().startHour;
			sm = info.getMonitorParam().startMinute;
			eh = info.getMonitorParam().EndHour;
			em = info.getMonitorParam().EndMinute;

			shStr = String.format("%02d:%02d", sh, sm);
			ehStr = String.format("%02d:%02d", eh, em);
			
			mDefence_start.setText(shStr);
			mDefence_end.setText(ehStr);
		}
		
		// Stores and sends the current mode and times along with the current on/off state, without
		// changing that state.
		mSaveClockBtn = (Button) decor.findViewById(R.id.save_clock_block);
		if(mSaveClockBtn != null){
			mSaveClockBtn.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					String start = mClock_start.getText().toString();
					String end = mClock_end.getText().toString();
					int start_h = Integer.parseInt(start.substring(0, 2));
					int start_m = Integer.parseInt(start.substring(3, 5));
					int end_h = Integer.parseInt(end.substring(0, 2));
					int end_m = Integer.parseInt(end.substring(3, 5));
					String mode_str = mTurnon_mode.getText().toString();

					int type = 0;
					for (int i = 0; i < modes.length; i++) {
						if (modes[i].equals(mode_str)) {
							type = i;
							break;
						}
					}
					ClientPreference.getInstance(mActivity).setClockMode(
							deviceMac, type);
					ClientPreference.getInstance(mActivity).setClockStart(
							deviceMac, start);
					ClientPreference.getInstance(mActivity).setClockEnd(
							deviceMac, end);
					
					HomeServerSocket.getInstance().setClock(deviceMac, mClock_statte_On, type, start_h, start_m, end_h, end_m);
				}
			});
		}
		
        // Does for the defence schedule what the clock save button does, using mDefence_state_On.
        mSaveMonitorBtn = (Button) decor.findViewById(R.id.save_monitor_block);
        if(mSaveMonitorBtn != null){
        	mSaveMonitorBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String start = mDefence_start.getText().toString();
					String end = mDefence_end.getText().toString();
					int start_h = Integer.parseInt(start.substring(0, 2));
					int start_m = Integer.parseInt(start.substring(3, 5));
					int end_h = Integer.parseInt(end.substring(0, 2));
					int end_m = Integer.parseInt(end.substring(3, 5));
					String mode_str = mDefence_mode.getText().toString();

					int type = 0;
					for (int i = 0; i < modes.length; i++) {
						if (modes[i].equals(mode_str)) {
							type = i;
							break;
						}
					}
					ClientPreference.getInstance(mActivity).setMonitorMode(
							deviceMac, type);
					ClientPreference.getInstance(mActivity).setMonitorStart(
							deviceMac, start);
					ClientPreference.getInstance(mActivity).setMonitorEnd(
							deviceMac, end);
					
					HomeServerSocket.getInstance().setMonitorClock(deviceMac, mDefence_state_On, type, start_h, start_m, end_h, end_m);
				}
			});
        }
		has_initview = true;
	}
	
	void showClockMode(){
		// Returns while the shared picker is still showing, whichever of the two modes opened it.
		if(mSelectMode!=null&&mSelectMode.isShowing()){
			return;
		}
		// a dialog cancelled without a choice is rebuilt
		 mSelectMode = new AlertDialog.Builder(mActivity).   
           setItems(modes,new DialogInterface.OnClickListener() {   
               public void onClick(DialogInterface dialog,int which) {   
                  // A valid pick closes and clears the picker, then sets the clock mode text;
                  // nothing is sent until an on/off or save button is clicked.
                  if(which >= 0 && which < modes.length){
                	   mSelectMode.dismiss();
                	   mSelectMode = null;
               	       mTurnon_mode.setText(modes[which]);
                  }
               }   
           }).create();
        mSelectMode.show();
	}
	
	void showDefenceMode(){
	       if(mSelectMode!=null&&mSelectMode.isShowing()){
				return;
			}
			// a dialog cancelled without a choice is rebuilt
			 mSelectMode = new AlertDialog.Builder(mActivity).   
	           setItems(modes,new DialogInterface.OnClickListener() {   
	               public void onClick(DialogInterface dialog,int which) {   
	                  if(which >= 0 && which < modes.length){
	                	   // Same steps as in showClockMode, but the pick sets the defence mode
	                	   // text.
	                	   mSelectMode.dismiss();
	                	   mSelectMode = null;
	               	       mDefence_mode.setText(modes[which]);
	                  }
	               }   
	           }).create();
	        mSelectMode.show();
	}
	
	public String toString() {
		return DeviceFragment.class.getName();
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	/**
	 * Called by HomeServerSocket; syncs for other MACs, or of any type other than 2, are ignored.
	 */
	public void SyncModule(String mac, int type) {
		if (mac.equals(deviceMac) && type == 2) {
			// Posted to mHandler so that the views change on its thread rather than on the
			// caller's.
			mHandler.post(new Runnable() {
				public void run() {
					// The update is dropped while the fragment is hidden or before initViews has
					// run, and it is not retried.
					if (getUserVisibleHint() && has_initview) {
						DeviceInfo info = HomeServerSocket.getInstance()
								.getDeviceInfo(deviceMac);
						if (info != null) {

							// Repeats the DeviceInfo step of initViews, with a null check before
							// each view is touched.
							mClock_statte_On = info.getClockParam().clockIsOn;
							if (!mClock_statte_On) {
								if (mClockOn != null) {
									mClockOn.setImageResource(R.drawable.unchecked_checkbox);
								}
								if (mClockOff != null) {
									mClockOff.setImageResource(R.drawable.checked_checkbox);
								}
							} else {
								if (mClockOn != null) {
									mClockOn.setImageResource(R.drawable.checked_checkbox);
								}
								if (mClockOff != null) {
									mClockOff.setImageResource(R.drawable.unchecked_checkbox);
								}
							}
							mDefence_state_On = info.getMonitorParam().isON;
							if (!mDefence_state_On) {
								if (mDefenceOn != null) {
									mDefenceOn.setImageResource(R.drawable.unchecked_checkbox);
								}
								if (mDefenceOff != null) {
									mDefenceOff.setImageResource(R.drawable.checked_checkbox);
								}
							} else {
								if (mDefenceOn != null) {
									mDefenceOn.setImageResource(R.drawable.checked_checkbox);
								}
								if (mDefenceOff != null) {
									mDefenceOff.setImageResource(R.drawable.unchecked_checkbox);
								}
							}

							int onType = info.getClockParam().clocktype;
							if (mTurnon_mode != null && onType >= 0
									&& onType < modes.length) {
								mTurnon_mode.setText(modes[onType]);
							}

							int sh = info.getClockParam().startHour;
							int sm = info.getClockParam().startMinute;
							int eh = info.getClockParam().EndHour;
							int em = info.getClockParam().EndMinute;

							String shStr = String.format("%02d:%02d", sh, sm);
							String ehStr = String.format("%02d:%02d", eh, em);
							
							if(mClock_start != null){
								mClock_start.setText(shStr);
							}
							if(mClock_end != null){
								mClock_end.setText(ehStr);
							}

							onType = info.getMonitorParam().MonitorType;
							if (mDefence_mode != null && onType >= 0
									&& onType < modes.length) {
								mDefence_mode.setText(modes[onType]);
							}

							sh = info.getMonitorParam().startHour;
							sm = info.getMonitorParam().startMinute;
							eh = info.getMonitorParam().EndHour;
							em = info.getMonitorParam().EndMinute;

							shStr = String.format("%02d:%02d", sh, sm);
							ehStr = String.format("%02d:%02d", eh, em);
							if(mDefence_start != null){
								mDefence_start.setText(shStr);
							}
							if(mDefence_end != null){
								mDefence_end.setText(ehStr);
							}
						}
					}
				}
			});
		}
	}

	public void SyncW240Sensors(String arg0, String arg1) {
		if(arg0 != null && arg0.equals(deviceMac) && arg1 != null && arg1.length() > 0){
	
		}
	}
}
