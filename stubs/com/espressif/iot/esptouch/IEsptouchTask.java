// Stand-in for Espressif's IEsptouchTask: a SmartConfig run that hands Wi-Fi credentials to devices.
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {
    void setEsptouchListener(IEsptouchListener listener);

    void interrupt();

    IEsptouchResult executeForResult();

    List<IEsptouchResult> executeForResults(int expectTaskResultCount);
}
