package pl.zalvotia.share.notify

/** Vibration patterns of the alerts, as off/on durations in ms. */
enum class Vibration(val pattern: LongArray) {
    NONE(longArrayOf()),
    SHORT(longArrayOf(0, 200)),
    LONG(longArrayOf(0, 800)),
    TWO_SHORT(longArrayOf(0, 200, 150, 200)),
    TWO_LONG(longArrayOf(0, 800, 300, 800)),
    THREE_SHORT(longArrayOf(0, 200, 150, 200, 150, 200)),
}
