// Stand-in for the app's own variant of Espressif's EspWifiAdminSimple: reads the current Wi-Fi
// connection from WifiManager. When the SSID is hidden because location is off, it asks the
// iGpsCallback (if any) to let the user switch location on.
package com.espressif.iot.esptouch;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple {
    public interface iGpsCallback {
        void openGps();
    }

    private final Context mContext;
    private final iGpsCallback mGpsCallback;

    public EspWifiAdminSimple(Context context, iGpsCallback gpsCallback) {
        mContext = context.getApplicationContext();
        mGpsCallback = gpsCallback;
    }

    private WifiInfo getConnectionInfo() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? null : wifi.getConnectionInfo();
    }

    /** The connected network's SSID without quotes, or null when not connected or hidden. */
    public String getWifiConnectedSsid() {
        WifiInfo info = getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.equals("<unknown ssid>")) {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (mGpsCallback != null && lm != null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                mGpsCallback.openGps();
            return null;
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
            ssid = ssid.substring(1, ssid.length() - 1);
        return ssid;
    }

    /** The connected network's BSSID when bssid is true, else its SSID; null when not known. */
    public String getWifiConnectedssid(boolean bssid) {
        if (!bssid)
            return getWifiConnectedSsid();
        WifiInfo info = getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    /** Whether the connected network is on the 5 GHz band. */
    public boolean is5GWifi() {
        WifiInfo info = getConnectionInfo();
        return info != null && info.getFrequency() > 4900 && info.getFrequency() < 5900;
    }
}
