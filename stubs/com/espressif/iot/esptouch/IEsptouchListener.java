// Stand-in for Espressif's IEsptouchListener: told of each device that SmartConfig configured.
package com.espressif.iot.esptouch;

public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
