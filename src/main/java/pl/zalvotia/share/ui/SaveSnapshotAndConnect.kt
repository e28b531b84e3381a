/*
 * Marks onboarding as done by saving a copy of the current settings snapshot. It then starts
 * connecting, or first requests the notification permission when needsNotifPermission says so.
 */
package pl.zalvotia.share.ui

import android.Manifest
import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

import pl.zalvotia.share.settings.Settings

suspend fun saveSnapshotAndConnect(
    context: Context,
    notifPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    pendingConnectStart: MutableState<Boolean>,
) {
    Settings.save(context, Settings.snapshot(context).copy(onboardingDone = true))
    if (needsNotifPermission(context)) {
        // Set before the permission request is launched, recording that a connect start is waiting
        // on its result.
        pendingConnectStart.value = true
        notifPermLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    } else {
        startConnect(context)
    }
}
