/*
 * Suspending wrapper that passes the given context straight to startConnect.
 */
package pl.zalvotia.share.ui

import android.content.Context

suspend fun runStartConnect(context: Context) {
    startConnect(context)
}
