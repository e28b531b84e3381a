package pl.zalvotia.share.settings

/** The app's language: the system's, or one of the languages that the app ships. */
enum class Language(val tag: String?) {
    SYSTEM(null),
    ENGLISH("en"),
    POLISH("pl"),
}
