package pl.zalvotia.share.net

import pl.zalvotia.share.gps.GpsFix

internal class DirectionResolver {
    private var lastPreciseDirectionDeg: Float? = null
    private var previousFix: GpsFix? = null
    /**
     * 2 km/h in m/s, about 0.556.
     */
    private val movingSpeedThresholdMps = 2.0f * 1000f / 3600f

    fun reset() {
        previousFix = null
        lastPreciseDirectionDeg = null
    }

    fun resolve(fix: GpsFix, useCompassOnly: Boolean, compassBearing: Float?): Float? {
        if (useCompassOnly) {
            // Position is still tracked so that leaving compass-only mode has a previous fix.
            previousFix = fix
            return compassBearing
        }

        val speedMps = fix.speedMps ?: 0f
        val prev = previousFix
        // A missing speed counts as 0; an unchanged position gives no movement bearing.
        if (speedMps > movingSpeedThresholdMps && prev != null && (prev.lat != fix.lat || prev.lon != fix.lon)) {
            val deg = bearingDegrees(prev.lat, prev.lon, fix.lat, fix.lon)
            lastPreciseDirectionDeg = deg
            previousFix = fix
            return deg
        }

        previousFix = fix
        // Otherwise the last movement bearing is reused, falling back to the compass.
        return lastPreciseDirectionDeg ?: compassBearing
    }
}
