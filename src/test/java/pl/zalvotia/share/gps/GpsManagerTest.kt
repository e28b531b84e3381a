/*
 * Checks that a fix from the GPS provider reaches GpsManager.fix and is cleared once it has grown
 * stale.
 */
package pl.zalvotia.share.gps

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import pl.zalvotia.share.AndroidHost

@RunWith(AndroidJUnit4::class)
class GpsManagerTest {
    @Before
    fun setUp() = AndroidHost.reset()

    @Test
    fun aFixFromTheGpsProviderShowsAndGoesStale() {
        GpsManager.start(AndroidHost.app, 1_000)
        AndroidHost.sendFix(52.2297, 21.0122, 3f)
        // Idling lets the listener's delivery of the simulated fix run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(GpsFix(52.2297, 21.0122, 3f), GpsManager.fix.value)
        // The clock moves 11 s past the fix, after sendFix's own 1 s, and the fix must then be
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertNull(GpsManager.fix.value)
    }
}
