/*
 * Runs ConnectionService sessions against the stub server that StubHost provides. It covers a
 * stored identity key that matches, a wrong stored key with auto-refresh off and then on, and a
 * port with nothing listening. serverOn only sends an intent. AndroidHost.waitUntil then delivers
 * it and pumps the looper until ConnectionState or the notifications show the expected outcome.
 */
package pl.zalvotia.share.net

import android.app.NotificationManager
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.DatagramSocket
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import pl.zalvotia.share.AndroidHost
import pl.zalvotia.share.AndroidHost.app
import pl.zalvotia.share.AndroidHost.waitUntil
import pl.zalvotia.share.StubHost
import pl.zalvotia.share.net.identity.IdentityStore
import pl.zalvotia.share.settings.Settings

@RunWith(AndroidJUnit4::class)
class ConnectionDriverTest {
    @get:Rule
    val host = StubHost()
    private val stub get() = host.stub

    /**
     * Settings.save suspends, so it runs blocking, on a copy of the current snapshot.
     */
    private fun setAutoRefresh(on: Boolean) = runBlocking {
        Settings.save(app, Settings.snapshot(app).copy(autoRefreshServerIdentity = on))
    }

    private fun serverOn() = ConnectionService.send(app, ConnectionService.ACTION_SERVER_ON)

    @Test
    fun aVerifiedSessionPublishesItsAccessKeyAndViewerCount() {
        // The stub's key is stored up front, so verification can pass with auto-refresh off.
        IdentityStore.put(app, stub.urlPrefix, stub.identityKey)
        setAutoRefresh(false)
        serverOn()
        waitUntil { ConnectionState.pongReceived.value }
        assertEquals(0L, ConnectionState.subCount.value)
        // The inner key is published as a 64-character string.
        assertEquals(64, ConnectionState.innerKey.value!!.length)
        // Reading the viewer page for the published access key is the visit that the next pong
        // counts.
        URL(stub.urlPrefix + ConnectionState.accessKey.value).readText()
        // The next pong, a ping interval later, counts the viewer.
        waitUntil { ConnectionState.subCount.value == 1L }
    }

    @Test
    fun aKeyThatDoesNotSignFailsUnlessAutoRefreshFetchesTheRightOne() {
        // A 32-byte key that differs from the stub's key, so verification must fail.
        IdentityStore.put(app, stub.urlPrefix, ByteArray(32) { 7 })
        setAutoRefresh(false)
        serverOn()
        waitUntil { ConnectionState.lastError.value != null }
        assertEquals("Server identity does not match", ConnectionState.lastError.value!!.title)
        // The first session must end before the second serverOn, so that the second starts a fresh
        // session.
        waitUntil { !ConnectionState.serviceRunning.value }
        setAutoRefresh(true)
        serverOn()
        waitUntil { ConnectionState.pongReceived.value }
        // Auto-refresh replaced the wrong stored key with the stub's.
        assertArrayEquals(stub.identityKey, IdentityStore.get(app, stub.urlPrefix))
    }

    @Test
    fun noServerOnThePortIsReported() {
        // The UDP socket is bound to a free port and closed at once, leaving a port number that
        // nothing holds.
        val closedPort = DatagramSocket().use { it.localPort }
        runBlocking { Settings.save(app, Settings.snapshot(app).copy(serverPort = closedPort)) }
        serverOn()
        waitUntil { ConnectionState.lastError.value != null }
        val title = ConnectionState.lastError.value!!.title
        // Either title is accepted, as both count as no server on the port.
        assertTrue(title in listOf("Port unreachable", "No response"))
        // The ConnError alert carries the error.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitUntil { notifications.allNotifications.any { it.extras.getString("android.title") == title } }
        // A session that comes up clears the error, and the alert with it.
        waitUntil { !ConnectionState.serviceRunning.value }
        // This points the settings back at the stub's real port.
        AndroidHost.pointAt(stub)
        serverOn()
        // The alerts are on the ConnError channel, and none may remain.
        waitUntil { notifications.allNotifications.none { it.channelId == "ConnError" } }
    }
}
