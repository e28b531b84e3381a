package pl.zalvotia.share.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import pl.zalvotia.share.R
import pl.zalvotia.share.settings.Language

/** A language by its own name, so that it can be found whatever language is shown. */
@Composable
fun languageLabel(lang: Language): String = when (lang) {
    Language.SYSTEM -> stringResource(R.string.settings_language_auto)
    Language.ENGLISH -> "English"
    Language.POLISH -> "Polski"
}
