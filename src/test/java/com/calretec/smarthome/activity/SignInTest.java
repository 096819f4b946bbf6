package com.calretec.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.calretec.smarthome.AppTest;
import com.calretec.smarthome.fragment.AdvancedSettingFragment;
import com.calretec.smarthome.utils.Constants;
import com.calretec.wifi.R;

import org.junit.Test;

public class SignInTest extends AppTest {

    @Test
    public void startWithNoStoredAccountOpensTheSignInForm() {
        SignActivity sign = startApp(SignActivity.class);
        assertTrue(sign.getSupportFragmentManager().findFragmentById(R.id.fgcontainer) instanceof AdvancedSettingFragment);
        assertEquals(View.VISIBLE, sign.findViewById(R.id.login_btn).getVisibility());
    }

    @Test
    public void signInWithEmailAndPasswordOpensTheDeviceList() {
        SignActivity sign = startApp(SignActivity.class);
        View form = sign.findViewById(R.id.fgcontainer);
        type(form, R.id.email_value, ACCOUNT);
        type(form, R.id.password_value, PASSWORD);
        click(form, R.id.login_btn);
        waitFor("the device list", () -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = follow(MainActivity.class);
        assertEquals(ACCOUNT + "\t" + PASSWORD, prefs().getString(Constants.key.ACCOUNT_PASSWORD, ""));
        ListView list = (ListView) main.findViewById(R.id.device_lv_contents);
        waitFor("three rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsRefused() {
        SignActivity sign = startApp(SignActivity.class);
        View form = sign.findViewById(R.id.fgcontainer);
        type(form, R.id.email_value, ACCOUNT);
        click(form, R.id.login_btn);
        idle(1000);
        assertNull(shadowOf(app).peekNextStartedActivity());
        type(form, R.id.password_value, "wrong");
        click(form, R.id.login_btn);
        waitFor("the refusal", () -> "Log in fail, Please check your email and password".equals(lastToast()));
        idle(1000);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals("", prefs().getString(Constants.key.ACCOUNT_PASSWORD, ""));
    }
}
