/*
 * Turns the clear handler into a () -> Unit. The constructor fixes one settings snapshot, the
 * coroutine scope and the screen's MutableState holders, and each invoke forwards that same set to
 * IdentityScreenActions.onClear.
 */
package pl.zalvotia.share.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import pl.zalvotia.share.net.identity.IdentityRefreshNotificationMode
import pl.zalvotia.share.settings.Settings

/** Callback that delegates to [IdentityScreenActions.onClear] with the captured screen state. */
internal class ClearAction(
    val mode: IdentityRefreshNotificationMode,
    val refreshInProgress: MutableState<Boolean>,
    val scope: CoroutineScope,
    val context: Context,
    val current: Settings.Snapshot,
    val confirmState: MutableState<Boolean>,
    val errorState: MutableState<Boolean>,
    val resultState: MutableState<IdentityUiResult?>,
) : () -> Unit {
    /**
     * Arguments are passed by position, so their order must match onClear's parameters.
     * refreshInProgress, confirmState and errorState are all MutableState<Boolean>, so swapping
     * any two would still compile.
     */
    override fun invoke() = IdentityScreenActions.onClear(
        mode, refreshInProgress, scope, context, current,
        confirmState, errorState, resultState,
    )
}
