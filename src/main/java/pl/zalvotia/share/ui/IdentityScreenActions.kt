/*
 * Handles the identity screen's Refresh and Clear and the lookup of the stored key. Each handler
 * runs its work in the given scope and ends by reading the key for current.urlPrefix again into
 * resultState, which the screen then shows.
 */
package pl.zalvotia.share.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pl.zalvotia.share.net.identity.IdentityRefreshNotificationMode
import pl.zalvotia.share.net.identity.IdentityStore
import pl.zalvotia.share.settings.Settings

/** The identity screen's Refresh and Clear buttons. */
internal object IdentityScreenActions {
    /** Fetches the key again and stores it, telling the user in the chosen [mode]. */
    fun onRefresh(
        mode: IdentityRefreshNotificationMode,
        refreshInProgress: MutableState<Boolean>,
        scope: CoroutineScope,
        context: Context,
        current: Settings.Snapshot,
        confirmState: MutableState<Boolean>,
        errorState: MutableState<Boolean>,
        resultState: MutableState<IdentityUiResult?>,
    ) {
        // Set before the launch so the button is disabled at once, not only when the coroutine
        // first runs.
        refreshInProgress.value = true
        scope.launch {
            // The copy carries the mode picked on screen, even if that mode has not been saved
            // yet.
            refreshIdentity(context, current.copy(identityRefreshNotificationMode = mode), refreshInProgress)
            resultState.value = storedKey(context, current)
        }
    }

    /** The first press opens the confirmation ([confirmState]); pressed again, it clears the key. */
    fun onClear(
        mode: IdentityRefreshNotificationMode,
        refreshInProgress: MutableState<Boolean>,
        scope: CoroutineScope,
        context: Context,
        current: Settings.Snapshot,
        confirmState: MutableState<Boolean>,
        errorState: MutableState<Boolean>,
        resultState: MutableState<IdentityUiResult?>,
    ) {
        if (!confirmState.value) {
            confirmState.value = true
            return
        }
        // Closes the dialog before the launch, so any further press opens it again instead of
        // clearing again.
        confirmState.value = false
        scope.launch {
            clearIdentity(context, current)
            resultState.value = storedKey(context, current)
        }
    }

    /**
     * When IdentityStore has no key for the prefix, the result is IdentityUiResult(null), which
     * the screen shows as no key.
     */
    fun storedKey(context: Context, current: Settings.Snapshot) =
        IdentityUiResult(IdentityStore.get(context, current.urlPrefix)?.toHexString())
}
