package pl.zalvotia.share.gps

/** One GPS position; speedMps is null when the receiver gave no speed. */
data class GpsFix(val lat: Double, val lon: Double, val speedMps: Float?)
