/*
 * Wraps an identity fetch as a suspend function value that takes a coroutine scope, with the
 * context and settings snapshot fixed at construction.
 */
package pl.zalvotia.share.net

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import pl.zalvotia.share.net.identity.IdentityFetcher
import pl.zalvotia.share.settings.Settings

internal class FetchIdentityLambda(
    private val fetchCtx: Context,
    private val settings: Settings.Snapshot,
) : suspend (CoroutineScope) -> IdentityFetcher.Result? {
    /**
     * The scope argument is unused; the URL prefix and SSL-error flag come from the snapshot
     * captured at construction, not from later settings.
     */
    override suspend fun invoke(scope: CoroutineScope) = IdentityFetcher.fetch(
        appContext = fetchCtx,
        urlPrefixRaw = settings.urlPrefix,
        ignoreSslErrors = settings.ignoreSslErrors,
    )
}
