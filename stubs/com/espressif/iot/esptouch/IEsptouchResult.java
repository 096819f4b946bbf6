// Stand-in for Espressif's IEsptouchResult: the outcome of a SmartConfig run.
package com.espressif.iot.esptouch;

public interface IEsptouchResult {
    boolean isSuc();

    String getBssid();

    boolean isCancelled();
}
