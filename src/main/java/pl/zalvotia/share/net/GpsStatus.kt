package pl.zalvotia.share.net

/** GPS state sent to viewers when there is no position to send. */
enum class GpsStatus {
    ACQUIRING,
    OFF,
}
