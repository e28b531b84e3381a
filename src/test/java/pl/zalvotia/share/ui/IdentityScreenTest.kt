package pl.zalvotia.share.ui

import android.app.NotificationManager
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pl.zalvotia.share.AndroidHost
import pl.zalvotia.share.AndroidHost.app
import pl.zalvotia.share.MainActivity
import pl.zalvotia.share.net.identity.IdentityRefreshNotificationMode
import pl.zalvotia.share.net.identity.IdentityStore
import pl.zalvotia.share.settings.Settings
import stubs.LocationServerStub

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h900dp")
class IdentityScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val stub = LocationServerStub()

    @Before
    fun setUp() {
        AndroidHost.reset()
        AndroidHost.pointAt(stub)
    }

    @After
    fun tearDown() = stub.close()

    private fun waitForText(text: String) = AndroidHost.waitUntil { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun refreshStoresTheKeyAndNotifiesByTheChosenModeAndClearRemovesIt() {
        val keyHex = stub.identityKey.toHexString()
        waitForText("Idle")
        rule.onNodeWithTag("settings").performClick()
        waitForText("Server identity")
        rule.onNodeWithText("Server identity").performClick()
        waitForText("None stored")
        rule.onNodeWithText("After a refresh").performClick()
        rule.onNodeWithText("Notification").performClick()
        AndroidHost.waitUntil { runBlocking { Settings.snapshot(app).identityRefreshNotificationMode } == IdentityRefreshNotificationMode.POPUP }
        rule.onNodeWithText("Refresh").performClick()
        waitForText(keyHex)
        assertEquals(keyHex, IdentityStore.get(app, stub.urlPrefix)!!.toHexString())
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertTrue(notification.extras.getCharSequence("android.bigText").toString().endsWith(keyHex))

        rule.onNodeWithText("Clear").performClick()
        waitForText("Clear the identity key?")
        rule.onAllNodesWithText("Clear").onLast().performClick()
        waitForText("None stored")
        assertNull(IdentityStore.get(app, stub.urlPrefix))
    }

    @Test
    fun aBadAnswerIsReportedAndStoresNothing() {
        var body = ""
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write(body.encodeToByteArray()) } }
        server.start()
        val prefix = "http://localhost:${server.address.port}/"
        val answers = mapOf(
            "<html></html>" to "The answer is not JSON.",
            """{"status":false}""" to "The server reported a failure.",
            """{"status":true,"result":"abcd"}""" to "The key has 4 hex digits instead of 64.",
        )
        for ((answer, message) in answers) {
            body = answer
            runBlocking { refreshIdentity(app, Settings.Snapshot(urlPrefix = prefix), mutableStateOf(true)) }
            assertEquals("Bad answer: $message", ShadowToast.getTextOfLatestToast())
        }
        server.stop(0)
        assertNull(IdentityStore.get(app, prefix))
    }
}
