package com.calretec.smarthome.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calretec.smarthome.AppTest;
import com.calretec.smarthome.activity.MainActivity;
import com.calretec.wifi.ClientPreference;
import com.calretec.wifi.R;

import org.junit.Test;

public class ChangeNickNameFragmentTest extends AppTest {

    @Test
    public void theNewNicknameIsSavedOnTheServerAndShown() {
        MainActivity main = startSignedIn();
        ListView list = main.findViewById(R.id.device_lv_contents);
        list.performItemClick(null, DeviceFragmentTest.position(list, W220), 0);
        ListView rows = SmartFragmentManager.getInstance().getCurrentFragment().getView().findViewById(R.id.terminals_listview);
        rows.performItemClick(null, rows.getAdapter().getCount() - 1, 0);
        View settings = SmartFragmentManager.getInstance().getCurrentFragment().getView();
        TextView nickname = settings.findViewById(R.id.tv_nickname);
        assertEquals("Demo", nickname.getText().toString());

        click(settings, R.id.tv_nickname);
        View form = ((ChangeNickNameFragment) SmartFragmentManager.getInstance().getCurrentFragment()).getView();
        idle(2500);
        type(form, R.id.nickname_edt, "Dee");
        click(form, R.id.submit);
        waitFor("the settings screen", () -> SmartFragmentManager.getInstance().getCurrentFragment() instanceof SettingsFragment);
        assertEquals("Dee", standIn.accounts.get(ACCOUNT).nickname);
        assertEquals("Dee", ClientPreference.getInstance(main).getNickName());
        assertEquals("Dee", nickname.getText().toString());
    }
}
