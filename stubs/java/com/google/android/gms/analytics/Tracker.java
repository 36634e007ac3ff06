/*
 * Stand-in for com.google.android.gms.analytics.Tracker of Google Analytics, which no registry
 * serves at a version matching the served play-services. The project only declares a field of this
 * type; nothing is tracked or sent.
 */
package com.google.android.gms.analytics;

public class Tracker {
}
