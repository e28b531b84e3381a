package pl.zalvotia.share.net

import pl.zalvotia.share.gps.GpsFix

/** What the service hands the connection to send. */
sealed class SharePayload {
    /** A position with the direction of travel in degrees, or null when none is known. */
    data class Position(val fix: GpsFix, val dir: Float?) : SharePayload()

    data class Meta(val status: GpsStatus) : SharePayload()
}
