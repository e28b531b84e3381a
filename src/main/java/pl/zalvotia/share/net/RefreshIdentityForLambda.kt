package pl.zalvotia.share.net

import pl.zalvotia.share.settings.Settings

internal class RefreshIdentityForLambda(
    private val sessionSettings: Settings.Snapshot,
    private val service: ConnectionService,
    private val host: String
) {
    suspend operator fun invoke(): ByteArray? {
        // Returns null without fetching when auto-refresh is off in this snapshot.
        if (!sessionSettings.autoRefreshServerIdentity) return null
        return service.fetchAndStoreIdentity(host, sessionSettings, true)
    }
}
