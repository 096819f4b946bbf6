/*
 * Pairs a new sensor to a W240 host or edits an already paired one, with sensor_index above 0
 * choosing edit mode. onCreateView reads the arguments and initView builds the screen. Edit mode
 * marks the stored sound and type. Pair mode fills a 20-slot index picker with taken slots greyed
 * out. Selector clicks keep current_type, current_sound_index and current_index in step with the
 * checkmarks. The confirm button runs PairSensor, which sends pair, rename or modify requests
 * through the HomeServerSocket singleton with this fragment as the callback. The reply callbacks
 * re-enable the name field, show a message and go back on success.
 */
package com.calretec.smarthome.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calretec.smarthome.bean.DeviceInfo;
import com.calretec.smarthome.bean.HomeServerSocket;
import com.calretec.smarthome.utils.HomeUtils;
import com.calretec.wifi.ClientPreference;
import com.calretec.wifi.R;

/**
 * Implements both socket callback interfaces, so one instance receives pair replies and modify
 * replies. Each callback that acts first checks mActivity.isTopFragment(this), so replies arriving
 * after the user has left are dropped.
 */
public class W240SensorSettingEditFragment extends BaseFragment implements View.OnClickListener ,HomeServerSocket.IPairSensorCallBack,HomeServerSocket.IModifySensorCallback {
	/**
	 * Inflated once; later onCreateView calls reuse it instead of inflating again.
	 */
	private View mRootView = null;

	String strName = "";
	String strMac = "";
	String strSensors = "";
	int sensor_id = -1;
	/**
	 * Read from the arguments. Above 0 selects edit mode for that slot. 0 or below, including a
	 * missing key that getInt reads as 0, selects pair mode.
	 */
	int sensor_index = -1;
	String sensor_name = "";
	EditText mNameEdt = null;
	
	TextView mAlarmSound = null;
	TextView mRingSound = null;
	TextView mMute = null;
	View editBlock = null;
	
	TextView mNormal = null;
	TextView mEmergency = null;
	TextView mHome = null;
	
	Button mPairBtn = null;
	View mChangeIndexBtn = null;
	
	Handler mHandler = new Handler();
	ProgressDialog mProgressDialog = null;
	
	Drawable munCheck = null;
	Drawable munCheck_disabled = null;
	Drawable mChecked = null;
	
	/**
	 * origin_* hold the stored values and current_* the on-screen choice; PairSensor sends a
	 * modify only when they differ. Per onClick, types are 1 normal, 2 emergency and 3 home, and
	 * sounds are 0 mute, 1 alarm and 2 door ring.
	 */
	int origin_type = 1;
	int current_type = 1;
	int origin_sound = 1;
	int current_sound_index = 1;
	int current_index = 1; // 配对新传感器时使用的序号
	/**
	 * One entry per ';'-separated record of strSensors. A record that lacks exactly four fields,
	 * or whose first field is not an integer, stays 0, which never matches a free-slot candidate
	 * because candidates start at 1.
	 */
	int[] sensor_indexs = null;
	boolean modify_pending = false; // a type/sound change waiting for the rename's reply
	
	/**
	 * Slot n (1 to 20) of the index picker is positions[n-1]. The same array drives listener
	 * setup, the disabling of taken slots and the lookup of a clicked slot.
	 */
	int[] positions = { R.id.sensor_index_01, R.id.sensor_index_02, R.id.sensor_index_03, R.id.sensor_index_04, R.id.sensor_index_05,
			R.id.sensor_index_06, R.id.sensor_index_07, R.id.sensor_index_08, R.id.sensor_index_09, R.id.sensor_index_10,
			R.id.sensor_index_11, R.id.sensor_index_12, R.id.sensor_index_13, R.id.sensor_index_14, R.id.sensor_index_15,
			R.id.sensor_index_16, R.id.sensor_index_17, R.id.sensor_index_18, R.id.sensor_index_19, R.id.sensor_index_20 };

	@Deprecated
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Without a container no view is built and none of the view fields below are initialized.
		if(container==null){
			return null;
		}
		
