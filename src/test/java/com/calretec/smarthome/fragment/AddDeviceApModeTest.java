package com.calretec.smarthome.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calretec.smarthome.AppTest;
import com.calretec.smarthome.activity.MainActivity;
import com.calretec.smarthome.bean.HomeServerSocket;
import com.calretec.wifi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

public class AddDeviceApModeTest extends AppTest {
    private static final String NEW = "A0B1C2D3E221";

    @Test
    public void theDeviceGetsTheHomeWifiThroughItsAccessPointAndIsRegisteredWithTheChosenType() {
        joinWifi("HomeNet");
        MainActivity main = startSignedIn();
        main.findViewById(R.id.actionbar_tv_add).performClick();
        idle(200);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_tv_search_local).performClick();
        idle(200);
        click(top(main, AddDeviceWizardFragment.class), R.id.next);
        click(top(main, AddDeviceWithWiFiAPWizardFragment.class), R.id.next);

        View ailink = top(main, AILinkFragment.class);
        assertEquals("HomeNet", text(ailink, R.id.editTextSSID));
        type(ailink, R.id.editTextSSID, "");
        click(ailink, R.id.buttonSmartLink);
        idle(200);
        assertEquals(main.getString(R.string.blank_ssid), lastToast());
        assertTrue(top(main) instanceof AILinkFragment);
        type(ailink, R.id.editTextSSID, "HomeNet");
        type(ailink, R.id.editTextPassword, "home-pw");
        click(ailink, R.id.type_w240);
        click(ailink, R.id.buttonSmartLink);

        click(top(main, AddDeviceWithWiFiAPSecondWizardFragment.class), R.id.next);
        click(top(main, AddDeviceWithWiFiAPNextWizardFragment.class), R.id.next);
        // the person joins the device's network in the Wi-Fi settings and comes back
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        joinWifi("WiFi_Socket");
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);

        waitFor("the done screen", () -> top(main) instanceof AILinkApModeFragment);
        assertEquals("HomeNet", standIn.apSsid);
        assertEquals("home-pw", standIn.apPwd);
        View done = top(main, AILinkApModeFragment.class);
        assertTrue(text(done, R.id.name).contains("\"" + NEW + "\""));
        waitFor("the registration", () -> ACCOUNT.equals(standIn.devices.get(NEW).owner));
        assertEquals(3, standIn.devices.get(NEW).type);
        assertTrue(standIn.commands.contains(NEW + "#1#"));
        click(done, R.id.done);
        waitFor("the list", () -> top(main) instanceof DeviceFragment);
        assertNotNull(HomeServerSocket.getInstance().getDeviceInfo(NEW));
    }

    private void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    static Object top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fgcontainer);
    }

    static View top(MainActivity main, Class<?> expected) {
        Object f = top(main);
        assertTrue("on " + f, expected.isInstance(f));
        return ((BaseFragment) f).getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
