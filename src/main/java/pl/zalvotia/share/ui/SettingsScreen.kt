/*
 * Shows the settings screen and saves each edit at once. It collects the stored settings as a flow
 * and renders nothing until the first snapshot arrives. Each edit copies that snapshot with one
 * field changed and launches persistSettings in the screen's coroutine scope. The text fields hold
 * their own typed text, keyed on the stored value, so a stored change such as a reset rebuilds
 * them. The language is kept apart in state read from LanguagePref and is changed through a
 * dialog. The identity row hands off to onIdentity.
 */
package pl.zalvotia.share.ui

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import pl.zalvotia.share.R
import pl.zalvotia.share.settings.LanguagePref
import pl.zalvotia.share.settings.Settings

/** Server, direction and language settings; each change is saved at once. */
@Composable
internal fun SettingsScreen(activity: ComponentActivity?, onIdentity: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The flow starts as null. remember keeps the same flow across recompositions, so collection
    // is not restarted each time the screen recomposes.
    val settings by remember { Settings.changes(context) }.collectAsState(initial = null)
    // Returns early while no snapshot has arrived, so everything below can treat s as non-null.
    val s = settings ?: return
    // Each call launches its own save and returns at once. Nothing here waits for a save or orders
    // one against another.
    val save = { updated: Settings.Snapshot -> scope.launch { persistSettings(context, updated) } }
    val languageState = remember { mutableStateOf(LanguagePref.read(context)) }
    val languagePickerOpen = remember { mutableStateOf(false) }
    // Typed text stays as typed; a port is saved once it reads as a number.
    var host by remember(s.serverHost) { mutableStateOf(s.serverHost) }
    // Keyed on the stored port, so after a reset the field text is rebuilt from the new stored
    // value. Without the key it would keep showing the old typed text.
    var port by remember(s.serverPort) { mutableStateOf(s.serverPort.toString()) }
    var urlPrefix by remember(s.urlPrefix) { mutableStateOf(s.urlPrefix) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        ScreenTitle(stringResource(R.string.settings_title), onBack)
        Text(stringResource(R.string.settings_server_section), color = HoloColors.onSurfaceMuted)
        // The field keeps the untrimmed text while the trimmed text is stored. For example, "
        // a.net " stays on screen as typed but saves as "a.net".
        OutlinedTextField(
            value = host,
            onValueChange = { host = it; save(s.copy(serverHost = it.trim())) },
            label = { Text(stringResource(R.string.settings_host_label)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // For example, "8080" saves 8080. An empty field or "80a" gives null from toIntOrNull, so
        // the field shows it but the stored port stays as it was.
        OutlinedTextField(
            value = port,
            onValueChange = { port = it; it.toIntOrNull()?.let { p -> save(s.copy(serverPort = p)) } },
            label = { Text(stringResource(R.string.settings_port_label)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // The prefix follows the same rule as the host: it is shown as typed and stored trimmed.
        OutlinedTextField(
            value = urlPrefix,
            onValueChange = { urlPrefix = it; save(s.copy(urlPrefix = it.trim())) },
            label = { Text(stringResource(R.string.settings_url_prefix_label)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // SwitchRow passes the new checked value, and it is saved into a copy of the current
        // snapshot.
        SwitchRow(
            stringResource(R.string.settings_ignore_ssl_title), stringResource(R.string.settings_ignore_ssl_desc),
            s.ignoreSslErrors,
        ) { save(s.copy(ignoreSslErrors = it)) }
        Text(stringResource(R.string.settings_direction_section), color = HoloColors.onSurfaceMuted)
        SwitchRow(
            stringResource(R.string.settings_compass_only_title), stringResource(R.string.settings_compass_only_desc),
            s.useCompassOnly,
        ) { save(s.copy(useCompassOnly = it)) }
        // The subtitle comes from languageState, not from the settings snapshot, so the label
        // changes as soon as LanguageOptions updates that state.
        NavRow(stringResource(R.string.settings_language_title), languageLabel(languageState.value)) {
            languagePickerOpen.value = true
        }
        NavRow(stringResource(R.string.settings_identity_row_title), stringResource(R.string.settings_identity_row_desc), onIdentity)
        // The reset is launched on its own. The fields then refresh because their remember keys
        // follow the stored values that the flow emits next.
        TextButton(onClick = { scope.launch { resetSettings(context) } }) { Text(stringResource(R.string.settings_btn_reset)) }
    }

    // LanguageOptions receives both the language state and the open flag, so it can update the
    // row's label and close the dialog itself. The confirm button only closes the dialog.
    if (languagePickerOpen.value) {
        AlertDialog(
            onDismissRequest = { languagePickerOpen.value = false },
            confirmButton = {
                TextButton(onClick = { languagePickerOpen.value = false }) { Text(stringResource(R.string.common_cancel)) }
            },
            title = { Text(stringResource(R.string.settings_language_title)) },
            text = { LanguageOptions(context, activity, languageState, languagePickerOpen) },
        )
    }
}
