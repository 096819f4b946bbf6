package com.calretec.smarthome.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calretec.smarthome.AppTest;
import com.calretec.smarthome.activity.MainActivity;
import com.calretec.wifi.R;

import org.junit.Test;

public class H10DebugTest extends AppTest {
    @Test
    public void dbg() {
        MainActivity main = startSignedIn();
        ListView list = main.findViewById(R.id.device_lv_contents);
        list.performItemClick(null, DeviceFragmentTest.position(list, W230), 0);
        ListView rows = SmartFragmentManager.getInstance().getCurrentFragment().getView().findViewById(R.id.terminals_listview);
        rows.performItemClick(null, rows.getAdapter().getCount() - 1, 0);
        idle(500);
        View v = ((SettingsFragment) SmartFragmentManager.getInstance().getCurrentFragment()).getView();
        LinearLayout users = v.findViewById(R.id.user_block);
        for (int i = 0; i < 100 && users.getChildCount() != 2; i++) idle(50);
        System.out.println("DBG users " + users.getChildCount() + " cmds " + standIn.commands);
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            System.out.println("DBG thread " + e.getKey().getName() + " " + e.getKey().getState());
            for (StackTraceElement x : e.getValue()) if (x.getClassName().startsWith("com.calretec") || x.getClassName().startsWith("standin")) System.out.println("DBG    " + x);
        }
    }
}
