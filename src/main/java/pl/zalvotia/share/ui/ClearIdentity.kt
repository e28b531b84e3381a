/*
 * Clears the stored identity for the snapshot's URL prefix, then shows a short confirmation toast.
 */
package pl.zalvotia.share.ui

import android.content.Context
import android.widget.Toast
import pl.zalvotia.share.R
import pl.zalvotia.share.net.identity.IdentityStore
import pl.zalvotia.share.settings.Settings

/**
 * Usuwa zapisany klucz tożsamości i pokazuje Toast z potwierdzeniem.
 */
internal suspend fun clearIdentity(context: Context, current: Settings.Snapshot) {
    // If clear throws, no toast is shown.
    IdentityStore.clear(context, current.urlPrefix)
    Toast.makeText(context, context.getString(R.string.identity_refresh_toast_clear), Toast.LENGTH_SHORT).show()
}
