/*
 * Renders a radio-button list of every Language value, driven by two caller-owned states: the
 * current language and whether the picker is open. Tapping the row or its button runs the same
 * handler, which updates the selection and closes the picker. Only when the language actually
 * differs does it persist the choice and recreate the activity.
 */
package pl.zalvotia.share.ui

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pl.zalvotia.share.settings.Language
import pl.zalvotia.share.settings.LanguagePref

/**
 * List of language choices with radio buttons. Selecting an entry closes the
 * picker; choosing a different language writes the pref and recreates the activity.
 */
@Composable
fun LanguageOptions(
    context: Context,
    activity: ComponentActivity?,
    languageState: MutableState<Language>,
    languagePickerOpenState: MutableState<Boolean>,
) {
    Column(horizontalAlignment = Alignment.Start) {
        Language.values().forEach { lang ->
            val onSelect = {
                val changed = lang != languageState.value
                languageState.value = lang
                languagePickerOpenState.value = false
                if (changed) {
                    // The changed flag is captured before languageState is overwritten, so
                    // reselecting the current language only closes the picker, with no write and
                    // no recreate.
                    LanguagePref.write(context, lang)
                    // If activity is null, the pref is still written but no recreation happens
                    // here.
                    activity?.recreate()
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onSelect)
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(selected = lang == languageState.value, onClick = onSelect)
                Text(languageLabel(lang), modifier = Modifier.padding(start = 8.dp))
            }
        }
    }
}
