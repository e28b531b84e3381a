/*
 * Shows the server identity key stored for the current URL prefix, with Refresh and Clear and the
 * settings for how identities are checked. Settings come from Settings.changes. The three editable
 * values are copied into local state once and written back through persist on every change.
 * Refresh and Clear share the screen's states, and the result they leave in resultState replaces
 * the key read at composition.
 */
package pl.zalvotia.share.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pl.zalvotia.share.R
import pl.zalvotia.share.settings.Settings

/** The server's identity: the stored key, Refresh and Clear, and how the key is checked and refreshed. */
@Composable
internal fun IdentityScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null until the first snapshot has been read on the IO dispatcher, so the first frame is
    // empty.
    val settings by remember { Settings.changes(context) }.collectAsState(initial = null)
    // Returns before any remember below runs, so the local states are first created from a loaded
    // snapshot rather than from defaults.
    val current = settings ?: return
    // Keyed on nothing, so later snapshots do not reset these three; the screen keeps its own
    // values, and persist writes them together.
    val refreshMode = remember { mutableStateOf(current.identityRefreshNotificationMode) }
    val verify = remember { mutableStateOf(current.verifyServerIdentity) }
    val autoRefresh = remember { mutableStateOf(current.autoRefreshServerIdentity) }
    // While true, the Refresh button is disabled and shows the refreshing label; onRefresh sets it
    // before its coroutine starts.
    val refreshInProgress = remember { mutableStateOf(false) }
    // True while the clear confirmation dialog is shown. The two-step logic in
    // IdentityScreenActions.onClear opens it on the first press and clears only when it is already
    // open.
    val confirmState = remember { mutableStateOf(false) }
    val errorState = remember { mutableStateOf(false) }
    // Null until a refresh or clear has finished; after that it takes precedence over
    // storedBefore.
    val resultState = remember { mutableStateOf<IdentityUiResult?>(null) }
    val refreshModePickerOpen = remember { mutableStateOf(false) }
    // Read again from IdentityStore only when the URL prefix changes, because keys are looked up
    // per prefix.
    val storedBefore = remember(current.urlPrefix) { IdentityScreenActions.storedKey(context, current) }
    val stored = resultState.value ?: storedBefore
    // One value, built from the same arguments as IdentityScreenActions.onClear, serves both the
    // Clear button and the dialog's confirm button. The handler therefore sees the first press
    // with the dialog closed and the second with it open.
    val clear = ClearAction(
        refreshMode.value, refreshInProgress, scope, context, current, confirmState, errorState, resultState,
    )

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        ScreenTitle(stringResource(R.string.identity_title), onBack)
        Text(stringResource(R.string.identity_server_url_section), color = HoloColors.onSurfaceMuted)
        Text(current.urlPrefix.ifBlank { stringResource(R.string.identity_server_url_unset) }, color = HoloColors.onSurface)
        Text(stringResource(R.string.identity_stored_section), color = HoloColors.onSurfaceMuted)
        Text(stored.storedKeyHex ?: stringResource(R.string.identity_stored_none), color = HoloColors.onSurface)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // RefreshAction receives the mode shown on screen at this composition, which can
            // differ from the one in current.
            Button(
                enabled = !refreshInProgress.value,
                onClick = RefreshAction(
                    refreshMode.value, refreshInProgress, scope, context, current, confirmState, errorState, resultState,
                ),
            ) {
                Text(stringResource(if (refreshInProgress.value) R.string.identity_btn_refreshing else R.string.identity_btn_refresh))
            }
            Button(onClick = clear) { Text(stringResource(R.string.identity_btn_clear)) }
        }
        // Each switch updates its own local state first and then persists all three local values
        // on top of current, so the other two are written as they are shown.
        SwitchRow(stringResource(R.string.identity_verify_title), stringResource(R.string.identity_verify_desc), verify.value) {
            verify.value = it
            persist(scope, context, current, verify, autoRefresh, refreshMode)
        }
        SwitchRow(
            stringResource(R.string.identity_auto_refresh_title), stringResource(R.string.identity_auto_refresh_desc),
            autoRefresh.value,
        ) {
            autoRefresh.value = it
            persist(scope, context, current, verify, autoRefresh, refreshMode)
        }
        NavRow(stringResource(R.string.identity_refresh_mode_title), refreshMode.value.displayName(context)) {
            refreshModePickerOpen.value = true
        }
    }

    if (refreshModePickerOpen.value) {
        AlertDialog(
            onDismissRequest = { refreshModePickerOpen.value = false },
            confirmButton = {},
            title = { Text(stringResource(R.string.identity_refresh_mode_title)) },
            text = {
                Column {
                    Text(stringResource(R.string.identity_refresh_mode_desc), fontSize = 12.sp)
                    IdentityScreenContent(scope, context, current, refreshMode, verify, autoRefresh, refreshModePickerOpen)
                }
            },
        )
    }
    if (confirmState.value) {
        // Dismiss and Cancel only close the dialog. The body names current.urlPrefix, the prefix
        // whose key would be cleared.
        AlertDialog(
            onDismissRequest = { confirmState.value = false },
            confirmButton = { TextButton(onClick = clear) { Text(stringResource(R.string.identity_btn_clear)) } },
            dismissButton = {
                TextButton(onClick = { confirmState.value = false }) { Text(stringResource(R.string.common_cancel)) }
            },
            title = { Text(stringResource(R.string.identity_clear_dialog_title)) },
            text = { Text(stringResource(R.string.identity_clear_dialog_body, current.urlPrefix)) },
        )
    }
}
