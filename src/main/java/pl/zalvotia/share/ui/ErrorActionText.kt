/*
 * Renders an open-URL error action as plain text showing its label.
 */
package pl.zalvotia.share.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import pl.zalvotia.share.net.UiErrorAction

@Composable
fun ErrorActionText(action: UiErrorAction.OpenUrl) {
    Text(action.label)
}
