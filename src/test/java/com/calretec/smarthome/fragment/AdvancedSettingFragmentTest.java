package com.calretec.smarthome.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.calretec.smarthome.AppTest;
import com.calretec.smarthome.activity.MainActivity;
import com.calretec.smarthome.activity.SignActivity;
import com.calretec.smarthome.utils.Constants;
import com.calretec.wifi.R;

import org.junit.Test;

import java.util.Locale;

public class AdvancedSettingFragmentTest extends AppTest {

    @Test
    public void logOutForgetsTheSignInSoTheNextStartAsksForIt() {
        MainActivity main = startSignedIn();
        click(main.getWindow().getDecorView(), R.id.left_icon);  // the device list's menu
        View form = main.findViewById(R.id.fgcontainer);
        assertEquals("Log out", text(form, R.id.login_btn));
        click(form, R.id.login_btn);
        assertEquals("Log in", text(form, R.id.login_btn));
        assertEquals("", prefs().getString(Constants.key.ACCOUNT_PASSWORD, ""));
        main.finish();
        startApp(SignActivity.class);
    }

    @Test
    public void aChosenLanguageIsAppliedAndTicked() {
        MainActivity main = startSignedIn();
        click(main.getWindow().getDecorView(), R.id.left_icon);
        Object before = main.getSupportFragmentManager().findFragmentById(R.id.fgcontainer);
        click(main.findViewById(R.id.fgcontainer), R.id.slovenia_btn);
        AdvancedSettingFragment shown = (AdvancedSettingFragment) main.getSupportFragmentManager().findFragmentById(R.id.fgcontainer);
        assertNotSame(before, shown);
        assertEquals(new Locale("sl", "SI"), main.getResources().getConfiguration().locale);
        assertEquals("SL", prefs().getString("language", ""));
        ImageView tick = shown.getView().findViewById(R.id.slovenia_checkbox);
        assertEquals(R.drawable.checked, shadowOf(tick.getDrawable()).getCreatedFromResId());
        tick = shown.getView().findViewById(R.id.english_checkbox);
        assertEquals(R.drawable.unchecked, shadowOf(tick.getDrawable()).getCreatedFromResId());
    }
}
