/*
 * Callbacks for a received status init and for a changed per-second data rate.
 */
package cz.sellania.mibcm.internal.module.protocol;

public interface InternalModuleEventListener {

    void onStatusInitReceived();

    void onDataRatePerSecondChanged(float dataRate);
}
