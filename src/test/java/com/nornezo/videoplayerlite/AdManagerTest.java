/*
 * Checks on the Robolectric application that ads begin enabled and that a 60_000 ad-free period
 * turns them off. It also checks that a second period with a length of -1 replaces the first, so
 * ads are enabled again at once.
 */
package com.nornezo.videoplayerlite;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    @Test
    public void anAdFreePeriodDisablesAdsUntilItEndsAndANewOneReplacesIt() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(AdManager.areAdsEnabled(context));
        AdManager.startAdFreePeriod(context, 60_000);
        assertFalse(AdManager.areAdsEnabled(context));
        AdManager.startAdFreePeriod(context, -1);
        assertTrue(AdManager.areAdsEnabled(context));
    }
}
