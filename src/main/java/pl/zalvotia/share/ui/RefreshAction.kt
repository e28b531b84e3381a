/*
 * Turns the refresh handler into a () -> Unit. The constructor fixes one settings snapshot, the
 * coroutine scope and the screen's MutableState holders, and each invoke passes that same set to
 * IdentityScreenActions.onRefresh.
 */
package pl.zalvotia.share.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import pl.zalvotia.share.net.identity.IdentityRefreshNotificationMode
import pl.zalvotia.share.settings.Settings

/**
 * Callback that delegates to [IdentityScreenActions.onRefresh] with the
 * state captured from the identity screen.
 */
internal class RefreshAction(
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
     * The order mirrors onRefresh's parameters by position. refreshInProgress, confirmState and
     * errorState share one type, so a misordered pair would compile and write to the wrong flag.
     */
    override fun invoke() = IdentityScreenActions.onRefresh(
        mode, refreshInProgress, scope, context, current,
        confirmState, errorState, resultState,
    )
}
