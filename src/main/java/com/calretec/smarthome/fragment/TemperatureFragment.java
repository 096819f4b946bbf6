/*
 * Lets the user view and change one device's thermostat setting and temperature alarm: a monitor
 * on/off pair and a heat/cool mode pair with high and low thresholds, plus an alarm on/off pair
 * with its own two thresholds. On attach it reads the device name and MAC from the arguments,
 * registers with the HomeServerSocket singleton and asks it to sync module 1. initViews then fills
 * the inputs from the socket's cached DeviceInfo and from per-device entries saved in
 * ClientPreference. A toggle that changes state, or a save click, checks its two thresholds
 * against -50..100 and remembers the text; when the socket knows the device, it also updates the
 * cached config and sends setTemperatureConfig or setTemperatureWarning. Replies and sync events
 * from the socket are posted through mHandler to show a message or repaint the controls.
 */
package com.calretec.smarthome.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.calretec.smarthome.bean.DeviceInfo;
import com.calretec.smarthome.bean.HomeServerSocket;
import com.calretec.smarthome.bean.IDeviceInfoCallBack;
import com.calretec.smarthome.utils.Notify;
import com.calretec.smarthome.utils.ServerResult;
import com.calretec.wifi.ClientPreference;
import com.calretec.wifi.R;

import java.util.Locale;

public class TemperatureFragment extends BaseFragment implements IDeviceInfoCallBack , HomeServerSocket.iSyncModuleCallBack{

    /**
     * Kept across view re-creation: onCreateView inflates only while this is null, and otherwise
     * returns the same view.
     */
    private View mRootView = null;
    /**
     * Monitor on/off images work as a two-way choice: each update paints one with checked_checkbox
     * and the other with checkbox_unpress.
     */
    ImageView mTurnOn = null;
    ImageView mTurnOff = null;
    /**
     * Heat and cool mode images form a second two-way choice over mIsHeatMode, drawn with the
     * checked and unchecked drawables.
     */
    ImageView mHeatMode = null;
    ImageView mCoolMode = null;
    /**
     * Thermostat thresholds, typed as whole numbers and accepted only in -50..100.
     */
    EditText mHigh = null;
    EditText mLow = null;

    /**
     * Alarm controls: an on/off pair over mIsWarningOpen and its own high/low thresholds, which
     * the thermostat commands never read.
     */
    ImageView mTurnOn_warning = null;
    ImageView mTurnOff_warning = null;
    EditText mWarning_high = null;
    EditText mWarning_low = null;

    Button mSaveClockBtn = null;
    Button mSaveWarnBtn = null;
    /**
     * Local copies of the cached TemperatureCfg flags isOn, isHeatMode and warning_On. initViews
     * and SyncModule load them, the clicks change them, and every command sends them. The initial
     * values stay in place when the socket has no DeviceInfo for the MAC.
     */
    boolean mIsMonitor = false;
    boolean mIsHeatMode = true;
    boolean mIsWarningOpen = false;
    /**
     * Put in front of the offline and result messages.
     */
    private String deviceName = "";
    /**
     * Key for every HomeServerSocket and ClientPreference lookup. It is empty until the arguments
     * are read, and null if the bundle has no "dev_mac" entry, since Bundle.getString returns null
     * for a missing key.
     */
    private String deviceMac = "";

    /**
     * Shows the network error only while the fragment is visible to the user and has an activity,
     * so a page in the background shows nothing.
     */
    void showNetworkExeption(){
        if (getUserVisibleHint()) {
            if (mActivity != null) {
                mActivity.showAppMsg(R.string.netwok_exception, 200);
            }
        }
    }

