/*
 * Drives MainActivity under Robolectric against the stub server that StubHost provides. It covers
 * starting and stopping a share, the separate GPS and server toggles with a refused location
 * permission, editing and resetting settings, the share-time dial, the error dialog, the language
 * picker, and refreshing and clearing the server identity. Waits go through AndroidHost.waitUntil,
 * which idles the main looper and delivers service intents between checks. One test composes the
 * start and stop buttons and the dial on their own, to check that they call the newest lambdas.
 * Another calls refreshIdentity directly against a local HTTP server.
 */
package pl.zalvotia.share

import android.Manifest
import android.app.NotificationManager
import android.content.pm.PackageManager
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pl.zalvotia.share.AndroidHost.app
import pl.zalvotia.share.gps.GpsManager
import pl.zalvotia.share.net.ConnectionState
import pl.zalvotia.share.net.UiError
import pl.zalvotia.share.net.identity.IdentityRefreshNotificationMode
import pl.zalvotia.share.net.identity.IdentityStore
import pl.zalvotia.share.settings.Language
import pl.zalvotia.share.settings.LanguagePref
import pl.zalvotia.share.settings.Settings
import pl.zalvotia.share.ui.HandwheelDial
import pl.zalvotia.share.ui.MushroomStopButton
import pl.zalvotia.share.ui.OutlinedStartButton
import pl.zalvotia.share.ui.refreshIdentity

