package cz.sellania.mibcm.internal.module.service;

/**
 * ServiceType enum represents predefined type of service that support M.i.B provider.
 */

public enum ServiceType {
    /**
     * The constant order sets no priority; refresh tries AndroidAuto, Usb, Wifi, then Hotspot.
     */
    Wifi,
    Usb,
    BlueTooth,
    WifiDirect,
    AndroidAuto,
    Hotspot
}
