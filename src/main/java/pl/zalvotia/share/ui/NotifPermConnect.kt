package pl.zalvotia.share.ui

import android.content.Context

/**
 * Called from the notification permission launcher callback to start the connect flow.
 */
internal suspend fun connectAfterNotifPerm(
    context: Context,
) {
    // No grant result reaches this function, so connect starts whether permission was granted or
    // denied.
    startConnect(context)
}