		if(mRootView==null){
			mRootView = inflater.inflate(R.layout.fragment_w240_sensor_setting_editting, container, false);
		}
		// getInt yields 0 for a missing key, so a missing sensor_type is corrected to 1 below.
		Bundle bundle = getArguments();
		if(bundle!=null){
			strName = bundle.getString("name");
			strMac = bundle.getString("mac");
			sensor_id = bundle.getInt("sensor_id");
			sensor_index = bundle.getInt("sensor_index");
			sensor_name = bundle.getString("sensor_name");
			origin_type = bundle.getInt("sensor_type");
			origin_sound = bundle.getInt("sensor_sound");
			strSensors = bundle.getString("sensors_string"); // 形如 8,0,1,邮箱;9,2,0,wifi;10,2,2,password;13,3,1,包包
		}
		
		// setCompoundDrawables needs drawables whose bounds are already set, so each icon gets
		// fixed bounds here. One instance of each icon is shared by every checkable view.
		munCheck = mActivity.getDrawable(R.drawable.unchecked);
		munCheck.setBounds(1, 1, 100, 100);
		mChecked = mActivity.getDrawable(R.drawable.checked);
		mChecked.setBounds(1, 1, 100, 100);
		munCheck_disabled = mActivity.getDrawable(R.drawable.unchecked_disabled);
		munCheck_disabled.setBounds(1, 1, 100, 100);
		
		// Type 0 has no selector button, so it is shown and sent as normal (1).
		if(origin_type==0){
			origin_type = 1;
		}
		
		if(sensor_index<0){
			origin_sound = 1;
		}
		
		// Starting current_* equal to origin_* means an untouched screen triggers no modify
		// request.
		current_type = origin_type;
		current_sound_index = origin_sound;
		
		initView();

