// Stand-in for Espressif's EsptouchTask. The SmartConfig broadcast to Espressif devices is not rebuilt
// (no such device here, and the app never starts this path): every run finds no device, so its result
// is not successful, and it is cancelled only after interrupt().
package com.espressif.iot.esptouch;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {
    private volatile boolean mInterrupted;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
    }

    /** encryptor: the library's optional payload cipher; the app passes null. */
    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Object encryptor, Context context) {
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
    }

    @Override
    public void interrupt() {
        mInterrupted = true;
    }

    @Override
    public IEsptouchResult executeForResult() {
        final boolean cancelled = mInterrupted;
        return new IEsptouchResult() {
            public boolean isSuc() {
                return false;
            }

            public String getBssid() {
                return null;
            }

            public boolean isCancelled() {
                return cancelled;
            }
        };
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        results.add(executeForResult());
        return results;
    }
}