/**
 * The fixed 400×900 dp screen keeps the touch offsets and dial geometry used below the same on
 * every run.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h900dp")
class MainActivityTest {
    /**
     * Order 0 makes the compose rule the outermost rule, so StubHost's reset and stub setup run
     * inside it.
     */
    @get:Rule(order = 0)
    val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule(order = 1)
    val host = StubHost()
    /**
     * This is a getter, so each use reads the stub of the current rule instance.
     */
    private val stub get() = host.stub

    /** Waits while the screen's coroutines run, as they do while the test rule waits for it to be idle. */
    private fun waitUntil(done: () -> Boolean) = AndroidHost.waitUntil { rule.waitForIdle().let { done() } }

    /**
     * This polls for matching nodes instead of asserting at once, so text that appears only after
     * background work is waited for rather than failing the test.
     */
    private fun waitForText(text: String) = waitUntil { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Turns the dial tagged [tag] clockwise around its centre, from the top to [toDeg]. */
    private fun turnDial(tag: String, toDeg: Int) = rule.onNodeWithTag(tag).performTouchInput {
        // The centre's y is derived from the width, not the height. It therefore lies in the
        // node's top width-by-width square, 4 px above that square's middle.
        val center = Offset(width / 2f, width / 2f - 4f)
        // For example, a node 150 px wide gives a radius of 45 px.
        val r = width * 0.3f
        // The press starts straight above the centre, which is the 0° point.
        down(center + Offset(0f, -r))
        // The finger moves in 10° steps. A toDeg of 110 gives stops at 10 through 110, a toDeg of
        // 10 gives a single stop, and anything below 10 gives no move.
        for (deg in 10..toDeg step 10) {
            val a = Math.toRadians(deg.toDouble())
            // Screen y grows downward, so x = sin and y = −cos make the path run clockwise. At 90°
            // the point is r to the right of the centre.
            moveTo(center + Offset((Math.sin(a) * r).toFloat(), (-Math.cos(a) * r).toFloat()))
        }
        up()
    }

    @Test
    fun startSharesWithTheServerAndStopEndsIt() {
        waitForText("Idle")
        rule.onNodeWithTag("start").performTouchInput { click() }
        waitForText("Active")
        rule.onNodeWithText(stub.urlPrefix + ConnectionState.accessKey.value).assertExists()
        // The stop button is pressed 40 px from its top at its horizontal centre, not at the
        // middle of its node.
        rule.onNodeWithTag("stop").performTouchInput { click(Offset(centerX, 40f)) }
        // The test waits for the service to stop before checking the idle texts, which show only
        // after the session has ended.
        waitUntil { !ConnectionState.serviceRunning.value }
        waitForText("No link yet")
        rule.onNodeWithText("Idle").assertExists()
    }

    @Test
    fun theTogglesSwitchGpsAndTheServerApartAndARefusedPermissionLeavesGpsOff() {
        waitForText("Idle")
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        rule.onNodeWithTag("gps").performClick()
        // The denial is delivered by calling onRequestPermissionsResult directly with the code of
        // the last request the activity made.
        val request = shadowOf(rule.activity).lastRequestedPermission
        rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // The lever falls back after a short pause.
        rule.mainClock.advanceTimeBy(500)
        // No started service means the refused permission did not lead to a GPS start.
        assertNull(shadowOf(app).peekNextStartedService())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        rule.onNodeWithTag("gps").performClick()
        waitUntil { GpsManager.running.value }
        rule.onNodeWithTag("server").performClick()
        waitForText("Active")
        // GPS is switched off while the server session is up. The check below shows that the
        // session survives it.
        rule.onNodeWithTag("gps").performClick()
        waitUntil { !GpsManager.running.value }
        assertTrue(ConnectionState.connectionActive.value)
    }

    @Test
    fun settingsAreSavedAsTypedAndReset() {
        waitForText("Idle")
        rule.onNodeWithTag("settings").performClick()
        waitForText("Host")
        rule.onNodeWithText("Host").performTextReplacement("share.example.net")
        // Settings are read with a blocking call on each poll, because the save runs in a
        // coroutine after typing.
        waitUntil { runBlocking { Settings.snapshot(app) }.serverHost == "share.example.net" }
        rule.onNodeWithText("Compass only").performClick()
        // This also checks the host, so saving the compass switch does not bring back the old
        // host.
        waitUntil { runBlocking { Settings.snapshot(app) }.let { it.serverHost == "share.example.net" && it.useCompassOnly } }
        rule.onNodeWithText("Reset settings").performClick()
        // After a reset the stored snapshot must equal the default Snapshot().
        waitUntil { runBlocking { Settings.snapshot(app) } == Settings.Snapshot() }
    }

    @Test
    fun turningTheShareTimeDialSavesItsValue() {
        waitForText("30 min")
        // From the top to the right: two detents of 54°.
        turnDial("share_time_dial", 110)
        // Passing 108° makes two detents of 54°, and 110° stays short of a third at 162°.
        waitForText("120 min")
        assertEquals(120, runBlocking { Settings.snapshot(app).shareTimeMin })
    }

    @Test
    fun startStopAndTheDialActOnWhatTheParentPassedLast() {
        val value = mutableStateOf(1)
        val count = mutableStateOf(6)
        val got = mutableListOf<String>()
        // This replaces MainActivity's screen with just the three controls, each recording into
        // got with the value captured in the latest composition.
        rule.runOnUiThread {
            rule.activity.setContent {
                val v = value.value
                Column {
                    OutlinedStartButton(onClick = { got += "start $v" }, modifier = Modifier.testTag("start"))
                    MushroomStopButton(onStop = { got += "stop $v" }, modifier = Modifier.testTag("stop"))
                    HandwheelDial(0, count.value, { got += "dial $it" }, "", { "$it" }, Modifier.size(150.dp, 190.dp).testTag("dial"))
                }
            }
        }
        fun pressBoth() {
            rule.onNodeWithTag("start").performTouchInput { click() }
            rule.onNodeWithTag("stop").performTouchInput { click(Offset(centerX, 40f)) }
        }
        // The first touches start the gesture handlers.
        pressBoth()
        // A 10° turn is below the first detent, so it records nothing. Its only job is to start
        // the dial's gesture handling.
        turnDial("dial", 10)
        // New lambdas and fewer detents while enabled stays the same.
        value.value = 2
        count.value = 3
        rule.waitForIdle()
        pressBoth()
        // 170° clockwise: one detent of 135°, where six detents would have given three.
        turnDial("dial", 170)
        rule.waitForIdle()
        // Each press records the v of the latest composition, so the lambdas were not captured
        // only at first touch. The dial reports exactly one detent.
        assertEquals(listOf("start 1", "stop 1", "start 2", "stop 2", "dial 1"), got)
    }

    @Test
    fun okInTheErrorDialogClearsTheError() {
        waitForText("Idle")
        // The error is set directly on ConnectionState, with no session involved.
        ConnectionState.setLastError(UiError("Port unreachable", "Nothing listens at localhost:1."))
        waitForText("Nothing listens at localhost:1.")
        rule.onNodeWithText("OK").performClick()
        // The test waits for the title to leave the screen, then checks that the state was cleared
        // as well.
        waitUntil { rule.onAllNodesWithText("Port unreachable").fetchSemanticsNodes().isEmpty() }
        assertNull(ConnectionState.lastError.value)
    }

    @Test
    fun choosingPolishWritesThePrefAndRecreatesTheActivityInPolish() {
        waitForText("Idle")
        rule.onNodeWithTag("settings").performClick()
        waitForText("Language")
        rule.onNodeWithText("Language").performClick()
        rule.onNodeWithText("Polski").performClick()
        // "Ustawienia" appearing means the activity came back with Polish strings.
        waitForText("Ustawienia")
        assertEquals(Language.POLISH, LanguagePref.read(app))
    }

    @Test
    fun refreshStoresTheKeyAndNotifiesByTheChosenModeAndClearRemovesIt() {
        val keyHex = stub.identityKey.toHexString()
        waitForText("Idle")
        rule.onNodeWithTag("settings").performClick()
        waitForText("Server identity")
        rule.onNodeWithText("Server identity").performClick()
        waitForText("None stored")
        // The mode is chosen through the "After a refresh" control and its "Notification" option.
        // The wait below confirms it was saved as POPUP.
        rule.onNodeWithText("After a refresh").performClick()
        rule.onNodeWithText("Notification").performClick()
        waitUntil { runBlocking { Settings.snapshot(app).identityRefreshNotificationMode } == IdentityRefreshNotificationMode.POPUP }
        rule.onNodeWithText("Refresh").performClick()
        waitForText(keyHex)
        assertEquals(keyHex, IdentityStore.get(app, stub.urlPrefix)!!.toHexString())
        // single() fails if the refresh posted no notification or more than one.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertTrue(notification.extras.getCharSequence("android.bigText").toString().endsWith(keyHex))

        rule.onNodeWithText("Clear").performClick()
        waitForText("Clear the identity key?")
        // Two nodes now read "Clear": the row's button and the dialog's confirm button. onLast
        // picks the dialog's.
        rule.onAllNodesWithText("Clear").onLast().performClick()
        waitForText("None stored")
        assertNull(IdentityStore.get(app, stub.urlPrefix))
    }

    @Test
    fun aBadAnswerIsReportedAndStoresNothing() {
        // The handler reads body on every request, so the loop changes the answer between calls.
        var body = ""
        // Port 0 lets the system pick a free loopback port, which is read back for the prefix.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // A response length of 0 makes the JDK server send the body chunked, so any body length
        // works.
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
            // Each bad answer must show its own toast message.
            assertEquals("Bad answer: $message", ShadowToast.getTextOfLatestToast())
        }
        server.stop(0)
        // None of the three answers stored a key for the prefix.
        assertNull(IdentityStore.get(app, prefix))
    }
}
