/*
 * Builds the screen that either creates a new host license or edits an existing one. Edit mode
 * applies only when a "license_index" argument points at a stored HostLicense. onCreateView reads
 * the arguments and inflates the layout once. initView then fills the fields from that license,
 * with name and password locked, or from defaults: today for the start and the same day fifty
 * years on for the end. The text watchers, the press-and-hold plus/minus threads and the host
 * checkboxes all lead to checkStatus, which enables or disables the submit button. Submitting
 * either builds a JSON body for HomeUtils.addLicense or passes the count and dates to
 * HomeUtils.updateLicense, and mHandler shows the outcome and goes back.
 */
package com.calretec.smarthome.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calretec.smarthome.bean.HostInfo;
import com.calretec.smarthome.bean.HostLicense;
import com.calretec.smarthome.utils.HomeUtils;
import com.calretec.ui.TimePickerView;
import com.calretec.ui.TouchImage;
import com.calretec.wifi.ClientPreference;
import com.calretec.wifi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddLicenseFragment extends BaseFragment {
    private View            mRootView   = null;
    private EditText        mName       = null;
    private EditText        mPwd        = null;
    private EditText        mUserCount  = null;
    private TextView        mStart      = null;
    private TextView        mEnd        = null;
    private ListView        mHostList   = null;
    private Button          mAdd        = null;
    private String          mstrMac     = null;    //host MAC from the arguments; that host is preselected
    private ImageView       mStartChange= null;
    private ImageView       mEndChange  = null;
    private TimePickerView  mPickerTm   = null;
    private TextView        mConnectView= null;
    private TouchImage      mAdd_Count  = null;
    private TouchImage      mSub_Count  = null;
    /**
     * Shared by both counter buttons. The UI callbacks write it, and the worker loop reads it to
     * know when to stop. It is volatile so the loop sees a release without other synchronization.
     */
    private volatile boolean click_up   = false;
    /**
     * mCb holds an instance of this; showAddLicenseInfo calls it after a successful add.
     */
    public interface EditLicenseCallback {
        public void EditLiceseSuccess();
    }
    /**
     * Stays -1 when no "license_index" argument was given. When set, it indexes ClientPreference's
     * license array, both to load mLicense and to write back the new values after a successful
     * update.
     */
    private int HostLicense_index = -1;
    /**
     * Non-null means edit mode. It decides the title, the button text, which fields are locked,
     * whether a click edits or adds, and how the host list is preselected.
     */
    private HostLicense mLicense    = null;

    /**
     * Created without a Looper, so it runs on the thread that constructs the fragment. Counter
     * ticks from worker threads therefore touch views only here. It dispatches on msg.what.
     */
    Handler  mHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            // Adds one to the typed count, so "3" becomes "4". There is no upper bound. If the
            // text does not parse, the exception is swallowed, the text stays as it was and
            // checkStatus is skipped.
            if(msg != null && msg.what == 8){               //increase count
                if(mUserCount != null){
                    String value = mUserCount.getText().toString();
                    try {
                        int count = Integer.parseInt(value);
                        count++;
                        String newvalue = "" + count;
                        mUserCount.setText(newvalue);
                        // The minus button shows only while the new value is above 1; starting
                        // from "0", the result 1 hides it.
                        if(count > 1)   {
                            if(mSub_Count != null)
                                mSub_Count.setVisibility(View.VISIBLE);
                        }
                        else    {
                            if(mSub_Count != null)
                                mSub_Count.setVisibility(View.GONE);
                        }
                        checkStatus();
                    }
                    catch (Exception e)   {
                    }
                }
            }
            else if(msg != null && msg.what == 9){      //decrease count
                // Subtracts one but never goes below 1: "5" becomes "4", "1" stays "1", and "0" or
                // a negative value becomes "1". Unlike the increase branch, checkStatus runs even
                // when parsing fails, because it sits outside the try.
                if(mUserCount != null){
                    String value = mUserCount.getText().toString();
                    try {
                        int count = Integer.parseInt(value);
                        int newCount = 1;
                        if(count > 1)   {
                            newCount = count - 1;
                        }
                        String newvalue = "" + newCount;
                        mUserCount.setText(newvalue);
                        // Hiding the minus button at 1 ends further decreases from a fresh press.
                        if(newCount > 1)  {
                            if(mSub_Count != null)
                                mSub_Count.setVisibility(View.VISIBLE);
                        }
                        else    {
                            if(mSub_Count != null)
                                mSub_Count.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception e)   {
                    }
                    checkStatus();
                }
            }
            else if(msg != null && msg.what == 11){
                // obj is cast to Boolean, so whatever posts what 11 must send a Boolean add
                // result. what 12 below works the same way for an update.
                if(msg.obj != null){
                    Boolean result = (Boolean) msg.obj;
                    showAddLicenseInfo(result);
                }
            }
            else if(msg != null && msg.what == 153)   {
                showNetworkExeption();
            }
            else if(msg != null && msg.what == 12){
                if(msg.obj != null){
                    Boolean result = (Boolean) msg.obj;
                    showUpdateLicenseInfo(result);
                }
            }
            else if(msg.what == 256)   {
                // Shows the String carried in obj directly as the message.
                mActivity.showAppMessage((String)msg.obj, 200);
            }
        }
    };

    /**
     * On failure it only shows a message and stays on the screen. On success it also writes the
     * new count and dates into the cached license at HostLicense_index, then goes back 300 ms
     * later.
     */
    void showUpdateLicenseInfo(boolean flag)  {
        if(flag != true)    {
            mActivity.showAppMsg(R.string.update_license_failure, 200);
        }
        else    {
            mActivity.showAppMsg(R.string.update_license_success, 200);
            if(HostLicense_index >= 0)   {
                String strCount = mUserCount.getText().toString();
                // Stored times carry a time of day ("yyyy-MM-dd HH:mm:ss"), as the login sends them.
                String strStart = mStart.getText().toString() + " 00:00:00";
                String strEnd   = mEnd.getText().toString() + " 00:00:00";
                // Writes into the element of the array that getLicenses returns; HostLicense_index
                // was bounds-checked against that array in onCreateView.
                ClientPreference.getInstance(mActivity).getLicenses()[HostLicense_index].setShouquanshu(strCount);
                ClientPreference.getInstance(mActivity).getLicenses()[HostLicense_index].setStart_time(strStart);
                ClientPreference.getInstance(mActivity).getLicenses()[HostLicense_index].setEnd_time(strEnd);
            }
            // Back is posted on the same handler, and mActivity is checked again at run time.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mActivity != null)   {
                        mActivity.back();
                    }
                }
            }, 300);
        }
    }

    /**
     * Shows the add result. The callback fires only when both mCb and mLicense are set, and on
     * success the screen goes back after 300 ms.
     */
    void showAddLicenseInfo(boolean flag)  {
        if(flag != true)    {
            if(mActivity != null)   {
                mActivity.showAppMsg(R.string.add_license_failure, 200);
            }
        }
        else    {
            if(mActivity != null)   {
                mActivity.showAppMsg(R.string.add_license_success, 200);
            }
            if(mCb != null && mLicense != null)   {
                mCb.EditLiceseSuccess();
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mActivity != null)   {
                        mActivity.back();
                    }
                }
            }, 300);
        }
    }

    void showNetworkExeption()  {
        mActivity.showAppMsg(R.string.netwok_exception, 200);
    }
    @Override
    @Deprecated
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is built and initView never runs, so every view field stays
        // null.
        if(container == null)
            return null;
        // mstrMac is read on every call. HostLicense_index is set whenever the key exists, even if
        // it then fails the bounds check.
        if(getArguments() != null){
            mstrMac = getArguments().getString("host_mac");
            if(getArguments().containsKey("license_index")) {
                HostLicense_index = getArguments().getInt("license_index");
                if(HostLicense_index >= 0)  {
                    HostLicense[] licenses = ClientPreference.getInstance(mActivity).getLicenses();
                    // An index past the end of the array, for example 2 with two stored licenses,
                    // leaves mLicense null, so the screen acts in add mode.
                    if(licenses != null && licenses.length > HostLicense_index)    {
                        mLicense            = licenses[HostLicense_index];
                    }
                }
            }
        }
        // The root view is cached, so later calls reuse the same fields and listeners without
        // refilling them. The action bar is reset on every call.
        if(mRootView == null){
            mRootView   = inflater.inflate(R.layout.activity_add_license, container, false);
            initView();
        }
        initActionBar();
        return mRootView;
    }

    private void initActionBar(){
        if(mActivity != null){
            mActivity.hideAddTv();
            mActivity.setLeftIcon(R.drawable.back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mActivity != null){
                        mActivity.back();
                    }
                }
            });
            if(mLicense == null) {
                mActivity.setLeftTitle(getString(R.string.add_license));
            }
            else    {
                mActivity.setLeftTitle(getString(R.string.edit_license));
            }
        }
    }

    /**
     * init view
     */
     void initView(){
         // One watcher is shared by name, password and count, and re-evaluates the button after
         // any edit. It is attached only in add mode.
         TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkStatus();
            }
         };
         mName = (EditText) mRootView.findViewById(R.id.license_name);
         // In edit mode name and password are shown but disabled, because editLicense sends
         // neither of them.
         if(mLicense != null) {
             mName.setText(mLicense.getSlave_name());
             mName.setEnabled(false);
         }
         else    {
             mName.addTextChangedListener(textWatcher);
         }

         mPwd = (EditText) mRootView.findViewById(R.id.license_pwd);
         if(mLicense != null)   {
             mPwd.setText(mLicense.getPassword());
             mPwd.setEnabled(false);
         }
         else    {
             mPwd.addTextChangedListener(textWatcher);
         }

         mUserCount = (EditText) mRootView.findViewById(R.id.edt_count);
         if(mLicense != null)   {
             // There is no watcher on the count in edit mode; the button is enabled up front at
             // 316 instead.
             mUserCount.setText(mLicense.getShouquanshu());
         }
         else    {
             mUserCount.addTextChangedListener(textWatcher);
         }

         mStart = (TextView) mRootView.findViewById(R.id.start_value);
         // Uses the default locale and time zone for both parsing and formatting on this screen.
         SimpleDateFormat format            = new SimpleDateFormat("yyyy-MM-dd");
         String           currentStartDate  = format.format(new Date());
         if(mLicense != null)   {
             SimpleDateFormat format_hour   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
             try {
                 // Reduces the stored "yyyy-MM-dd HH:mm:ss" value to its date part. If parsing
                 // fails, today's date is kept.
                 currentStartDate           = format.format(format_hour.parse(mLicense.getStart_time()));
             }
             catch (ParseException e)   {

             }
         }
         mStart.setText(currentStartDate);

         mEnd = (TextView) mRootView.findViewById(R.id.end_value);
         Calendar calendar  =  Calendar.getInstance();
         // The default end is the same month and day fifty years from now. Calendar.MONTH is
         // zero-based, so 1 is added, and %02d pads, giving, for example, "-03-07" for March 7.
         int year           = calendar.get(Calendar.YEAR) + 50;
         int month          = calendar.get(Calendar.MONTH) + 1;
         int day            = calendar.get(Calendar.DAY_OF_MONTH);
         String           currentEndDate  = String.format("%d-%02d-%02d", year, month, day);
         if(mLicense != null){
             SimpleDateFormat format_hour  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
             try {
                 currentEndDate            = format.format(format_hour.parse(mLicense.getEnd_time()));
             }
             catch (ParseException e)   {

             }
         }
         mEnd.setText(currentEndDate);

         mHostList = (ListView) mRootView.findViewById(R.id.host_list);
         // Must come after mLicense and mstrMac are set, because the adapter constructor reads
         // both to preselect hosts.
         mAdapter = new LicenseHostAdapter();
         mHostList.setAdapter(mAdapter);

         mAdd = (Button) mRootView.findViewById(R.id.add_license);
         if(mAdd != null)   {
             // Add mode starts disabled until checkStatus passes; edit mode is enabled at once,
             // since its fields are already filled.
             mAdd.setEnabled(false);
             if(mLicense != null) {
                 mAdd.setEnabled(true);
                 mAdd.setText(getString(R.string.edit_license));
             }
         }

         mStartChange   = (ImageView) mRootView.findViewById(R.id.start_change_icon);
         mEndChange     = (ImageView) mRootView.findViewById(R.id.end_change_icon);
         mAdd_Count     = (TouchImage)mRootView.findViewById(R.id.add_count);
         mSub_Count     = (TouchImage)mRootView.findViewById(R.id.decrease_count);

         if(mAdd_Count != null)    {
             // Press-and-hold: the press starts a thread that posts what 8 every 200 ms until
             // release. The first increase happens right on the press.
             TouchImage.ITouchCallback callback = new TouchImage.ITouchCallback() {
                 @Override
                 public void onClickDown(TouchImage view) {
                     click_up   = false;
                     Thread thread_add  = new Thread()   {
                         public void run()   {
                             // click_up is reset on the press, before this thread starts, so a
                             // release from an earlier press does not stop this loop.
                             while(click_up != true) {
                                 mHandler.sendEmptyMessage(8);
                                 try {
                                     sleep(200);
                                 } catch (InterruptedException e) {
                                 }
                             }
                         }
                     };
                     thread_add.start();
                 }

                 @Override
                 public void onClickUp(TouchImage view) {
                     click_up = true;
                 }
             };
             mAdd_Count.setCallback(callback);
         }
         if(mSub_Count != null) {
             TouchImage.ITouchCallback callback = new TouchImage.ITouchCallback() {
                 @Override
                 public void onClickDown(TouchImage view) {
                     // Same as the plus button, but posts what 9 every 180 ms. Both buttons share
                     // click_up, so a release of either one stops whichever loop is running.
                     click_up   = false;
                     Thread thread_sub = new Thread()   {
                         public void run()   {
                             while(click_up != true) {
                                 mHandler.sendEmptyMessage(9);
                                 try {
                                     sleep(180);
                                 } catch (InterruptedException e) {
                                 }
                             }
                         }
                     };
                     thread_sub.start();
                 }

                 @Override
                 public void onClickUp(TouchImage view) {
                     click_up   = true;
                 }
             };
             mSub_Count.setCallback(callback);
         }

         if(mAdd != null)   {
             mAdd.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Dispatch follows mLicense, so the same button either edits or adds.
                     if(mLicense != null)   {
                         editLicense();
                     }
                     else   {
                         addLicense();
                     }
                 }
             });
         }

         // One picker serves both dates. mConnectView records which label receives the chosen
         // date, and the current start is preloaded when it parses.
         View.OnClickListener startEditListener  = new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 mConnectView           = mStart;
                 String value           = mStart.getText().toString();
                 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                 try {
                     Date    date        = format.parse(value);
                     mPickerTm.setTime(date);
                 }
                 catch (Exception e)   {

                 }
                 if(mPickerTm != null && mPickerTm.isShowing() != true) {
                     mPickerTm.show();
                 }
             }
         };
         // Sets the picker's minimum to the current start date so the end cannot be chosen before
         // it, then preloads the current end date.
         View.OnClickListener endEditListener    = new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 mConnectView = mEnd;
                 String          value      = mStart.getText().toString();
                 SimpleDateFormat format    = new SimpleDateFormat("yyyy-MM-dd");
                 try {
                     Date date              = format.parse(value);
                     mPickerTm.setMinDate(date);
                 }
                 catch (ParseException e)   {

                 }
                 value              = mEnd.getText().toString();
                 try {
                     Date date      = format.parse(value);
                     mPickerTm.setTime(date);
                 }
                 catch (Exception e)   {

                 }
                 if(mPickerTm != null && mPickerTm.isShowing() != true) {
                     mPickerTm.show();
                 }
             }
         };

         if(mStartChange != null)   {
            mStartChange.setOnClickListener(startEditListener);
         }
         if(mStart != null) {
             mStart.setOnClickListener(startEditListener);
         }

         if(mEndChange != null) {
             mEndChange.setOnClickListener(endEditListener);
         }
         if(mEnd != null)   {
             mEnd.setOnClickListener(endEditListener);
         }

         // Built after the listeners are set up; they only dereference mPickerTm when clicked, and
         // that happens after this line.
         mPickerTm = new TimePickerView(mActivity, TimePickerView.Type.YEAR_MONTH_DAY);
         mPickerTm.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
             @Override
             public void onTimeSelect(Date date) {
                 SimpleDateFormat format    = new SimpleDateFormat("yyyy-MM-dd");
                 // The result is written to whichever label last opened the picker, in the same
                 // "yyyy-MM-dd" form that the listeners parse.
                 String value               = format.format(date);
                 if(mConnectView != null)   {
                     mConnectView.setText(value);
                 }
             }
         });
    }

    /**
     * escape quotes and backslashes for use inside a JSON string value
     */
    private static String escapeJson(String value) {
        // Backslashes are doubled first. Otherwise the backslash added before each quote would
        // itself be doubled: a"b becomes a\"b, and a\b becomes a\\b. No other characters are
        // changed.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * add a license
     */
    void addLicense() {

        String name = mName.getText().toString();
        // Checks name, then password, then count. Each failure shows a message and returns before
        // anything is sent. Only a non-empty password is needed here, while checkStatus asks for
        // at least 4 characters.
        if(name.length() == 0) {
            mActivity.showAppMsg(R.string.blank_name, 200);
            mName.requestFocus();
            return;
        }

        String pwd = mPwd.getText().toString();
        if(pwd.length() == 0) {
            mActivity.showAppMsg(R.string.blank_password, 200);
            mName.requestFocus();
            return;
        }

        String strCount = mUserCount.getText().toString();
        int count = 0;
        try {
            count = Integer.parseInt(strCount);
        }
        catch (Exception e)    {
        }
        // A count that fails to parse leaves count at 0 and is rejected along with empty or
        // non-positive values.
        if(mUserCount.length() == 0 || count <= 0) {
            mActivity.showAppMsg(R.string.count_is_wrong, 200);
            mName.requestFocus();
            return;
        }

        String startDate = mStart.getText().toString();
        String endDate   = mEnd.getText().toString();


        // Builds the body by hand. The count and dates go out as strings and are not escaped; the
        // dates come from the picker's "yyyy-MM-dd" format. With one host whose HostId is 7, it
        // ends with "slave_hosts":[{"host_id":"7","terminal_ids":[]}]}.
        StringBuilder sb = new StringBuilder();
        sb.append("{\"slave_name\":\""  +  escapeJson(name) +    "\",");
        sb.append("\"slave_pwd\":\""    +  escapeJson(pwd) +     "\",");
        sb.append("\"slave_count\":\""  +  strCount+ "\",");
        sb.append("\"slave_start\":\""  +  startDate +"\",");
        sb.append("\"slave_end\":\""    +  endDate +"\",");
        sb.append("\"slave_hosts\":[");

        // getSelectHostIds returns null when nothing is selected. In add mode the button is
        // enabled only after checkStatus finds at least one selected host.
        String[] hostIds  = mAdapter.getSelectHostIds();
        for(int i = 0; i < hostIds.length; i++) {
            if(i > 0)   {
                sb.append(",");
            }
            String terminal = "{\"host_id\":"+"\""+hostIds[i] +"\",\"terminal_ids\":" + "[]" + "}";
            sb.append(terminal);
        }
        sb.append("]");
        sb.append("}");

        // mHandler is passed along with the activity and the JSON body.
        HomeUtils.addLicense(mActivity, sb.toString(), mHandler);
    }

    /**
     * edit  a license
     */
    void editLicense() {
        // Edit sends only the license id, the count and the two dates. The name, the password and
        // the host selection are not part of the update.
        String strCount = mUserCount.getText().toString();
        int count = 0;
        try {
            count = Integer.parseInt(strCount);
        }
        catch (Exception e)    {

        }
        // Same count rule as in addLicense: the text must be non-empty and parse to a value above
        // 0.
        if(mUserCount.length() == 0 || count <= 0) {
            if(mActivity != null)   {
                mActivity.showAppMsg(R.string.count_is_wrong, 200);
            }
            mName.requestFocus();
            return;
        }

        String startDate = mStart.getText().toString();
        String endDate   = mEnd.getText().toString();

        HomeUtils.updateLicense(mActivity, mLicense.getShouquan_id(), strCount, startDate, endDate, mHandler);
    }

    /**
     * Holds one entry per host cached in ClientPreference, in that order, each with its own
     * selected flag.
     */
    class LicenseHostAdapter extends BaseAdapter {
        ArrayList<LicenseDataInfo> mdatas = new ArrayList<>();
        public LicenseHostAdapter()    {
            HostLicense.LicenseInfo[] infos = null;
            if(mLicense != null)   {
                infos = mLicense.getShouquan_hosts();
            }
            HostInfo[] hostInfos = ClientPreference.getInstance(mActivity).getHosts();
            for(int i = 0; hostInfos != null && i < hostInfos.length; i++) {
                LicenseDataInfo licenseDataInfo = new LicenseDataInfo();
                licenseDataInfo.origin = hostInfos[i];
                // A host MAC argument takes priority: only the matching host is preselected and
                // the license's own hosts are ignored. Otherwise a host is preselected when some
                // license host id, parsed as int, equals its HostId. Ids that do not parse are
                // skipped.
                if(mstrMac != null)    {
                    if(hostInfos[i].strMac.equals(mstrMac)) {
                        licenseDataInfo.isSelected  = true;
                    }
                }
                else if(infos != null)  {
                    for(int j = 0; j < infos.length; j++)   {
                        try {
                            int host_id = Integer.parseInt(infos[j].getShouquan_host_id());
                            if(host_id == hostInfos[i].HostId) {
                                licenseDataInfo.isSelected = true;
                                break;
                            }
                        }
                        catch (Exception e)    {
                        }
                    }
                }
                mdatas.add(licenseDataInfo);
            }
        }

        /**
         * Counts selected entries; checkStatus uses it to require at least one host.
         */
        public int getSelectCount() {
            int count  = 0;
            for(int i = 0; i < mdatas.size(); i++)  {
                if(mdatas.get(i).isSelected == true)    {
                    count++;
                }
            }
            return count;
        }

        /**
         * Two passes: first it counts the selected entries to size the array, then it fills it
         * with their HostIds as strings in list order. It returns null when none are selected.
         */
        public String[] getSelectHostIds()   {
            int count  = 0;
            for(int i = 0; i < mdatas.size(); i++)  {
                    if(mdatas.get(i).isSelected == true)    {
                        count++;
                    }
            }
            if(count > 0)    {
                String[] str   = new String[count];
                int copy_count = 0;
                for(int i = 0; i < mdatas.size() && copy_count < count; i++)   {
                    if(mdatas.get(i).isSelected == true)    {
                        str[copy_count] = new String();
                        str[copy_count] = "" + mdatas.get(i).origin.HostId;
                        copy_count++;
                    }
                }
                return  str;
            }
            else
                return null;
        }

         /**
          * Toggles the entry when the index is in range and always re-runs checkStatus, so the
          * button follows the selection.
          */
         public void check(int index)  {
            if(index >= 0 && index < mdatas.size())  {
                mdatas.get(index).isSelected = !mdatas.get(index).isSelected;
            }
            checkStatus();
         }
        @Override
        public int getCount() {
            return mdatas.size();
        }

        @Override
        public Object getItem(int position) {
            if(position >= 0 && position < mdatas.size())   {
                return mdatas.get(position);
            }
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                // Rows are reused through convertView, so every field below is reset for the
                // current position.
                convertView = mActivity.getLayoutInflater().inflate(R.layout.license_host_item, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.license_host_item_title);
            if(title != null){
                title.setText(mdatas.get(position).origin.strName);
            }
            CheckBox check = (CheckBox) convertView.findViewById(R.id.checkbox);
            if(check != null) {
                // The old listener is removed before setChecked. Otherwise restoring a recycled
                // row's state would fire the previous listener and toggle the wrong entry. The tag
                // carries the position that the new listener reads back.
                check.setOnCheckedChangeListener(null);
                check.setTag(position);
                if(mdatas.get(position).isSelected != true) {
                    check.setChecked(false);
                }
                else    {
                    check.setChecked(true);
                }
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Object object = buttonView.getTag();
                        if(object != null && object instanceof Integer) {
                            int index = (Integer) object;
                            // Goes through the mAdapter field, the same instance as this adapter,
                            // so check() also runs checkStatus.
                            mAdapter.check(index);
                        }
                    }
                });
            }
            return convertView;
        }
    }
    LicenseHostAdapter  mAdapter    = null;

    /**
     * a host in the license host list and whether it is selected
     */
    public class LicenseDataInfo {
        /**
         * The cached host this row shows; its strName is the label and its HostId is what gets
         * sent.
         */
        HostInfo origin         = null;
        boolean  isSelected     = false;
    }

    @Override
    public String toString() {
        return DeviceFragment.class.getName();
    }

    /**
     * Returns true only when it dismissed an open date picker, and false otherwise.
     */
    public boolean onBack() {
        if(mPickerTm != null && mPickerTm.isShowing())  {
            mPickerTm.dismiss();
            return true;
        }
        else    {
            return false;
        }
    }

    private EditLicenseCallback mCb      = null;
    /**
     * Enables the button only when the name is non-empty, the password has at least 4 characters,
     * the count parses to a value above 0 and at least one host is selected. Any failing rule
     * disables it. If mAdapter is still null, the host rule is skipped and the button is left as
     * it is.
     */
    void checkStatus()  {
        String name = mName.getText().toString();
        String pharse = mPwd.getText().toString();
        String strCount = mUserCount.getText().toString();
        int count = 0;
        try {
            count = Integer.parseInt(strCount);
        }
        catch (Exception e)    {
        }
        // In edit mode the locked name and password count here too, so a stored password shorter
        // than 4 characters disables the button after any counter or checkbox change.
        if(name.length() == 0 || pharse.length() < 4 || strCount.length() == 0 || count <= 0) {
            if(mAdd != null)    {
                mAdd.setEnabled(false);
            }
            return;
        }
        if(mAdapter != null && mAdapter.getSelectCount() == 0)    {
            if(mAdd != null)    {
                mAdd.setEnabled(false);
            }
            return;
        }
        if(mAdapter != null && mAdd != null)   {
            mAdd.setEnabled(true);
        }
    }
}
