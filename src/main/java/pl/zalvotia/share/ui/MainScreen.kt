/*
 * The main screen reflects the connection state, GPS state and settings flows as a panel of text,
 * toggles, dials and buttons. User input becomes ConnectionService actions or settings saves.
 * Service state is only read; the screen keeps its own serverOn lever state, which the effect
 * turns off when the service stops or reports an error. Permissions are requested through two
 * launchers: location before GPS starts, and notifications on the START path, whose callback
 * continues the connection. A one-second ticker refreshes the countdown while a share end time is
 * set.
 */
package pl.zalvotia.share.ui

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import kotlin.math.abs
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pl.zalvotia.share.R
import pl.zalvotia.share.gps.GpsManager
import pl.zalvotia.share.net.ConnectionService
import pl.zalvotia.share.net.ConnectionState
import pl.zalvotia.share.settings.Settings

/** The detents of the share-time dial, in minutes. */
private val SHARE_TIME_VALUES = intArrayOf(5, 15, 30, 60, 120, 240)

/** The detents of the polling-rate dial, in ms. */
private val POLLING_VALUES = longArrayOf(1_000, 2_000, 5_000, 10_000, 30_000)

/** The main screen: status, link, viewers, time left, the two toggles, the two dials, START and STOP. */
@Composable
internal fun MainScreen(onSettings: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null until the first snapshot is read; nothing is drawn until then.
    val settings by remember { Settings.changes(context) }.collectAsState(initial = null)
    val running by ConnectionState.serviceRunning.collectAsState()
    val connected by ConnectionState.connectionActive.collectAsState()
    val pong by ConnectionState.pongReceived.collectAsState()
    val accessKey by ConnectionState.accessKey.collectAsState()
    val subCount by ConnectionState.subCount.collectAsState()
    val shareEndTimeMs by ConnectionState.shareEndTimeMs.collectAsState()
    val error by ConnectionState.lastError.collectAsState()
    val gpsOn by GpsManager.running.collectAsState()
    val fix by GpsManager.fix.collectAsState()
    // Saveable, so the lever survives activity recreation. It holds the user's intent, separate
    // from whether the service is running.
    var serverOn by rememberSaveable { mutableStateOf(false) }
    // The server part is off once the service has ended or the session has failed.
    LaunchedEffect(running, error) { if (!running || error != null) serverOn = false }
    // Keeps the GPS lever drawn on while the location permission dialog is up, before GpsManager
    // reports running.
    val gpsBounce = remember { mutableStateOf(false) }
    // Passed to saveSnapshotAndConnect. The notification callback acts only while this is true,
    // and it clears the flag before connecting.
    val pendingConnectStart = remember { mutableStateOf(false) }
    // The grant result is not read, so the connection continues whether notifications were allowed
    // or refused.
    val notifPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        if (pendingConnectStart.value) {
            pendingConnectStart.value = false
            scope.launch { connectAfterNotifPerm(context) }
        }
    }
    // Sends GPS_ON only when permission is granted, but resets the bounce in both cases, so a
    // refused lever falls back.
    val locationPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) ConnectionService.send(context, ConnectionService.ACTION_GPS_ON)
        scope.launch { resetGpsBounce(gpsBounce) }
    }
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Restarted whenever shareEndTimeMs changes, so the loop always tests the current value. Once
    // the value is null, the loop does not run and the countdown stops updating.
    LaunchedEffect(shareEndTimeMs) {
        while (shareEndTimeMs != null) {
            now = System.currentTimeMillis()
            delay(1_000)
        }
    }
    // Returns only after all the state, launchers and effects above exist. They are therefore set
    // up from the first composition, even though nothing is drawn until settings load.
    val s = settings ?: return

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Checked from strongest to weakest: a pong means active, a connection without a pong
            // means ready, and a running service with the lever on means dialing. For example,
            // connected with no pong yet shows ready.
            val status = when {
                pong -> R.string.main_status_active
                connected -> R.string.main_status_ready
                running && serverOn -> R.string.main_status_dialing
                else -> R.string.main_status_idle
            }
            Text(stringResource(status), Modifier.weight(1f), fontSize = 22.sp, color = HoloColors.onSurface)
            GearButton(onClick = onSettings, modifier = Modifier.testTag("settings"))
        }
        // The prefix followed by the access key. It is null without a key, which also disables
        // Copy.
        val link = accessKey?.let { s.urlPrefix + it }
        Text(stringResource(R.string.main_label_current_link), color = HoloColors.onSurfaceMuted, fontSize = 12.sp)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(link ?: stringResource(R.string.main_no_link), Modifier.weight(1f), color = HoloColors.onSurface)
            TextButton(enabled = link != null, onClick = {
                context.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText(link, link))
                Toast.makeText(context, context.getString(R.string.main_copied), Toast.LENGTH_SHORT).show()
            }) { Text(stringResource(R.string.main_copy)) }
        }
        Row {
            LabeledValue(stringResource(R.string.main_label_stream_consumers), subCount?.toString() ?: "–", Modifier.weight(1f))
            // Whole seconds left, clamped at zero. For example, 125_400 ms left gives 125 s, which
            // is passed to the format string as 2 and 5.
            val leftSec = shareEndTimeMs?.let { ((it - now) / 1_000).coerceAtLeast(0) }
            val left = leftSec?.let { stringResource(R.string.main_time_left_format, it / 60, it % 60) } ?: "–"
            LabeledValue(stringResource(R.string.main_label_time_left), left, Modifier.weight(1f))
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // Drawn on while GPS runs or a permission request is pending. The LED is off while GPS
            // is stopped, pending while it runs without a fix, and ok once there is a fix.
            PanelToggle(
                checked = gpsOn || gpsBounce.value,
                ledState = if (!gpsOn) LedState.Off else if (fix == null) LedState.Pending else LedState.Ok,
                onCheckedChange = { want ->
                    val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED
                    when {
                        // Turning GPS off never needs the permission, so this case is tested
                        // before the grant.
                        !want -> ConnectionService.send(context, ConnectionService.ACTION_GPS_OFF)
                        granted -> ConnectionService.send(context, ConnectionService.ACTION_GPS_ON)
                        else -> {
                            // The lever shows on while the permission is asked for, and falls back if refused.
                            gpsBounce.value = true
                            locationPermLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                        }
                    }
                },
                label = stringResource(R.string.main_toggle_gps),
                modifier = Modifier.testTag("gps"),
            )
            // serverOn flips before the action is sent, so the lever moves at once; its LED stays
            // pending until the first pong.
            PanelToggle(
                checked = serverOn,
                ledState = if (!serverOn) LedState.Off else if (!pong) LedState.Pending else LedState.Ok,
                onCheckedChange = { want ->
                    serverOn = want
                    ConnectionService.send(
                        context, if (want) ConnectionService.ACTION_SERVER_ON else ConnectionService.ACTION_SERVER_OFF,
                    )
                },
                label = stringResource(R.string.main_toggle_server),
                modifier = Modifier.testTag("server"),
            )
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // nearestIndex picks the detent closest to the saved value, taking the first one on a
            // tie. A saved 45 min is 15 from both 30 and 60, so the dial shows 30. Turning the
            // dial saves the value of the new detent.
            HandwheelDial(
                detentIndex = nearestIndex(SHARE_TIME_VALUES.map { it.toLong() }, s.shareTimeMin.toLong()),
                detentCount = SHARE_TIME_VALUES.size,
                onDetentChange = { idx -> scope.launch { saveShareTimeAt(context, SHARE_TIME_VALUES, idx) } },
                label = stringResource(R.string.main_dial_label_share_time),
                valueLabel = { "${SHARE_TIME_VALUES[it]} min" },
                modifier = Modifier.size(150.dp, 190.dp).testTag("share_time_dial"),
            )
            // Values are stored in ms and labelled in whole seconds; for example, 5_000 shows as
            // "5 s".
            HandwheelDial(
                detentIndex = nearestIndex(POLLING_VALUES.toList(), s.pollingIntervalMs),
                detentCount = POLLING_VALUES.size,
                onDetentChange = { idx -> scope.launch { savePollingIntervalAt(context, POLLING_VALUES, idx) } },
                label = stringResource(R.string.main_dial_label_polling_rate),
                valueLabel = { "${POLLING_VALUES[it] / 1_000} s" },
                modifier = Modifier.size(150.dp, 190.dp),
            )
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
            // serverOn is set before the save-and-connect coroutine starts, so the lever shows on
            // while that work runs.
            OutlinedStartButton(modifier = Modifier.testTag("start"), onClick = {
                serverOn = true
                scope.launch { saveSnapshotAndConnect(context, notifPermLauncher, pendingConnectStart) }
            })
            // Stop always drops the lever, but it sends STOP_ALL only when the service is running.
            MushroomStopButton(modifier = Modifier.testTag("stop"), onStop = {
                serverOn = false
                if (running) ConnectionService.send(context, ConnectionService.ACTION_STOP_ALL)
            })
        }
    }

    // Dismissing clears lastError in ConnectionState, which removes the dialog. The text slot is
    // left out when the error has no detail.
    error?.let { err ->
        AlertDialog(
            onDismissRequest = { ConnectionState.setLastError(null) },
            confirmButton = { ErrorColumn(err, context) },
            title = { Text(err.title) },
            text = err.detail?.let { detail -> { Text(detail) } },
        )
    }
}

/**
 * A small muted caption over a larger value, used for the viewer count and the time left.
 */
@Composable
private fun LabeledValue(label: String, value: String, modifier: Modifier) {
    Column(modifier) {
        Text(label, color = HoloColors.onSurfaceMuted, fontSize = 12.sp)
        Text(value, color = HoloColors.onSurface, fontSize = 20.sp)
    }
}

/** The index of the detent nearest to [value], so that a value saved elsewhere still shows. */
private fun nearestIndex(values: List<Long>, value: Long): Int =
    values.indices.minBy { abs(values[it] - value) }
