// Stand-in for Google Play services' GoogleAnalytics: an analytics service is not rebuilt; the app only names this type.
package com.google.android.gms.analytics;

/**
 * Has no members, unlike the real class with getInstance and newTracker.
 */
public class GoogleAnalytics {
}
