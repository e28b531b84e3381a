/*
 * Robolectric tests that drive the connection service end to end against a stub server supplied by
 * the StubHost rule, then check global state afterwards. Each test starts from connect() or a
 * service action, feeds headings and fixes through AndroidHost, and reads what a viewer sees as
 * JSON from the stub's HTTP prefix plus the current access key. Timers such as lock loss, grace
 * periods and share end are reached by advancing the main looper's virtual clock rather than by
 * waiting. Results are read from the ConnectionState and GpsManager flows, from the log lines and
 * from the notifications that have been posted.
 */
package pl.zalvotia.share.net

import android.app.NotificationManager
import android.location.LocationManager
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import pl.zalvotia.share.AndroidHost
import pl.zalvotia.share.AndroidHost.app
import pl.zalvotia.share.AndroidHost.waitUntil
import pl.zalvotia.share.StubHost
import pl.zalvotia.share.gps.GpsManager
import pl.zalvotia.share.settings.Settings
import pl.zalvotia.share.ui.startConnect

@RunWith(AndroidJUnit4::class)
class ConnectionServiceTest {
    @get:Rule
    val host = StubHost()
    private val stub get() = host.stub
    /**
     * Reads every notification posted so far through the Robolectric shadow, and tests pick theirs
     * out by channel id.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() = AndroidHost.addCompass()

    /**
     * Waits for both a pong and running GPS, so each test begins with a live session that is
     * already receiving fixes.
     */
    private fun connect() {
        startConnect(app)
        waitUntil { ConnectionState.pongReceived.value && GpsManager.running.value }
    }

    @Test
    fun connectSharesFixesWithADirectionAndStopClearsEverything() {
        connect()
        // Heading 45, then two fixes at latitude 52 differing only in longitude with speed 10,
        // which means travel due east, a bearing of 90.
        AndroidHost.sendHeading(45.0)
        AndroidHost.sendFix(52.0, 21.0, 0f)
        AndroidHost.sendFix(52.0, 21.001, 10f)
        // The stub serves a share's latest position at its prefix followed by the access key.
        val viewerUrl = URL(stub.urlPrefix + ConnectionState.accessKey.value)
        // Fixes reach the stub asynchronously, so the test polls until the second one shows up.
        waitUntil { viewerUrl.readText().contains("\"lon\":21.001") }
        // Moving east: the bearing of travel, not the compass's 45.
        assertEquals(90.0, JSONObject(viewerUrl.readText()).getJSONObject("position").getDouble("dir"), 0.5)
        runBlocking { Settings.save(app, Settings.snapshot(app).copy(useCompassOnly = true)) }
        // Waits until the running service has taken up the new setting, otherwise the next fix
        // could still get the bearing of travel.
        waitUntil { AndroidHost.service!!.currentUseCompassOnly }
        AndroidHost.sendFix(52.0, 21.002, 10f)
        waitUntil { viewerUrl.readText().contains("\"lon\":21.002") }
        assertEquals(45.0, JSONObject(viewerUrl.readText()).getJSONObject("position").getDouble("dir"), 0.5)
        // Stopping everything must end the service and GPS, clear the access key and the end time,
        // and log the bye.
        ConnectionService.send(app, ConnectionService.ACTION_STOP_ALL)
        waitUntil { !ConnectionState.serviceRunning.value }
        assertFalse(GpsManager.running.value)
        assertNull(ConnectionState.accessKey.value)
        assertNull(ConnectionState.shareEndTimeMs.value)
        assertTrue(ConnectionState.logs.value.any { it.endsWith("session ended, bye sent") })
    }

    @Test
    fun lockLostFiresAndAFixResolvesIt() {
        connect()
        AndroidHost.sendFix(52.0, 21.0, 0f)
        // Eleven seconds of virtual time pass with no new fix, which must post exactly one
        // LockLost notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals("GPS lock lost", notifications.single { it.channelId == "LockLost" }.extras.getString("android.title"))
        AndroidHost.sendFix(52.0, 21.0, 0f)
        // Runs the pending main-looper work so that the cancellation caused by the new fix takes
        // effect.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notifications.none { it.channelId == "LockLost" })
    }

    @Test
    fun systemLocationOffFiresOnceStopsGpsAndEndsAServiceWithoutConnection() {
        // GPS is started alone, so the service runs without a connection.
        ConnectionService.send(app, ConnectionService.ACTION_GPS_ON)
        waitUntil { GpsManager.running.value }
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        // Both the provider and the system location switch are turned off.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        lm.setLocationEnabled(false)
        waitUntil { !ConnectionState.serviceRunning.value }
        assertFalse(GpsManager.running.value)
        // A single matching text shows that the alert fired only once.
        assertEquals(
            listOf("Location is switched off in the system settings."),
            notifications.filter { it.channelId == "LockLost" }.map { it.extras.getString("android.text") },
        )
    }

    @Test
    fun aNewPollingRateReachesRunningGps() {
        connect()
        runBlocking { Settings.savePollingInterval(app, 5_000) }
        waitUntil { ConnectionState.logs.value.any { it.endsWith("GPS rate → 5000ms") } }
    }

    @Test
    fun withoutAFixGpsSendsAcquiringAndStopsHalfAMinuteAfterTheConnectionEnds() {
        connect()
        // Five seconds pass without a fix, after which the viewer's status must read ACQUIRING.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitUntil { URL(stub.urlPrefix + ConnectionState.accessKey.value).readText().contains("ACQUIRING") }
        ConnectionService.send(app, ConnectionService.ACTION_SERVER_OFF)
        // The session's job ends only once it has started the grace period on the main looper.
        waitUntil { AndroidHost.service?.connectionActive == false }
        // After 29 of the 30 grace seconds GPS is still on, and one more second ends the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertTrue(GpsManager.running.value)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitUntil { !ConnectionState.serviceRunning.value }
    }

    @Test
    fun aNewShareTimeRestartsTheTimerAndItsEndStopsSharing() {
        connect()
        // The end time from the default share time is kept, so a shorter one can be detected.
        waitUntil { ConnectionState.shareEndTimeMs.value != null }
        val thirtyMinutes = ConnectionState.shareEndTimeMs.value!!
        runBlocking { Settings.saveShareTime(app, 1) }
        waitUntil { ConnectionState.shareEndTimeMs.value!! < thirtyMinutes }
        // A share time of 1 minute has passed after 61 s, so the service stops and posts the
        // AutoStop notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        waitUntil { !ConnectionState.serviceRunning.value }
        assertEquals("Sharing has stopped", notifications.single { it.channelId == "AutoStop" }.extras.getString("android.title"))
    }
}
