/*
 * Tests the Settings store: defaults, reading back saved values, reset, and the changes flow.
 */
package pl.zalvotia.share.settings

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import pl.zalvotia.share.AndroidHost.app
import pl.zalvotia.share.net.identity.IdentityRefreshNotificationMode
import pl.zalvotia.share.notify.Vibration

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @Test
    fun savedSettingsReadBackAndResetToTheDefaults() = runBlocking {
        // A fresh store reads back as the default Snapshot.
        assertEquals(Settings.Snapshot(), Settings.snapshot(app))
        val changed = Settings.Snapshot(
            serverHost = "example.org", serverPort = 9000, urlPrefix = "https://example.org/s/", useCompassOnly = true,
            identityRefreshNotificationMode = IdentityRefreshNotificationMode.POPUP,
            lockLostAlert = Settings.Alert(enabled = false, notify = false, autoCancel = false, vibration = Vibration.LONG),
        )
        Settings.save(app, changed)
        Settings.savePollingInterval(app, 5_000)
        Settings.saveShareTime(app, 120)
        // The single-field savers change only their own field on top of the snapshot that was
        // saved.
        assertEquals(changed.copy(pollingIntervalMs = 5_000, shareTimeMin = 120), Settings.snapshot(app))
        Settings.reset(app)
        assertEquals(Settings.Snapshot(), Settings.snapshot(app))
    }

    @Test
    fun changesEmitTheCurrentSnapshotThenEachSavedOne() = runBlocking {
        val seen = Channel<Int>(Channel.UNLIMITED)
        // Because the start is UNDISPATCHED, collection begins before launch returns, so the first
        // value is the current default of 30 and the later save is not missed.
        val job = launch(start = CoroutineStart.UNDISPATCHED) { Settings.changes(app).collect { seen.send(it.shareTimeMin) } }
        assertEquals(30, seen.receive())
        Settings.saveShareTime(app, 60)
        assertEquals(60, seen.receive())
        // Collection never ends by itself, so without this cancel runBlocking would wait forever
        // on the child.
        job.cancel()
    }
}
