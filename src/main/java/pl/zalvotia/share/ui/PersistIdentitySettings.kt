/*
 * Copies the identity screen's verify, auto-refresh and notification-mode states into a new
 * settings snapshot and saves it in the caller's scope.
 */
package pl.zalvotia.share.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pl.zalvotia.share.net.identity.IdentityRefreshNotificationMode
import pl.zalvotia.share.settings.Settings

/** Saves the identity screen's three values into [current] through [persistSettings]. */
internal fun persist(
    scope: CoroutineScope,
    context: Context,
    current: Settings.Snapshot,
    verify: MutableState<Boolean>,
    autoRefresh: MutableState<Boolean>,
    refreshMode: MutableState<IdentityRefreshNotificationMode>,
) {
    // The three states are read here, before the coroutine starts, so an edit made while the save
    // is pending does not change what this call writes.
    val updated = current.copy(
        verifyServerIdentity = verify.value,
        autoRefreshServerIdentity = autoRefresh.value,
        identityRefreshNotificationMode = refreshMode.value,
    )
    scope.launch { persistSettings(context, updated) }
}
