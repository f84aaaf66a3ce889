/*
 * Keeps an ad-free deadline in private shared preferences. startAdFreePeriod stores the current
 * time plus a duration as an epoch-millisecond timestamp, and areAdsEnabled reports ads as on once
 * the clock passes that timestamp.
 */
package com.nornezo.videoplayerlite;

import android.content.Context;
import android.content.SharedPreferences;

public class AdManager {
    private static final String PREFERENCES_NAME = "AdPreferences";
    private static final String KEY_AD_FREE_UNTIL = "ad_free_until";

    public static void startAdFreePeriod(Context context, long durationMillis) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        long freeUntil = System.currentTimeMillis() + durationMillis;
        // Each call overwrites the stored deadline rather than extending it.
        preferences.edit().putLong(KEY_AD_FREE_UNTIL, freeUntil).apply();
    }

    public static boolean areAdsEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        long freeUntil = preferences.getLong(KEY_AD_FREE_UNTIL, 0);
        // With nothing stored, the default 0 makes ads enabled; the strict comparison keeps ads
        // off at exactly the deadline.
        return System.currentTimeMillis() > freeUntil;
    }
}
