/*
 * Tests how DirectionResolver picks between the bearing of travel and the compass, and that
 * bearingDegrees never returns a negative angle.
 */
package pl.zalvotia.share.net

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import pl.zalvotia.share.gps.GpsFix

class DirectionResolverTest {
    @Test
    fun movingGivesTheBearingOfTravelAndStandingFallsBackToTheCompass() {
        val resolver = DirectionResolver()
        // The first fix has no earlier position to take a bearing from, so the compass value 200
        // is used.
        assertEquals(200f, resolver.resolve(GpsFix(52.0, 21.0, 0f), false, 200f))
        // Moving east at 10 m/s: the bearing of travel, not the compass.
        assertEquals(90f, resolver.resolve(GpsFix(52.0, 21.001, 10f), false, 200f)!!, 0.5f)
        // Standing still keeps the last bearing of travel.
        assertEquals(90f, resolver.resolve(GpsFix(52.0, 21.001, 0f), false, 200f)!!, 0.5f)
        // With the second argument true, the compass wins even though this fix moves north at 10
        // m/s.
        assertEquals(200f, resolver.resolve(GpsFix(52.001, 21.001, 10f), true, 200f))
        resolver.reset()
        // After reset there is no earlier position and no compass, so the result is null.
        assertNull(resolver.resolve(GpsFix(52.0, 21.0, null), false, null))
    }

    @Test
    fun bearingDegreesStaysWithinAFullTurn() {
        // A westward pair gives 270 rather than -90.
        assertEquals(270f, bearingDegrees(0.0, 1.0, 0.0, 0.0), 0.01f)
        assertEquals(180f, bearingDegrees(1.0, 0.0, 0.0, 0.0), 0.01f)
    }
}
