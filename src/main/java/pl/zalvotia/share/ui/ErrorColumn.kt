/*
 * Shows a UiError as a column with one button per open-URL action, followed by an OK button.
 * Pressing any of these buttons clears the last error in ConnectionState, so the error is
 * dismissed whether or not the link opened.
 */
package pl.zalvotia.share.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

import pl.zalvotia.share.net.ConnectionState
import pl.zalvotia.share.net.UiError
import pl.zalvotia.share.net.UiErrorAction

@Composable
fun ErrorColumn(err: UiError, context: Context) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Buttons follow the order of the actions list; an empty list leaves only the OK button.
        err.actions.forEach { action ->
            when (action) {
                is UiErrorAction.OpenUrl -> {
                    TextButton(onClick = { openErrorUrl(context, action.url) }) {
                        ErrorActionText(action)
                    }
                }
            }
        }
        TextButton(onClick = { ConnectionState.setLastError(null) }) { Text("OK") }
    }
}

private fun openErrorUrl(context: Context, url: String) {
    try {
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Context that may not be an
        // Activity.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    } catch (_: Throwable) {
        // Failures to open the URL are ignored
    }
    ConnectionState.setLastError(null)
}
