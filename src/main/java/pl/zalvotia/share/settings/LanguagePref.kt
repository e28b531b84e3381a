package pl.zalvotia.share.settings

import android.content.Context

/**
 * The chosen [Language], kept apart from [Settings] because it is read synchronously when an
 * activity attaches its context.
 */
object LanguagePref {
    private const val PREFS = "language"
    private const val KEY = "language"

    fun read(ctx: Context): Language =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
            ?.let { name -> Language.values().firstOrNull { it.name == name } } ?: Language.SYSTEM

    fun write(ctx: Context, lang: Language) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, lang.name).commit()
    }
}