		if(!isHide){
			initActionBar();
		}
		return mRootView;
	}
	
	void initView(){
		mNameEdt = (EditText) mRootView.findViewById(R.id.sensor_name_edt);
		if(sensor_name!=null)
			mNameEdt.setText(sensor_name);
		
		editBlock = mRootView.findViewById(R.id.editing_sensor_block);
		
		mPairBtn = (Button) mRootView.findViewById(R.id.ok_button);
		mPairBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeviceInfo devInfo = HomeServerSocket.getInstance().getDeviceInfo(strMac);
				if(devInfo==null || !devInfo.isOnLine()){
					mActivity.showAppMsg(R.string.device_offline, 200);
					return;
				}
				mNameEdt.setEnabled(false);
				String str_name = mNameEdt.getText().toString();
				
				if(str_name==null || str_name.length()<=0){
					mNameEdt.setEnabled(true);
					if(mActivity!=null)
						mActivity.showAppMsg(R.string.inputh_sensor_name,200);
					return;
				}
				
				PairSensor();
			}
		});
		
		mAlarmSound = (TextView) mRootView.findViewById(R.id.alarm_sound);
		mRingSound = (TextView)  mRootView.findViewById(R.id.door_ring_sound);
		mMute = (TextView)  mRootView.findViewById(R.id.mute);
		
		mNormal = (TextView)  mRootView.findViewById(R.id.normal_type);
		mEmergency = (TextView)  mRootView.findViewById(R.id.emergency_type);
		mHome = (TextView)  mRootView.findViewById(R.id.home_type);
		
		mAlarmSound.setOnClickListener(this);
		mRingSound.setOnClickListener(this);
		mMute.setOnClickListener(this);
		mNormal.setOnClickListener(this);
		mEmergency.setOnClickListener(this);
		mHome.setOnClickListener(this);
		
		// setOnClickListener makes a view clickable again, so this loop must run before the taken
		// slots are made unclickable further down.
		for(int i=0,count=positions.length;i<count;i++){
			mRootView.findViewById(positions[i]).setOnClickListener(this);
		}
		
		if(sensor_index>0){
			// A sound outside 0..2 or a type outside 1..3 leaves the icons as the layout defines
			// them.
			switch (current_sound_index) {
			case 0:
				mAlarmSound.setCompoundDrawables(munCheck, null, null, null);
				mRingSound.setCompoundDrawables(munCheck, null, null, null);
				mMute.setCompoundDrawables(mChecked, null, null, null);
				break;
			case 1:
				mAlarmSound.setCompoundDrawables(mChecked, null, null, null);
				mRingSound.setCompoundDrawables(munCheck, null, null, null);
				mMute.setCompoundDrawables(munCheck, null, null, null);
				break;
			case 2:
				mAlarmSound.setCompoundDrawables(munCheck, null, null, null);
				mRingSound.setCompoundDrawables(mChecked, null, null, null);
				mMute.setCompoundDrawables(munCheck, null, null, null);
				break;
			default:
				break;
			}
			
			switch (current_type) {
			case 1:
				mNormal.setCompoundDrawables(mChecked, null, null, null);
				mEmergency.setCompoundDrawables(munCheck, null, null, null);
				mHome.setCompoundDrawables(munCheck, null, null, null);
				break;
			case 2:
				mNormal.setCompoundDrawables(munCheck, null, null, null);
				mEmergency.setCompoundDrawables(mChecked, null, null, null);
				mHome.setCompoundDrawables(munCheck, null, null, null);
				break;
			case 3:
				mNormal.setCompoundDrawables(munCheck, null, null, null);
				mEmergency.setCompoundDrawables(munCheck, null, null, null);
				mHome.setCompoundDrawables(mChecked, null, null, null);
				break;
			default:
				break;
			}
			
			mRootView.findViewById(R.id.sensor_index_block).setVisibility(View.GONE);
			editBlock.setVisibility(View.VISIBLE);
		}else{
			// Example: '8,0,1,a;9,2,0,b' holds indexes 8 and 9. Slots 8 and 9 become unclickable
			// with the disabled icon, and current_index stays 1.
			if(strSensors!=null&&strSensors.length()>0){
				String[] strings = strSensors.split(";");
				sensor_indexs = new int[strings.length];
				// max climbs past taken indexes. This first pass only catches runs listed in
				// ascending order; for example, records 1 then 2 move it to 3.
				int max = 1;
				for(int i=0,count=sensor_indexs.length;i<count;i++){
					String str = strings[i];
					String[] strs = str.split(",");
					if(strs!=null&&strs.length==4){
						try{
							int index = Integer.parseInt(strs[0]);
							if(max==index){
								max++;
								current_index = max;
							}
							sensor_indexs[i] = index;
							// Indexes outside 1..20 are recorded but have no slot to disable.
							if(index>=1&&index<=20){
								mRootView.findViewById(positions[index-1]).setClickable(false);
								((TextView)mRootView.findViewById(positions[index-1])).setCompoundDrawables(munCheck_disabled, null, null, null);
							}
						}catch (Exception e) {
							continue;
						}
					}
				}
				
				// Indexes may come in any order, so keep stepping past any taken slot.
				for(int i=0,count=sensor_indexs.length;i<count;i++){
					if(sensor_indexs[i]==max){
						max++;
						current_index = max;
						// i = -1 restarts the scan after the loop's i++, so max ends as the
						// smallest index from 1 up that no record uses. Example: indexes 2,1,3
						// leave max at 2 after the first pass, then this loop raises it to 3 and
						// then 4, so current_index is 4.
						i = -1;
					}
				}
				
				// The checkmark moves only when the free slot is not slot 1: slot 1's icon becomes
				// unchecked and slot max's becomes checked. With all 20 slots taken, max is 21,
				// nothing is marked and current_index is 21.
				if(max>1&&max<=20){
					((TextView)mRootView.findViewById(positions[0])).setCompoundDrawables(munCheck, null, null, null);
					((TextView)mRootView.findViewById(positions[max-1])).setCompoundDrawables(mChecked, null, null, null);
				}
			}
		}
	}
	
	/**
	 * Selects one slot in the index picker and does nothing in edit mode. Only clickable slots
	 * have their icon changed, so taken slots keep the disabled icon.
	 */
	void checkPosition(int id){
		if(sensor_index>0)
			return;
		for(int i=0,count=positions.length;i<count;i++){
			if(positions[i]==id){
				current_index = i+1;
				if(mRootView.findViewById(positions[i]).isClickable()){
					((TextView)mRootView.findViewById(positions[i])).setCompoundDrawables(mChecked, null, null, null);
				}
			}else{
				if(mRootView.findViewById(positions[i]).isClickable()){
					((TextView)mRootView.findViewById(positions[i])).setCompoundDrawables(munCheck, null, null, null);
				}
			}
		}
	}
	
	private void initActionBar() {
		if(mActivity!=null){
			mActivity.hideAddTv();
			mActivity.setLeftIcon(R.drawable.back, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(mActivity!=null)
							mActivity.back();
					}
				});
			mActivity.setLeftTitle(strName);
			mActivity.hidePageIcon();
		}
	}
	
	/**
	 * Returns silently if the host is offline. In pair mode it shows a progress dialog and sends
	 * W240pairSensor with the chosen type, sound, slot and name, plus the host id stored for this
	 * mac. In edit mode, for slots 1 to 20, it may send a rename, a modify or both.
	 */
	void PairSensor(){
		DeviceInfo devInfo = HomeServerSocket.getInstance().getDeviceInfo(strMac);
		if(devInfo ==null || !devInfo.isOnLine()) 
			return;
		
		if(sensor_index<=0){
			// Any earlier dialog is dismissed first, so mProgressDialog tracks only one.
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage(mActivity.getString(R.string.wait_a_monment_to_pair));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			});
			
			mProgressDialog.setButton(ProgressDialog.BUTTON_POSITIVE,mActivity.getString(R.string.waitting), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			});
			mProgressDialog.show();
			// getButton only returns the button after show(), so it is disabled here; the back key
			// still cancels the dialog through onCancel.
			mProgressDialog.getButton(ProgressDialog.BUTTON_POSITIVE).setEnabled(false);
		}

		int hostId = ClientPreference.getInstance(mActivity).getHostId(strMac);
		
		if(sensor_index<=0)
			HomeServerSocket.getInstance().W240pairSensor(strMac, current_type, hostId, current_sound_index, current_index, 
				mNameEdt.getText().toString(), this);
		else if(sensor_index>0 && sensor_index<=20){
			boolean renamed = false;
			// No rename is sent when the stored name is null or empty.
			if(sensor_name!=null&&sensor_name.length()>0){
				String new_name = mNameEdt.getText().toString().trim();
				if(!new_name.equals(sensor_name)){
					HomeServerSocket.getInstance().W240ChangeSensorName(strMac, sensor_index, new_name, this);
					renamed = true;
					if(devInfo.isOnLine()){
						// sensor_name is updated right away, so pressing again with the same text
						// sends no second rename.
						sensor_name = new_name;
					}
				}
			}
			
			// The socket drops a command sent within 2 s of the previous one, so after a rename the
			// modify is sent from modifySuccess, once the rename has been answered.
			if(current_type!=origin_type || current_sound_index!= origin_sound){
				// The flag is set only when a rename was just sent, and modifySuccess then sends
				// the modify. If neither the name nor the type or sound changed, no request goes
				// out at all.
				modify_pending = renamed;
				if(!renamed)
					HomeServerSocket.getInstance().W240ModifySensor(strMac, current_type, current_sound_index, sensor_index, this);
			}
		}

	}
	
	@Override
	public String toString() {
		return DeviceFragment.class.getName();
	}

	@Override
	public void PairSensorSuccess(int code, int sensor_index, String mac) {
		if(mActivity==null || !mActivity.isTopFragment(this)){
			return;
		}

		final String str_name = mNameEdt.getText().toString();
		
		if(str_name!=null && str_name.length()>0 && getUserVisibleHint()){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mNameEdt.setEnabled(true);
					if(mProgressDialog!=null){
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
					
					if(mActivity!=null){
						String msg = String.format(mActivity.getString(R.string.pair_sensor_success), str_name);
						mActivity.showAppMessage(msg, 200);
					}
				}
			});
		}
		
		HomeUtils.autoLogin(mActivity, false, mHandler);
		// 自动返回
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mActivity.back();
			}
		}, 200);
	}

	@Override
	public void PairSensorFailure(int code, int sensor_index, String mac) {
		// Stays on the screen so the user can retry; the name field and the dialog are reset for
		// that.
		if(mActivity==null || !mActivity.isTopFragment(this)){
			return;
		}
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mNameEdt.setEnabled(true);
				if(mProgressDialog!=null)
					mProgressDialog.dismiss();
				mProgressDialog = null;
				
				if(getUserVisibleHint()&&mActivity!=null)
					mActivity.showAppMsg(R.string.pair_sensor_failure, 200);
			}
		});
	}

	@Override
	public void PairSensorTimeout(int code, int sensor_index, String mac) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alarm_sound:
			mAlarmSound.setCompoundDrawables(mChecked, null, null, null);
			mRingSound.setCompoundDrawables(munCheck, null, null, null);
			mMute.setCompoundDrawables(munCheck, null, null, null);
			current_sound_index = 1;
			break;
		case R.id.door_ring_sound:
			mAlarmSound.setCompoundDrawables(munCheck, null, null, null);
			mRingSound.setCompoundDrawables(mChecked, null, null, null);
			mMute.setCompoundDrawables(munCheck, null, null, null);
			current_sound_index = 2;
			break;
		case R.id.mute:
			mAlarmSound.setCompoundDrawables(munCheck, null, null, null);
			mRingSound.setCompoundDrawables(munCheck, null, null, null);
			mMute.setCompoundDrawables(mChecked, null, null, null);
			current_sound_index = 0;
			break;
		case R.id.normal_type:
			mNormal.setCompoundDrawables(mChecked, null, null, null);
			mEmergency.setCompoundDrawables(munCheck, null, null, null);
			mHome.setCompoundDrawables(munCheck, null, null, null);
			current_type = 1;
			break;
		case R.id.emergency_type:
			mNormal.setCompoundDrawables(munCheck, null, null, null);
			mEmergency.setCompoundDrawables(mChecked, null, null, null);
			mHome.setCompoundDrawables(munCheck, null, null, null);
			current_type = 2;
			break;
		case R.id.home_type:
			mNormal.setCompoundDrawables(munCheck, null, null, null);
			mEmergency.setCompoundDrawables(munCheck, null, null, null);
			mHome.setCompoundDrawables(mChecked, null, null, null);
			current_type = 3;
			break;
		default:
			boolean bIsPosition = false;
			for(int i=0,count=positions.length;i<count;i++){
				if(v.getId()==positions[i]){
					bIsPosition = true;
					break;
				}
			}
			if(bIsPosition){
				checkPosition(v.getId());
			}
			break;
		}
	}

	@Override
	public void modifySuccess(String mac) {
		if(mActivity==null||!mActivity.isTopFragment(this))
			return;
		// Replies for another device's mac are ignored.
		if(!strMac.equals(mac))
			return;
		// The flag is cleared before scheduling, so the modify's own success reply reaches the
		// branch below and closes the screen. The 2000 ms delay keeps the modify outside the
		// window after the rename.
		if(modify_pending){
			modify_pending = false;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					HomeServerSocket.getInstance().W240ModifySensor(strMac, current_type, current_sound_index, sensor_index, W240SensorSettingEditFragment.this);
				}
			}, 2000);
			return;
		}
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mNameEdt.setEnabled(true);
				// The field is re-enabled even when the fragment is hidden; the message and the
				// delayed back navigation happen only while it is visible.
				if(!getUserVisibleHint())
					return;
				if(mActivity!=null)
					mActivity.showAppMsg(R.string.operator_success, 200);
				
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mActivity.back();
					}
				}, 200);
			}
		});
	}

	@Override
	public void modifyFail(String mac) {
		if(mActivity==null||!mActivity.isTopFragment(this))
			return;
		if(!strMac.equals(mac))
			return;
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mNameEdt.setEnabled(true);
				if(!getUserVisibleHint())
					return;
				if(mActivity!=null)
					mActivity.showAppMsg(R.string.operator_failure, 200);
			}
		});
	}

	@Override
	public void DeleteSensorsSuccess(int code, int sensor_index) {
	}

	@Override
	public void DeleteSensorFailure(int code, int sensor_index) {
	}
}
