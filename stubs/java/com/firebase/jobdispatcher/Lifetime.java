/*
 * Stand-in for com.firebase.jobdispatcher.Lifetime of Firebase JobDispatcher, which no registry
 * serves. Only what this project calls. A job of this stand-in lives as long as the process that
 * scheduled it (there is no reboot to survive), so the lifetime is accepted and changes nothing.
 */
package com.firebase.jobdispatcher;

public final class Lifetime {

    /** The job survives reboots. */
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