    @Deprecated
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are read here only while no MAC is known, so a later attach keeps the values
        // from the first one.
        if(deviceMac == null || deviceMac.length() == 0) {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                deviceName = bundle.getString("device_name");
                deviceMac = bundle.getString("dev_mac");
            }
        }
        // Set before the sync request below, so the reply for module 1 can reach SyncModule.
        HomeServerSocket.getInstance().setSyncModuleCallBack(TemperatureFragment.this);

        // No sync is requested without a MAC. Module number 1 is the only one SyncModule acts on.
        if (deviceMac != null && deviceMac.length() > 0) {
            HomeServerSocket.getInstance().syncModule(deviceMac,1);
        }

        // Removed again in onDetach, like the other device screens.
        HomeServerSocket.getInstance().addCallback(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        HomeServerSocket.getInstance().removeCallback(this);
    }

    /**
     * Mandatory Empty Constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TemperatureFragment() {
    }
    /**
     * Returns no view when there is no container. The root is inflated once and reused, but
     * initViews runs on every call. Each time the view is shown again, the listeners are rebound
     * and the controls are reloaded from the current cached config.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (container == null) {
            return null;
        }

        if(mRootView == null){

            // The layout ending in _sl is used when the stored app language is "SL" or "sl", or
            // when the device's default locale language is "sl". In every other case the plain
            // layout is used.
            String tmpLanguage = ClientPreference.getInstance(mActivity).getCurrentLanguage();
            String mCurLanguage = Locale.getDefault().getLanguage();
            if(tmpLanguage.equals("SL") || tmpLanguage.equals("sl") || mCurLanguage.equals("sl")){
                mRootView = inflater.inflate(R.layout.temperature_fragment_sl, container, false);
            }else{
                mRootView = inflater.inflate(R.layout.temperature_fragment, container, false);
            }

            // Only on first inflation, the arguments are read again and overwrite what onAttach
            // stored.
            Bundle bundle = this.getArguments();
            if(bundle != null){
                deviceName = bundle.getString("device_name");
                deviceMac = bundle.getString("dev_mac");
            }
        }
        initViews(mRootView);
        initActionBar();
        return mRootView;
    }
    /**
     * Does nothing when there is no activity or when BaseFragment's isHide is set. Otherwise it
     * sets up the title bar for this screen, and the left icon goes back through the activity.
     */
    private void initActionBar() {

        if (mActivity == null || isHide == true) {
            return;
        }


        mActivity.hideAddTv();
        mActivity.setLeftIcon(R.drawable.back,new View.OnClickListener(){
            public void onClick(View view) {
                if(mActivity!=null){
                    mActivity.back();
                }

            }
        });

        mActivity.setLeftTitle(getString(R.string.temperature_title));
        mActivity.setPageIcon(R.drawable.temperature_titlebar);

    }
    /**
     * Built with the no-argument constructor, so it is tied to the Looper of the thread that
     * creates the fragment. Callbacks use post to run their UI work there, whatever thread
     * delivers them. handleMessage is empty because only Runnables are posted.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };
    /**
     * Looks up every control by id, loads their values, attaches the click handlers and sets
     * has_initview last. Each lookup is null-checked, so a layout may leave out any control. The
     * handlers, however, read mHigh/mLow or the two warning fields directly and expect them in the
     * layout.
     */
    private void initViews(View v){
        mHigh = (EditText)v.findViewById(R.id.hottest_temperature);
        if(mHigh != null){
            // Clearing the hint on touch leaves an empty field blank while the user types.
            // Returning false lets the EditText still handle the touch itself, for focus and
            // cursor placement.
            mHigh.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mHigh.setHint("");
                    return false;
                }

            });
        }

        mLow = (EditText)v.findViewById(R.id.most_cold_temperature);
        if(mLow != null){
            mLow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mLow.setHint("");
                    return false;
                }

            });
        }

        mWarning_high = (EditText)v.findViewById(R.id.warning_hottest_temperature);
        if(mWarning_high != null){
            mWarning_high.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mWarning_high.setHint("");
                    return false;
                }

            });
        }

        mWarning_low = (EditText)v.findViewById(R.id.warning_most_cold_temperature);
        if(mWarning_low != null){
            mWarning_low.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mWarning_low.setHint("");
                    return false;
                }

            });
        }


        // Without cached DeviceInfo for this MAC, the flags and text fields keep their current
        // values, and only the images below are painted from them.
        DeviceInfo dev = HomeServerSocket.getInstance().getDeviceInfo(deviceMac);
        if(dev != null){
            mIsMonitor = dev.getTemperatureCfg().isOn;
            mIsHeatMode = dev.getTemperatureCfg().isHeatMode;
            mIsWarningOpen = dev.getTemperatureCfg().warning_On;


            // Order matters here. The saved entry is set first, then replaced by the device's own
            // value when that lies in -50..100. Example: with saved "22" and device high 25 the
            // field shows 25; with device high 200 the saved 22 stays.
            if(mHigh != null) {
                String setHigh = ClientPreference.getInstance(mActivity).getEditHint(deviceMac, mHigh.getId());
                if(setHigh != null)
                    mHigh.setText(setHigh);

                if(dev.getTemperatureCfg().high >= -50 && dev.getTemperatureCfg().high <=100 )
                    mHigh.setText(dev.getTemperatureCfg().high+"");
            }

            if(mLow != null) {
                String setLow = ClientPreference.getInstance(mActivity).getEditHint(deviceMac, mLow.getId());
                if(setLow != null)
                    mLow.setText(setLow);
                if(dev.getTemperatureCfg().low >= -50 && dev.getTemperatureCfg().low <=100 )
                    mLow.setText(dev.getTemperatureCfg().low+"");
            }

            // Alarm fields load the same way, from their own saved entries and the warning_high
            // and warning_low values.
            if(mWarning_high != null) {
                String setHigh_warn = ClientPreference.getInstance(mActivity).getEditHint(deviceMac, mWarning_high.getId());
                if(setHigh_warn != null)
                    mWarning_high.setText(setHigh_warn);
                if(dev.getTemperatureCfg().warning_high >= -50 && dev.getTemperatureCfg().warning_high <=100 )
                    mWarning_high.setText(dev.getTemperatureCfg().warning_high+"");
            }

            if(mWarning_low != null) {
                String setLow_warn = ClientPreference.getInstance(mActivity).getEditHint(deviceMac, mWarning_low.getId());
                if(setLow_warn != null)
                    mWarning_low.setText(setLow_warn);
                if(dev.getTemperatureCfg().warning_low >= -50 && dev.getTemperatureCfg().warning_low <=100 )
                    mWarning_low.setText(dev.getTemperatureCfg().warning_low+"");
            }

        }

        // Painted from mIsMonitor; the off image below is always painted the other way.
        mTurnOn = (ImageView) v.findViewById(R.id.turn_on_standar_temperature_checkbox);
        if(mTurnOn!=null) {
            if(mIsMonitor == false){
                mTurnOn.setImageResource(R.drawable.checkbox_unpress);
            }else{
                mTurnOn.setImageResource(R.drawable.checked_checkbox);
            }

            // Acts only while monitoring is off; a click while it is on does nothing.
            mTurnOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(mIsMonitor == false){

                        // Both thresholds are checked even though this only switches monitoring
                        // on, because setTemperatureConfig sends them along with the flags. An
                        // empty field is reported first and gets the focus.
                        if (((mHigh.getText().toString()).length() == 0)) {
                            if(mActivity != null){
                                mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                            }
                            mHigh.requestFocus();
                            return;

                        }
                        if (((mLow.getText().toString()).length() == 0)) {
                            if(mActivity != null){
                                mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                            }
                            mLow.requestFocus();
                            return;
                        }
                        // If the text is not a whole number, high is set below the accepted
                        // range, so the check below rejects it.
                        int high = 0;
                        try {
                            high = Integer.parseInt(mHigh.getText().toString());
                        } catch (Exception ex) {
                            high = Integer.MIN_VALUE;
                        }
                        int low = 0;
                        try{
                            low = Integer.parseInt(mLow.getText().toString());
                        }catch(Exception e){
                            low = Integer.MIN_VALUE;
                        }
                        // Focus goes to the first bad field. High "150" with low "20" focuses
                        // high. High "30" with low "-60" focuses low. High "abc" becomes
                        // Integer.MIN_VALUE and focuses high.
                        if(high < -50 || high > 100 || low < -50 || low > 100) {
                            if(mActivity != null){
                                mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                            }
                            if(high < -50  || high > 100){
                                mHigh.requestFocus();
                            }else{
                                mLow.requestFocus();
                            }
                            return;
                        }

                        // The flag, the images and the saved text change even when the socket has
                        // no DeviceInfo; in that case no command is sent.
                        mIsMonitor = true;
                        mTurnOn.setImageResource(R.drawable.checked_checkbox);
                        // mTurnOff is looked up after this listener is set, but the click runs
                        // later, when the field already holds the view. The null check covers a
                        // layout without it.
                        if(mTurnOff!= null) {
                            mTurnOff.setImageResource(R.drawable.checkbox_unpress);
                        }
                        // The accepted text is saved per device and field id. initViews and
                        // SyncModule fall back to it when the device's value is out of range.
                        ClientPreference.getInstance(mActivity).setEditHint(deviceMac, mHigh.getId(), mHigh.getText().toString());
                        ClientPreference.getInstance(mActivity).setEditHint(deviceMac, mLow.getId(), mLow.getText().toString());
                        // The cached flag is written before sending, so a reload from
                        // getDeviceInfo shows the new state without waiting for a sync.
                        if(HomeServerSocket.getInstance().getDeviceInfo(deviceMac) != null) {
                            HomeServerSocket.getInstance().getDeviceInfo(deviceMac).getTemperatureCfg().isOn = true;
                            HomeServerSocket.getInstance().setTemperatureConfig(deviceMac, mIsMonitor, mIsHeatMode, high, low);
                        }
                    }
                }
            });
        }

        // Mirror of mTurnOn: acts only while monitoring is on, and sends the same config with
        // mIsMonitor false.
        mTurnOff = (ImageView) v.findViewById(R.id.turn_off_standar_temperature_checkbox);
        if(mTurnOff!=null) {
            if(mIsMonitor == false){
                mTurnOff.setImageResource(R.drawable.checked_checkbox);
            }else{
                mTurnOff.setImageResource(R.drawable.checkbox_unpress);
            }
            mTurnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(mIsMonitor == true){

                        if (((mHigh.getText().toString()).length() == 0)) {
                            if(mActivity != null){
                                mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                            }
                            mHigh.requestFocus();
                            return;

                        }
                        if (((mLow.getText().toString()).length() == 0)) {
                            if(mActivity != null){
                                mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                            }
                            mLow.requestFocus();
                            return;
                        }
                        int high = 0 ;
                        try{
                            high = Integer.parseInt(mHigh.getText().toString());
                        }catch(Exception ex){
                            high = Integer.MIN_VALUE;
                        }
                        int low = 0;
                        try{
                            low = Integer.parseInt(mLow.getText().toString());
                        }catch(Exception e){
                            low = Integer.MIN_VALUE;
                        }
                        if(high < -50 || high > 100 || low < -50 || low > 100) {
                            if(mActivity != null){
                                mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                            }
                            if(high < -50 || high > 100){
                                mHigh.requestFocus();
                            }else{
                                mLow.requestFocus();
                            }
                            return;
                        }

                        // With monitoring now off, the thresholds are still sent, taken from the
                        // checked fields.
                        mIsMonitor = false;
                        mTurnOff.setImageResource(R.drawable.checked_checkbox);
                        if(mTurnOn!= null) {
                            mTurnOn.setImageResource(R.drawable.checkbox_unpress);
                        }

                        ClientPreference.getInstance(mActivity).setEditHint(deviceMac, mHigh.getId(), mHigh.getText().toString());
                        ClientPreference.getInstance(mActivity).setEditHint(deviceMac, mLow.getId(), mLow.getText().toString());
                        if(HomeServerSocket.getInstance().getDeviceInfo(deviceMac) != null) {
                            HomeServerSocket.getInstance().getDeviceInfo(deviceMac).getTemperatureCfg().isOn = false;
                            HomeServerSocket.getInstance().setTemperatureConfig(deviceMac, mIsMonitor, mIsHeatMode, high, low);
                        }
                    }
                }
            });
        }

        // Switching mode also checks and resends both thermostat thresholds, along with the
        // current monitor flag.
        mHeatMode= (ImageView)v.findViewById(R.id.turn_on_hot_mode);
        if (mHeatMode != null) {
            if(mIsHeatMode == false){
                mHeatMode.setImageResource(R.drawable.unchecked);
            }else{
                mHeatMode.setImageResource(R.drawable.checked);
            }
            mHeatMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Acts only in cool mode; a click while heat mode is already chosen does
                    // nothing.
                    if(mIsHeatMode == false){

                        if (((mHigh.getText().toString()).length() == 0)) {
                            if(mActivity != null){
                                mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                            }
                            mHigh.requestFocus();
                            return;

                        }
                        if (((mLow.getText().toString()).length() == 0)) {
                            if(mActivity != null){
                                mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                            }
                            mLow.requestFocus();
                            return;
                        }
                        int high = 0 ;
                        try{
                            high = Integer.parseInt(mHigh.getText().toString());
                        }catch(Exception ex){
                            high = Integer.MIN_VALUE;
                        }
                        int low = 0;
                        try{
                            low = Integer.parseInt(mLow.getText().toString());
                        }catch(Exception e){
                            low = Integer.MIN_VALUE;
                        }
                        if(high < -50 || high > 100 || low < -50 || low > 100) {
                            if(mActivity != null){
                                mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                            }
                            if(high < -50  || high > 100){
                                mHigh.requestFocus();
                            }else{
                                mLow.requestFocus();
                            }
                            return;
                        }

                        mIsHeatMode = true;
                        mHeatMode.setImageResource(R.drawable.checked);
                        if(mCoolMode!= null) {
                            mCoolMode.setImageResource(R.drawable.unchecked);
                        }

                        ClientPreference.getInstance(mActivity).setEditHint(deviceMac, mHigh.getId(), mHigh.getText().toString());
                        ClientPreference.getInstance(mActivity).setEditHint(deviceMac, mLow.getId(), mLow.getText().toString());
                        if(HomeServerSocket.getInstance().getDeviceInfo(deviceMac) != null) {
                            // Of the cached config, this handler writes only isHeatMode.
                            HomeServerSocket.getInstance().getDeviceInfo(deviceMac).getTemperatureCfg().isHeatMode = true;
                            HomeServerSocket.getInstance().setTemperatureConfig(deviceMac, mIsMonitor, mIsHeatMode, high, low);
                        }
                    }
                }
            });
        }

        // Opposite of mHeatMode: acts only in heat mode and switches to cool.
        mCoolMode = (ImageView)v.findViewById(R.id.turn_on_cold_mode);
        if (mCoolMode != null) {
            if(mIsHeatMode == false){
                mCoolMode.setImageResource(R.drawable.checked);
            }else{
                mCoolMode.setImageResource(R.drawable.unchecked);
            }
            mCoolMode.setOnClickListener(new View.OnClickListener() {
                @Override
                    public void onClick(View view) {

                    if(mIsHeatMode == true){

                        if (((mHigh.getText().toString()).length() == 0)) {
                            if(mActivity != null){
                                mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                            }

                            mHigh.requestFocus();
                            return;

                        }
                        if (((mLow.getText().toString()).length() == 0)) {
                            if(mActivity != null){
                                mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                            }
                            mLow.requestFocus();
                            return;
                        }
                        int high = 0;
                        try{
                            high = Integer.parseInt(mHigh.getText().toString());
                        }catch(Exception ex){
                            high = Integer.MIN_VALUE;
                        }
                        int low = 0;
                        try{
                            low = Integer.parseInt(mLow.getText().toString());
                        }catch(Exception e){
                            low = Integer.MIN_VALUE;
                        }
                        if(high < -50 || high > 100 || low < -50 || low > 100) {
                            if(mActivity != null){
                                mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                            }
                            if(high < -50  || high > 100){
                                mHigh.requestFocus();
                            }else{
                                mLow.requestFocus();
                            }
                            return;
                        }

                        mIsHeatMode = false;
                        mCoolMode.setImageResource(R.drawable.checked);
                        if(mHeatMode!= null) {
                            mHeatMode.setImageResource(R.drawable.unchecked);
                        }

                        ClientPreference.getInstance(mActivity).setEditHint(deviceMac, mHigh.getId(), mHigh.getText().toString());
                        ClientPreference.getInstance(mActivity).setEditHint(deviceMac, mLow.getId(), mLow.getText().toString());
                        if(HomeServerSocket.getInstance().getDeviceInfo(deviceMac) != null) {
                            HomeServerSocket.getInstance().getDeviceInfo(deviceMac).getTemperatureCfg().isHeatMode = false;
                            HomeServerSocket.getInstance().setTemperatureConfig(deviceMac, mIsMonitor, mIsHeatMode, high, low);
                        }
                    }
                    }
            });
        }

        // Alarm pair: it checks the two warning fields and sends setTemperatureWarning, so the
        // thermostat fields and flags play no part.
        mTurnOn_warning = (ImageView) v.findViewById(R.id.turn_on_warning_checkbox);
        if(mTurnOn_warning!=null) {
            if(mIsWarningOpen == true){
                mTurnOn_warning.setImageResource(R.drawable.checked_checkbox);
            }else{
                mTurnOn_warning.setImageResource(R.drawable.checkbox_unpress);
            }

            mTurnOn_warning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Acts only while the alarm is closed.
                    if(mIsWarningOpen == false){

                        if (((mWarning_high.getText().toString()).length() == 0)) {
                            if(mActivity != null){
                                mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                            }

                            mWarning_high.requestFocus();
                            return;

                        }
                        if (((mWarning_low.getText().toString()).length() == 0)) {
                            if(mActivity != null){
                                mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                            }
                            mWarning_low.requestFocus();
                            return;
                        }
                        int high = 0;
                        try{
                            high = Integer.parseInt(mWarning_high.getText().toString());
                        }catch(Exception ex){
                            high = Integer.MIN_VALUE;
                        }
                        int low = 0;
                        try{
                            low = Integer.parseInt(mWarning_low.getText().toString());
                        }catch(Exception e){
                            low = Integer.MIN_VALUE;
                        }
                        if(high < -50 || high > 100 || low < -50 || low > 100) {
                            if(mActivity != null){
                                mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                            }
                            if(high < -50  || high > 100){
                                mWarning_high.requestFocus();
                            }else{
                                mWarning_low.requestFocus();
                            }
                            return;
                        }

                        mIsWarningOpen = true;
                        mTurnOn_warning.setImageResource(R.drawable.checked_checkbox);
                        if(mTurnOff_warning!= null) {
                            mTurnOff_warning.setImageResource(R.drawable.checkbox_unpress);
                        }
                        ClientPreference.getInstance(mActivity).setEditHint(deviceMac, mWarning_high.getId(), mWarning_high.getText().toString());
                        ClientPreference.getInstance(mActivity).setEditHint(deviceMac, mWarning_low.getId(), mWarning_low.getText().toString());

                        if(HomeServerSocket.getInstance().getDeviceInfo(deviceMac) != null) {
                            HomeServerSocket.getInstance().getDeviceInfo(deviceMac).getTemperatureCfg().warning_On = true;
                            // The alarm command carries only the open flag and the two warning
                            // thresholds.
                            HomeServerSocket.getInstance().setTemperatureWarning(deviceMac, mIsWarningOpen, high, low);
                        }
                    }
                }
            });
        }

        // Mirror of mTurnOn_warning: acts only while the alarm is open, and sends the same command
        // with the flag false.
        mTurnOff_warning = (ImageView) v.findViewById(R.id.turn_off_warning_checkbox);
        if(mTurnOff_warning!=null) {
            if(mIsWarningOpen == true){
                mTurnOff_warning.setImageResource(R.drawable.checkbox_unpress);
            }else{
                mTurnOff_warning.setImageResource(R.drawable.checked_checkbox);
            }
            mTurnOff_warning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(mIsWarningOpen == true){

                        if (((mWarning_high.getText().toString()).length() == 0)) {
                            if(mActivity != null){
                                mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                            }
                            mWarning_high.requestFocus();
                            return;

                        }
                        if (((mWarning_low.getText().toString()).length() == 0)) {
                            if(mActivity != null){
                                mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                            }
                            mWarning_low.requestFocus();
                            return;
                        }
                        int high = 0;
                        try{
                            high = Integer.parseInt(mWarning_high.getText().toString());
                        }catch(Exception ex){
                            high = Integer.MIN_VALUE;
                        }
                        int low = 0;
                        try{
                            low = Integer.parseInt(mWarning_low.getText().toString());
                        }catch(Exception e){
                            low = Integer.MIN_VALUE;
                        }
                        if(high < -50  || high > 100 || low < -50 || low > 100) {
                            if(mActivity != null){
                                mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                            }
                            if(high < -50  || high > 100){
                                mWarning_high.requestFocus();
                            }else{
                                mWarning_low.requestFocus();
                            }
                            return;
                        }

                        // Here the texts are saved before the images are repainted, unlike the
                        // other toggles, with the same outcome.
                        mIsWarningOpen = false;
                        ClientPreference.getInstance(mActivity).setEditHint(deviceMac, mWarning_high.getId(), mWarning_high.getText().toString());
                        ClientPreference.getInstance(mActivity).setEditHint(deviceMac, mWarning_low.getId(), mWarning_low.getText().toString());
                        mTurnOff_warning.setImageResource(R.drawable.checked_checkbox);
                        if(mTurnOn_warning!= null) {
                            mTurnOn_warning.setImageResource(R.drawable.checkbox_unpress);
                        }
                        if(HomeServerSocket.getInstance().getDeviceInfo(deviceMac) != null) {
                            HomeServerSocket.getInstance().getDeviceInfo(deviceMac).getTemperatureCfg().warning_On = false;
                            HomeServerSocket.getInstance().setTemperatureWarning(deviceMac, mIsWarningOpen, high, low);
                        }
                    }
                }
            });
        }


        // Saves the thermostat thresholds without changing either flag: the current mIsMonitor and
        // mIsHeatMode are resent with the new numbers. Example: with monitoring on, heat mode and
        // fields "28" and "18", it sends (mac, true, true, 28, 18).
        mSaveClockBtn = (Button)v.findViewById(R.id.save_clock_block);
        if(mSaveClockBtn!=null){
            mSaveClockBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same checks as the toggles: empty field first, then parsing, then the
                    // -50..100 range.
                    if (((mHigh.getText().toString()).length() == 0)) {
                        if(mActivity != null){
                            mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                        }
                        mHigh.requestFocus();
                        return;

                    }
                    if (((mLow.getText().toString()).length() == 0)) {
                        if(mActivity != null){
                            mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                        }
                        mLow.requestFocus();
                        return;
                    }
                    int high = 0;
                    try{
                        high = Integer.parseInt(mHigh.getText().toString());
                    }catch(Exception ex){
                        high = Integer.MIN_VALUE;
                    }
                    int low = 0;
                    try{
                        low = Integer.parseInt(mLow.getText().toString());
                    }catch(Exception e){
                        low = Integer.MIN_VALUE;
                    }
                    if(high < -50 || high > 100 || low < -50 || low > 100) {
                        if(mActivity != null){
                            mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                        }
                        if(high < -50  || high > 100){
                            mHigh.requestFocus();
                        }else{
                            mLow.requestFocus();
                        }
                        return;
                    }

                    ClientPreference.getInstance(mActivity).setEditHint(deviceMac, mHigh.getId(), mHigh.getText().toString());
                    ClientPreference.getInstance(mActivity).setEditHint(deviceMac, mLow.getId(), mLow.getText().toString());
                    if(HomeServerSocket.getInstance().getDeviceInfo(deviceMac) != null) {
                        // Copies the local monitor flag into the cache, so the two agree even if a
                        // sync changed one of them.
                        HomeServerSocket.getInstance().getDeviceInfo(deviceMac).getTemperatureCfg().isOn = mIsMonitor;
                        HomeServerSocket.getInstance().setTemperatureConfig(deviceMac, mIsMonitor, mIsHeatMode, high, low);
                    }
                }
            });

        }

        // Same as the thermostat save, for the alarm thresholds and mIsWarningOpen.
        mSaveWarnBtn = (Button)v.findViewById(R.id.save_warning_block);
        if(mSaveWarnBtn!=null){
            mSaveWarnBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((mWarning_high.getText().toString()).length() == 0)) {
                        if(mActivity != null){
                            mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                        }
                        mWarning_high.requestFocus();
                        return;

                    }
                    if (((mWarning_low.getText().toString()).length() == 0)) {
                        if(mActivity != null){
                            mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                        }
                        mWarning_low.requestFocus();
                        return;
                    }
                    int high = 0;
                    try{
                        high = Integer.parseInt(mWarning_high.getText().toString());
                    }catch(Exception ex){
                        high = Integer.MIN_VALUE;
                    }
                    int low = 0;
                    try{
                        low = Integer.parseInt(mWarning_low.getText().toString());
                    }catch(Exception e){
                        low = Integer.MIN_VALUE;
                    }
                    if(high < -50 || high > 100 || low < -50 || low > 100) {
                        if(mActivity != null){
                            mActivity.showAppMsg(R.string.input_the_right_temperature, 200);
                        }
                        if(high < -50  || high > 100){
                            mWarning_high.requestFocus();
                        }else{
                            mWarning_low.requestFocus();
                        }
                        return;
                    }

                    ClientPreference.getInstance(mActivity).setEditHint(deviceMac, mWarning_high.getId(), mWarning_high.getText().toString());
                    ClientPreference.getInstance(mActivity).setEditHint(deviceMac, mWarning_low.getId(), mWarning_low.getText().toString());

                    if(HomeServerSocket.getInstance().getDeviceInfo(deviceMac) != null) {
                        // The cache's warning_On is overwritten with the local flag before the
                        // command goes out.
                        HomeServerSocket.getInstance().getDeviceInfo(deviceMac).getTemperatureCfg().warning_On = mIsWarningOpen;
                        HomeServerSocket.getInstance().setTemperatureWarning(deviceMac, mIsWarningOpen, high, low);
                    }

                }
            });

        }

        // Set last, so SyncModule's refresh runs only after every control has been looked up and
        // given its handlers.
        has_initview = true;
    }



    /**
     * Reports DeviceFragment's class name rather than this class's.
     */
    @Override
    public String toString() {
        return DeviceFragment.class.getName();
    }

    /**
     * Part of IDeviceInfoCallBack; returns the same value the callbacks below compare against,
     * which may be empty or null as noted at deviceMac.
     */
    @Override
    public String getDeviceMac() {
        return deviceMac;
    }
    /**
     * Posted to mHandler; shown only if the page is visible and attached when the runnable runs.
     */
    @Override
    public void updateOffline() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(getUserVisibleHint()){
                    if(mActivity!=null){
                        mActivity.showAppMsg(R.string.phone_offline, 200);
                    }
                }
            }

        });
    }
    @Override
    public void updateDeviceOnline(String mac, boolean online) {
        // A match is made with endsWith, so a reported MAC that has extra leading text still
        // matches this device. Only going offline is shown.
        if (mac != null && mac.endsWith(deviceMac) && !online){
            // The message is built when the runnable runs, with the device name first.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getUserVisibleHint()) {
                        if (mActivity != null) {
                            mActivity.showAppMessage(deviceName + mActivity.getString(R.string.device_offline), 200);
                        }
                    }
                }
            });
        }
    }

    /**
     * Status changes and notifications are ignored by this screen.
     */
    @Override
    public void updateStatus(String mac, int preStatus, boolean offline) {

    }
    @Override
    public void notifyDevices(String mac, Notify notify) {

    }
    /**
     * Ignores null results and results for other devices.
     */
    @Override
    public void updateDevices(ServerResult result) {
        if (result == null)
            return;
        // Only the first entry of getCommand() is read. A reply for some other command id shows
        // nothing.
        if(result.getMac().equals(deviceMac)) {
            // Only the replies to this screen's commands are reported here, id 5 (thermostat) and
            // id 2 (alarm): a result of 1 means success and 0 means failure. Any other result
            // shows no message.
            if (result.getCommand() != null && (result.getCommand()[0].getId() == 5 || result.getCommand()[0].getId() == 2) && result.getCommand()[0].getResult()==1) {

                // Posted so the message appears on the handler's thread, and only if the page is
                // still visible when it runs.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        if (getUserVisibleHint()) {
                            if (mActivity != null) {
                                mActivity.showAppMessage(deviceName + mActivity.getString(R.string.operator_success), 200);
                            }
                        }



                    }

                });
            } else if (result.getCommand() != null && (result.getCommand()[0].getId() == 5 || result.getCommand()[0].getId() == 2) && result.getCommand()[0].getResult()==0) {
                // Same ids with reply 0: shown as a failure, with the device name first.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        if (getUserVisibleHint()) {
                            if (mActivity != null) {
                                mActivity.showAppMessage(deviceName + mActivity.getString(R.string.operator_failure), 200);
                            }
                        }



                    }

                });


            }
        }

    }

    /**
     * Set to true only at the end of initViews and never reset in this class. Once the controls
     * exist it stays true, even after the view is recreated.
     */
    boolean has_initview = false;
    /**
     * Acts only on module 1 for this MAC while the page is visible, which matches the
     * syncModule(deviceMac, 1) request made in onAttach. The runnable checks has_initview and
     * visibility again, because either may change between posting and running.
     */
    @Override
    public void SyncModule(String mac , int moduleNo) {
        if (getUserVisibleHint() && mac.equals(deviceMac) && moduleNo==1) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    if(has_initview == false || !getUserVisibleHint())
                        return;


                    // Repeats initViews' loading steps: the saved entry first, then the in-range
                    // device value, then all six toggle images from the refreshed flags. A change
                    // to one copy needs the same change in the other.
                    DeviceInfo dev = HomeServerSocket.getInstance().getDeviceInfo(deviceMac);
                    if(dev != null){
                        mIsMonitor = dev.getTemperatureCfg().isOn;
                        mIsHeatMode = dev.getTemperatureCfg().isHeatMode;
                        mIsWarningOpen = dev.getTemperatureCfg().warning_On;


                        if(mHigh != null) {
                            String setHigh = ClientPreference.getInstance(mActivity).getEditHint(deviceMac, mHigh.getId());
                            if(setHigh != null)
                                mHigh.setText(setHigh);

                            if(dev.getTemperatureCfg().high >= -50 && dev.getTemperatureCfg().high <=100 )
                                mHigh.setText(dev.getTemperatureCfg().high+"");
                        }

                        if(mLow != null) {
                            String setLow = ClientPreference.getInstance(mActivity).getEditHint(deviceMac, mLow.getId());
                            if(setLow != null)
                                mLow.setText(setLow);
                            if(dev.getTemperatureCfg().low >= -50 && dev.getTemperatureCfg().low <=100 )
                                mLow.setText(dev.getTemperatureCfg().low+"");
                        }

                        if(mWarning_high != null) {
                            String setHigh_warn = ClientPreference.getInstance(mActivity).getEditHint(deviceMac, mWarning_high.getId());
                            if(setHigh_warn != null)
                                mWarning_high.setText(setHigh_warn);
                            if(dev.getTemperatureCfg().warning_high >= -50 && dev.getTemperatureCfg().warning_high <=100 )
                                mWarning_high.setText(dev.getTemperatureCfg().warning_high+"");
                        }

                        if(mWarning_low != null) {
                            String setLow_warn = ClientPreference.getInstance(mActivity).getEditHint(deviceMac, mWarning_low.getId());
                            if(setLow_warn != null)
                                mWarning_low.setText(setLow_warn);
                            if(dev.getTemperatureCfg().warning_low >= -50 && dev.getTemperatureCfg().warning_low <=100 )
                                mWarning_low.setText(dev.getTemperatureCfg().warning_low+"");
                        }




                        // Each pair is painted with one image checked and the other not, as in
                        // initViews.
                        if(mTurnOn!=null) {
                            if(mIsMonitor == false){
                                mTurnOn.setImageResource(R.drawable.checkbox_unpress);
                            }else{
                                mTurnOn.setImageResource(R.drawable.checked_checkbox);
                            }
                        }

                        if(mTurnOff!=null) {
                            if(mIsMonitor == false){
                                mTurnOff.setImageResource(R.drawable.checked_checkbox);
                            }else{
                                mTurnOff.setImageResource(R.drawable.checkbox_unpress);
                            }
                        }


                        if (mHeatMode != null) {
                            if(mIsHeatMode == false){
                                mHeatMode.setImageResource(R.drawable.unchecked);
                            }else{
                                mHeatMode.setImageResource(R.drawable.checked);
                            }
                        }


                        if (mCoolMode != null) {
                            if(mIsHeatMode == false){
                                mCoolMode.setImageResource(R.drawable.checked);
                            }else{
                                mCoolMode.setImageResource(R.drawable.unchecked);
                            }
                        }


                        if(mTurnOn_warning!=null) {
                            if(mIsWarningOpen == true){
                                mTurnOn_warning.setImageResource(R.drawable.checked_checkbox);
                            }else{
                                mTurnOn_warning.setImageResource(R.drawable.checkbox_unpress);
                            }
                        }



                        if(mTurnOff_warning!=null) {
                            if(mIsWarningOpen == true){
                                mTurnOff_warning.setImageResource(R.drawable.checkbox_unpress);
                            }else{
                                mTurnOff_warning.setImageResource(R.drawable.checked_checkbox);
                            }
                        }

                    }
                }

            });
        }
    }

    /**
     * Only sensor data for this screen's MAC is looked at, and only when it is not null.
     */
    @Override
    public void SyncW240Sensors(String Mac, String strSensorData) {
        if (Mac != null && Mac.equals(deviceMac)) {
            if (strSensorData != null) {
                int strLen = strSensorData.length();


            }
        }
    }
}
