/*
 * Checks that a sync date in ApiPreferences reads -1 while nothing is stored, gives back the
 * persisted value, and reads -1 again after clear.
 */
package com.evvavik.alqalam.data.persistor.preference;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sync dates that every catalogue sync reads before it asks the server and stores on success. */
@RunWith(RobolectricTestRunner.class)
public class ApiPreferencesTest {

    @Test
    public void syncDateIsMinusOneUntilStoredAndAfterClear() {
        ApiPreferences prefs = ApiPreferences.getInstance(RuntimeEnvironment.getApplication());
        // In a fresh Robolectric application nothing is stored yet, so the getter's -1 default is
        // what comes back.
        assertEquals(Long.valueOf(-1), prefs.get(ApiPreferences.NEWS_LAST_UPDATED_DATE));
        prefs.persist(ApiPreferences.NEWS_LAST_UPDATED_DATE, 1700000000L);
        assertEquals(Long.valueOf(1700000000L), prefs.get(ApiPreferences.NEWS_LAST_UPDATED_DATE));
        // After clear, the getter falls back to -1 again rather than keeping the last persisted
        // value.
        prefs.clear(ApiPreferences.NEWS_LAST_UPDATED_DATE);
        assertEquals(Long.valueOf(-1), prefs.get(ApiPreferences.NEWS_LAST_UPDATED_DATE));
    }
}
