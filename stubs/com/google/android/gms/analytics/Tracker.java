// Stand-in for Google Play services' Tracker: an analytics service is not rebuilt; the app only names this type.
package com.google.android.gms.analytics;

/**
 * Has no members, unlike the real Tracker, which sends hits through send.
 */
public class Tracker {
}
