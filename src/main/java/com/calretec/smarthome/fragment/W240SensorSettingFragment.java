/*
 * Lists the sensors stored for one host, picked by the "mac" argument, and lets the user open a
 * sensor for editing, add one, or delete one or all of them. The list is first loaded from
 * ClientPreference in initData. It is then replaced whenever HomeServerSocket reports the host's
 * sensors through SyncW240Sensors, after the syncModule requests made on creation, on reshow and
 * after a successful delete. Each sensor keeps a six-character flag string in strMac: the first
 * three characters pick the sound and the last three the sensor type. The click handler,
 * getSensorString, the delete dialog and the adapter each decode these flags. The shared sensors
 * list backs the adapter and may hold a placeholder add row with index 100, which sorts after real
 * sensors numbered 1 to 20.
 */
package com.calretec.smarthome.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calretec.smarthome.bean.HomeServerSocket;
import com.calretec.smarthome.bean.TerminalInfo;
import com.calretec.smarthome.utils.HomeUtils;
import com.calretec.wifi.ClientPreference;
import com.calretec.wifi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements both socket callbacks and passes itself to the delete requests, so HomeServerSocket
 * can report delete results and sensor sync data back to this screen.
 */
public class W240SensorSettingFragment extends BaseFragment implements HomeServerSocket.IPairSensorCallBack,
        HomeServerSocket.iSyncModuleCallBack {

    private View mRootView = null;

    ListView mSensorList = null;
    SensorAdapter mAdapter = null;

    Button mDel_all_sensor = null;

    /**
     * Host name and host MAC from the fragment arguments; the name becomes the action bar title,
     * and strMac keys the ClientPreference lookups and every HomeServerSocket request.
     */
    String strName = "";
    String strMac = "";
    int host_id = 0;

    /**
     * The delete confirmation that is currently open, or null; both dialog buttons dismiss it and
     * set this back to null.
     */
    private AlertDialog mDeleteDialog = null;

    /**
     * Placeholder row that opens the add screen; its index 100 lies outside the sensor range 1 to
     * 20, so the range checks treat it as the add row and sorting puts it after the sensors.
     */
    TerminalInfo mAddTerminal = new TerminalInfo();
    /**
     * Rows shown by SensorAdapter, in index order; positions in this list are the positions passed
     * to showDelConfirm and to the item click handler.
     */
    ArrayList<TerminalInfo> sensors = new ArrayList<>();

    /**
     * Created with the fragment, so runnables posted from socket callbacks run on the thread that
     * built the fragment.
     */
    Handler mHandler = new Handler();
    @Override
    @Deprecated
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a container there is nothing to attach to, so no view is made.
        if (container == null) {
            return null;
        }
        // The inflated root is kept across recreations of the view, but initView still runs each
        // time and reloads the data and listeners.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_w240_sensors_setting,
                    container, false);
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            strName = bundle.getString("name");
            strMac = bundle.getString("mac");
        }
        host_id = ClientPreference.getInstance(getActivity()).getHostId(strMac);

        // Reset on each creation so the add row carries id -1 and index 100 whatever happened to
        // it before.
        mAddTerminal.id = -1;
        mAddTerminal.index = 100;
        mAddTerminal.strName = "";
        mAddTerminal.strMac = "";

        initView();

        // Registering the sync callback and requesting module type 1 is deferred by 100 ms, so it
        // runs after this method has returned the view; the answer arrives in SyncW240Sensors.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeServerSocket.getInstance().setSyncModuleCallBack(W240SensorSettingFragment.this);
                HomeServerSocket.getInstance().syncModule(strMac, 1);
            }
        }, 100);

        // The action bar is only set up when the fragment is not hidden.
        if (!isHide) {
            initActionBar();
        }
        return mRootView;
    }

    @Override
    public void onReShow() {
        super.onReShow();

        // Each reshow asks the host again and reuses the sync callback registered in onCreateView.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeServerSocket.getInstance().syncModule(strMac, 1);
            }
        }, 50);
    }

    /**
     * Sets a back arrow and the host name as the title; does nothing when no activity is attached.
     */
    private void initActionBar() {
        if (mActivity != null) {
            mActivity.hideAddTv();
            mActivity.setLeftIcon(R.drawable.back, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mActivity != null) {
                        mActivity.back();
                    }
                }

            });
            mActivity.setLeftTitle(strName);
            mActivity.hidePageIcon();
        }
    }

    /**
     * Loads the rows before the adapter is made, so the first layout already shows the stored
     * sensors.
     */
    void initView() {

        initData();
        mDel_all_sensor = (Button) mRootView.findViewById(R.id.del_all_sensors);

        mSensorList = (ListView) mRootView.findViewById(R.id.w240_sensor_listview);
        mAdapter = new SensorAdapter();
        mSensorList.setAdapter(mAdapter);
        mSensorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with index 1 to 20 are sensors and open the editor; any other index, which
                // here is the add row, starts a new sensor.
                TerminalInfo info = sensors.get(position);
                if (info != null && info.index > 0 && info.index <= 20) {

                    String strType = info.strMac;
                    // The flag checks need at least six characters; an empty value falls back to
                    // the alarm sound and type 1.
                    if (strType == null || strType.trim().length() == 0) {
                        strType = "100100";
                    }
                    char c0 = strType.charAt(0);
                    char c1 = strType.charAt(1);
                    char c2 = strType.charAt(2);

                    char c3 = strType.charAt(3);
                    char c4 = strType.charAt(4);
                    char c5 = strType.charAt(5);


                    W240SensorSettingEditFragment fragment = new W240SensorSettingEditFragment();
                    Bundle args = new Bundle();
                    args.putString("name", strName);
                    args.putString("mac", strMac);

                    args.putInt("sensor_id", info.id);
                    args.putInt("sensor_index", info.index);

                    // Only the first set flag in each half counts. Example: "010100" gives sound 2
                    // and type 1; when no flag in a half is set, that key is left out of the
                    // arguments.
                    if (c0 == '1') {
                        args.putInt("sensor_sound", 1);
                    } else if (c1 == '1') {
                        args.putInt("sensor_sound", 2);
                    } else if (c2 == '1') {
                        args.putInt("sensor_sound", 0);
                    }

                    if (c3 == '1') {
                        args.putInt("sensor_type", 1);
                    } else if (c4 == '1') {
                        args.putInt("sensor_type", 2);
                    } else if (c5 == '1') {
                        args.putInt("sensor_type", 3);
                    }

                    args.putString("sensor_name", info.strName);
                    // The editor also receives every current sensor as one string, built by
                    // getSensorString.
                    args.putString("sensors_string", getSensorString());
                    mActivity.changCurrentUI(fragment, args);
                } else if (info != null) {
                    AddNewSensor();
                }
            }
        });

        if (mDel_all_sensor != null) {
            mDel_all_sensor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 0x100 is the marker that showDelConfirm reads as delete all, not a list
                    // position.
                    showDelConfirm(0x100);
                }
            });
        }
    }

    /**
     * Rebuilds sensors from the stored terminals; a host with no stored list shows only the add
     * row, and the add row is left out once 20 sensors are stored.
     */
    void initData() {
        sensors.clear();
        TerminalInfo[] ts = ClientPreference.getInstance(mActivity).getTerminals(strMac);
        if (ts == null) {
            sensors.add(mAddTerminal);
        } else {
            for (int k = 0; k < ts.length; k++) {
                sensors.add(ts[k]);
            }
            if (ts.length < 20) {
                sensors.add(mAddTerminal);
            }
        }
        // Sorting by index moves the add row, with index 100, behind the stored sensors.
        Collections.sort(sensors, new ComparatorSensor());
    }

    /**
     * Opens the editor for a new sensor: id and index -1 mark it as new, with type 1 and sound 1
     * as defaults.
     */
    void AddNewSensor() {
        W240SensorSettingEditFragment fragment = new W240SensorSettingEditFragment();
        Bundle args = new Bundle();
        args.putString("name", strName);
        args.putString("mac", strMac);

        args.putInt("sensor_id", -1);
        args.putInt("sensor_index", -1);
        args.putInt("sensor_type", 1);
        args.putInt("sensor_sound", 1);
        args.putString("sensor_name", "");
        args.putString("sensors_string", getSensorString());
        mActivity.changCurrentUI(fragment, args);
    }

    /**
     * Encodes each real sensor as "index,type,sound,name;" with type 1 to 3 and sound 1, 2 or 0;
     * each value is 1 when no flag is set. Example: index 3 with flags "001010" and name Hall
     * gives "3,2,0,Hall;". The add row is skipped, so a list holding only the add row gives an
     * empty string.
     */
    String getSensorString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sensors.size(); i++) {
            if (sensors.get(i).index > 0 && sensors.get(i).index <= 20) {
                String strType = sensors.get(i).strMac;
                if (strType == null || strType.trim().length() == 0) {
                    strType = "100100";
                }
                char c0 = strType.charAt(0);
                char c1 = strType.charAt(1);
                char c2 = strType.charAt(2);

                char c3 = strType.charAt(3);
                char c4 = strType.charAt(4);
                char c5 = strType.charAt(5);
                int sensor_type = 1;
                if (c3 == '1') {
                    sensor_type = 1;
                } else if (c4 == '1') {
                    sensor_type = 2;
                } else if (c5 == '1') {
                    sensor_type = 3;
                }

                int xiangxi = 1;
                if (c0 == '1') {
                    xiangxi = 1;
                } else if (c1 == '1') {
                    xiangxi = 2;
                } else if (c2 == '1') {
                    xiangxi = 0;
                }

                String ss = sensors.get(i).index + "," + sensor_type + ","+ xiangxi + "," + sensors.get(i).strName + ";";
                sb.append(ss);
            }
        }
        return sb.toString();
    }



    /**
     * index is a position in sensors, or 0x100 to remove all sensors.
     */
    void showDelConfirm(final int index) {
        // A dialog still showing is kept; one dismissed without its buttons (Back, outside tap) is
        // rebuilt for this index.
        if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
            mDeleteDialog.show();
        } else {
            try {
                AlertDialog.Builder dialog = null;

                // Shadows the host-name field; here it holds the sensor name for the message.
                String strName = "";
                // The position is looked up now; a position outside the list throws here, and the
                // catch below then shows no new dialog.
                final TerminalInfo target = index != 0x100 ? sensors.get(index) : null;
                if (index != 0x100) {
                    strName = target.strName;
                }

                dialog = new AlertDialog.Builder(mActivity);

                String strMsg = getString(R.string.del_confirm) + " " + strName;

                if (index == 0x100) {
                    strMsg = getString(R.string.del_all_sensors_title) + "?";
                }

                dialog.setMessage(strMsg);
                dialog.setTitle(getString(R.string.del_host_title));
                dialog.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (mDeleteDialog != null) {
                                    mDeleteDialog.dismiss();
                                    mDeleteDialog = null;
                                }
                            }
                        });
                dialog.setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                if (mDeleteDialog != null) {
                                    mDeleteDialog.dismiss();
                                    mDeleteDialog = null;
                                }

                                // The host id is read again from ClientPreference when the user
                                // confirms; strMac here is the host field, not the sensor flags.
                                int hostId = ClientPreference.getInstance(mActivity).getHostId(strMac);
                                if (index == 0x100) {
                                    HomeServerSocket.getInstance().removeAllSensor(strMac, hostId, W240SensorSettingFragment.this);
                                } else {

                                    // The row is taken when the dialog is built, so a sync that
                                    // reorders sensors meanwhile does not change which row is used.
                                    String strType = target.strMac;
                                    if (strType == null || strType.trim().length() == 0) {
                                        strType = "100100";
                                    }
                                    char c0 = strType.charAt(0);
                                    char c1 = strType.charAt(1);
                                    char c2 = strType.charAt(2);

                                    char c3 = strType.charAt(3);
                                    char c4 = strType.charAt(4);
                                    char c5 = strType.charAt(5);
                                    int sensor_type = 1;
                                    if (c3 == '1') {
                                        sensor_type = 1;
                                    } else if (c4 == '1') {
                                        sensor_type = 2;
                                    } else if (c5 == '1') {
                                        sensor_type = 3;
                                    }

                                    // The sensor is identified by the type from its last three
                                    // flags and by its index, and this fragment is passed to
                                    // receive the result.
                                    HomeServerSocket.getInstance().DelSensor(strMac, sensor_type, hostId, target.index, W240SensorSettingFragment.this);
                                }
                            }
                        });
                mDeleteDialog = dialog.create();
                mDeleteDialog.show();
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public String toString() {
        // Returns the class name of DeviceFragment, not of this class.
        return DeviceFragment.class.getName();
    }

    @Override
    public void DeleteSensorsSuccess(int host_id, int ret) {
        // After a delete, the login is refreshed, and a success message is posted that shows only
        // while the fragment is visible to the user.
        HomeUtils.autoLogin(mActivity, false, mHandler);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!getUserVisibleHint()) {

                } else {
                    if (mActivity != null) {
                        mActivity.showAppMsg(R.string.del_sensor_success, 200);
                    }
                }
            }
        });

        // A sync 50 ms later reloads the list through SyncW240Sensors, so the removed rows
        // disappear.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeServerSocket.getInstance().syncModule(strMac, 1);
            }
        }, 50);
    }

    @Override
    public void DeleteSensorFailure(int host_id, int ret) {

    }

    @Override
    public void PairSensorSuccess(int host_id, int ret, String type) {

    }

    @Override
    public void PairSensorFailure(int host_id, int ret, String type) {

    }

    @Override
    public void PairSensorTimeout(int host_id, int ret, String type) {

    }

    @Override
    public void SyncModule(String mac, int type) {
        if (mac.equals(strMac) && type == 1) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    @Override
    public void SyncW240Sensors(String mac, String strSensors) {
        if (mac != null && mac.equals(strMac) && strSensors != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<TerminalInfo> set = new ArrayList<TerminalInfo>();

                    for (int k = 0; k < sensors.size(); k++) {
                        set.add(sensors.get(k));
                    }
                    sensors.clear();
                    // Example: "3,2,1,Door;" gives index 3, flags "100010" and the name Door.
                    // Entries that do not have exactly four fields are skipped.
                    String[] arr = strSensors.split(";");
                    if (arr != null && arr.length > 0) {
                        for (int k = 0; k < arr.length; k++) {
                            String[] args = arr[k].split(",");
                            if (args != null && args.length == 4) {
                                TerminalInfo info = new TerminalInfo();
                                try {
                                    info.id = 0;
                                    String strTmpIndex = args[0];
                                    // An index prefixed with "null" is read without the prefix, so
                                    // "null5" gives 5.
                                    if (args[0].startsWith("null")) {
                                        strTmpIndex = args[0].substring(4);
                                    }
                                    info.index = Integer.parseInt(strTmpIndex);

                                    // The id comes from the old row with the same index, or stays
                                    // 0; a name starting with "null" is replaced by that old row's
                                    // name, and is kept as sent when no row matches.
                                    for (int item = 0; item < set.size(); item++) {
                                        if (set.get(item).index == info.index) {
                                            info.id = set.get(item).id;
                                            if (args[3] != null && args[3].startsWith("null")) {
                                                args[3] = set.get(item).strName;
                                            }
                                            break;
                                        }
                                    }

                                    // Sound 1, 2 or 3 and type 1, 2 or 3 each set one flag in the
                                    // first, second or third place of their half; any other value
                                    // leaves all three flags at 0, which the adapter shows as no
                                    // type and mute.
                                    String strXiangxi = "000";
                                    String strType = "000";
                                    if (args[2].equals("1")) {
                                        strXiangxi = "100";
                                    } else if (args[2].equals("2")) {
                                        strXiangxi = "010";
                                    } else if (args[2].equals("3")) {
                                        strXiangxi = "001";
                                    }

                                    if (args[1].equals("1")) {
                                        strType = "100";
                                    } else if (args[1].equals("2")) {
                                        strType = "010";
                                    } else if (args[1].equals("3")) {
                                        strType = "001";
                                    }

                                    info.strMac = strXiangxi + strType;
                                    info.strName = args[3];
                                    sensors.add(info);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }

                    // If a non-empty list parsed to nothing but rows existed, the old list is
                    // restored unchanged; an empty list means the host has no sensors left. That
                    // restored list keeps whatever add row it had. Otherwise the add row is
                    // appended even at 20 sensors, unlike initData.
                    if (sensors.size() == 0 && set.size() > 0 && strSensors.length() > 0) {
                        sensors.addAll(set);
                        set.clear();
                    } else {
                        set.clear();
                        sensors.add(mAddTerminal);
                    }
                    // Sorting places the add row after any index below 100, and the adapter then
                    // redraws from the new list.
                    Collections.sort(sensors, new ComparatorSensor());

                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    void DeleteSensor(int pos) {

    }

    /**
     * Reads sensors directly, so any change to that list has to be followed by
     * notifyDataSetChanged, as SyncW240Sensors does.
     */
    class SensorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sensors.size();
        }

        @Override
        public Object getItem(int position) {
            return sensors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Writes "type  sound" from a six-character flag string; any other length, or null, clears
         * the text. Example: "010001" shows the home sensor title followed by the door ring title.
         */
        void setSensorParameters(TextView tv, String strMac) {
            if (strMac != null && strMac.length() == 6) {
                char c00 = strMac.charAt(0);
                char c01 = strMac.charAt(1);
                char c02 = strMac.charAt(2);

                char c10 = strMac.charAt(3);
                char c11 = strMac.charAt(4);
                char c12 = strMac.charAt(5);

                String strType = "";
                if (c10 == '1') {
                    strType = mActivity.getString(R.string.w240_normal_sensor_title);
                } else if (c11 == '1') {
                    strType = mActivity.getString(R.string.w240_emergency_sensor_title);
                } else if (c12 == '1') {
                    strType = mActivity.getString(R.string.w240_home_sensor_title);
                }

                String strParams = strType + "  ";
                if (c00 == '1') {
                    strParams = strParams + mActivity.getString(R.string.w240_alarm_sound_title);
                } else if (c01 == '1') {
                    strParams = strParams + mActivity.getString(R.string.w240_door_ring_title);
                } else {
                    strParams = strParams + mActivity.getString(R.string.w240_mute_title);
                }

                tv.setText(strParams);
            } else {
                tv.setText("");
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so every icon, text and listener below is set again for the
                // current position.
                convertView = mActivity.getLayoutInflater().inflate(R.layout.w240_sensor_setting_item, null);
            }
            ImageView edit_icon = (ImageView) convertView.findViewById(R.id.edit_icon);
            ImageView delete_icon = (ImageView) convertView.findViewById(R.id.delete_icon);
            ImageView add_icon = (ImageView) convertView.findViewById(R.id.add_icon);

            TextView sensor_title = (TextView) convertView.findViewById(R.id.sensor_title);
            TextView sensor_type = (TextView) convertView.findViewById(R.id.sensor_type);
            TextView sensor_name = (TextView) convertView.findViewById(R.id.sensor_name);


            // The tags hold the position, so the delete listener reads the row the view is drawn
            // for now, even when the view is recycled.
            delete_icon.setTag(position);
            edit_icon.setTag(position);

            final TerminalInfo item = sensors.get(position);

            setSensorParameters(sensor_type, item.strMac);
            delete_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    // The bounds are checked because the list may have shrunk since the row was
                    // drawn.
                    if (position >= 0 && position < sensors.size()) {
                        showDelConfirm(position);
                    }
                }
            });

            sensor_name.setText(item.strName);
            if (item != null) {
                if (item.index > 0 && item.index <= 20) {
                    // A real sensor gets a two-digit number, so index 7 shows the sensor title
                    // followed by 07, and only the delete icon is visible.
                    String strSenserTitle = String.format("%s%02d", mActivity.getString(R.string.msg_sensor_title), item.index);
                    edit_icon.setVisibility(View.GONE);
                    delete_icon.setVisibility(View.VISIBLE);
                    add_icon.setVisibility(View.GONE);
                    sensor_title.setText(strSenserTitle);
                } else {
                    // Any other row is the add row: it has no title and shows only the add icon.
                    sensor_title.setText("");
                    edit_icon.setVisibility(View.GONE);
                    delete_icon.setVisibility(View.GONE);
                    add_icon.setVisibility(View.VISIBLE);
                }
                // The add listener is set on every row, but the icon is visible only on the add
                // row.
                add_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddNewSensor();
                    }
                });
            }


            return convertView;
        }
    }

    /**
     * Orders rows by ascending index; nulls and equal indices compare as equal.
     */
    class ComparatorSensor implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            if (lhs != null && rhs != null) {
                TerminalInfo t1 = (TerminalInfo) lhs;
                TerminalInfo t2 = (TerminalInfo) rhs;
                if (t1 == null || t2 == null) {
                    return 0;
                }

                if (t1.index < t2.index)
                    return -1;
                else if (t1.index == t2.index)
                    return 0;
                return 1;
            }
            return 0;
        }

    }
}
