package pl.zalvotia.share

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import pl.zalvotia.share.net.ConnectionState
import stubs.LocationServerStub

/**
 * The README's start: the app under Robolectric, sharing with the location-server stand-in of
 * stubs/ on loopback. `mvn -B test -Dtest=StartExample` runs it and saves target/start.png.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun shareFromTheMainScreen() = LocationServerStub().use { stub ->
        AndroidHost.reset()
        AndroidHost.pointAt(stub)
        AndroidHost.addCompass()
        // The user presses START; Android starts ConnectionService with the intent the app sends.
        AndroidHost.waitUntil { rule.onAllNodesWithText("Idle").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("start").performTouchInput { click() }
        // The screen's coroutines run while the test rule waits for it to be idle.
        AndroidHost.waitUntil { rule.waitForIdle().let { ConnectionState.pongReceived.value } }
        // The phone walks east, facing north-east.
        repeat(10) {
            AndroidHost.sendHeading(45.0)
            AndroidHost.sendFix(52.2297, 21.0122 + it * 0.0001, 1.5f)
        }
        AndroidHost.waitUntil { ConnectionState.logs.value.count { it.contains("postPayload") } >= 10 }
        rule.waitForIdle()
        File("target/start.png").outputStream().use {
            rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("viewer link: ${stub.urlPrefix}${ConnectionState.accessKey.value}")
        println(ConnectionState.logs.value.joinToString("\n"))
    }
}
