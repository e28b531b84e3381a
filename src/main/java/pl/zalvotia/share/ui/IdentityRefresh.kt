package pl.zalvotia.share.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.zalvotia.share.R
import pl.zalvotia.share.net.identity.IdentityFetcher
import pl.zalvotia.share.net.identity.IdentityRefreshNotifier
import pl.zalvotia.share.net.identity.IdentityStore
import pl.zalvotia.share.settings.Settings

/**
 * Fetches the server identity on the IO dispatcher and handles the result:
 *  - Success     — stores the pubkey for the URL prefix, then hands it to
 *                  `IdentityRefreshNotifier` with the configured mode.
 *  - HttpFailure — shows a long toast with the failure message.
 *  - BadResponse — shows a long toast with the failure message.
 * In every case the refresh-in-progress flag is cleared afterwards.
 */
internal suspend fun refreshIdentity(
    context: Context,
    current: Settings.Snapshot,
    refreshInProgress: MutableState<Boolean>,
) {
    // Only the fetch moves to IO; withContext then resumes on the caller's dispatcher, where the
    // toasts and the state write below run.
    val result = withContext(Dispatchers.IO) {
        IdentityFetcher.fetch(context, current.urlPrefix, ignoreSslErrors = current.ignoreSslErrors)
    }
    when (result) {
        is IdentityFetcher.Result.Success -> {
            // Stored before notify is called, so the key stays saved even if notify throws.
            IdentityStore.put(context, current.urlPrefix, result.pubkey)
            IdentityRefreshNotifier.notify(
                context = context,
                mode = current.identityRefreshNotificationMode,
                candidatePubkey = result.pubkey,
            )
        }
        is IdentityFetcher.Result.HttpFailure -> {
            Toast.makeText(
                context,
                context.getString(R.string.identity_refresh_toast_http_fail, result.message),
                Toast.LENGTH_LONG,
            ).show()
        }
        is IdentityFetcher.Result.BadResponse -> {
            Toast.makeText(
                context,
                context.getString(R.string.identity_refresh_toast_bad_response, result.message),
                Toast.LENGTH_LONG,
            ).show()
        }
    }
    // Runs after whichever branch handled the result; an exception from fetch or a branch
    // propagates before this line is reached.
    refreshInProgress.value = false
}
