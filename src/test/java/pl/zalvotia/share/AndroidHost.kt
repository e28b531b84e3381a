package pl.zalvotia.share

import android.Manifest
import android.app.Application
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import java.time.Duration
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.Shadows.shadowOf
import pl.zalvotia.share.gps.CompassManager
import pl.zalvotia.share.gps.GpsManager
import pl.zalvotia.share.log.DebugLog
import pl.zalvotia.share.net.ConnectionService
import pl.zalvotia.share.net.ConnectionState
import pl.zalvotia.share.settings.Settings
import stubs.LocationServerStub

/**
 * Android's and the device's part in tests: runs ConnectionService for the intents that the app
 * sends, feeds GPS fixes and compass readings through the shadows, and idles the main looper
 * while the session works on other threads.
 */
object AndroidHost {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    private var controller: ServiceController<ConnectionService>? = null
    val service: ConnectionService? get() = controller?.get()

    /** A clean process: nothing running, no state left by an earlier test. */
    fun reset() {
        controller?.destroy()
        controller = null
        while (shadowOf(app).nextStartedService != null) Unit
        DebugLog.init(app)
        GpsManager.stop()
        CompassManager.stop()
        ConnectionState.setConnectionActive(false)
        ConnectionState.setLastError(null)
        ConnectionState.setShareEndTimeMs(null)
        ConnectionState.setServiceRunning(false)
        ConnectionState.setLogsPaused(false)
        ConnectionState.clearLogs()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
    }

    /** Settings pointing at [stub], as a user would type them. */
    fun pointAt(stub: LocationServerStub) = runBlocking {
        Settings.save(app, Settings.snapshot(app).copy(serverHost = "localhost", serverPort = stub.udpPort, urlPrefix = stub.urlPrefix))
    }

    /** Delivers the intents sent to ConnectionService; one that has stopped itself is destroyed first. */
    fun runServices() {
        while (true) {
            controller?.let { if (shadowOf(it.get()).isStoppedBySelf) it.destroy().also { controller = null } }
            val intent = shadowOf(app).nextStartedService ?: break
            val c = controller ?: Robolectric.buildService(ConnectionService::class.java, intent).create()
            controller = c
            c.withIntent(intent).startCommand(0, 0)
        }
    }

    /** Runs the main looper and the services until [done], failing after [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out; log:\n" + ConnectionState.logs.value.joinToString("\n") }
            shadowOf(Looper.getMainLooper()).idle()
            runServices()
            Thread.sleep(20)
        }
    }

    /** A fix a second after the last one, as the GPS provider gives them at the default rate. */
    fun sendFix(lat: Double, lon: Double, speedMps: Float) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lon
            speed = speedMps
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    fun addCompass() {
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR))
    }

    /** A rotation-vector reading of the phone lying flat, turned [headingDeg] clockwise from north. */
    fun sendHeading(headingDeg: Double) {
        val sm = app.getSystemService(SensorManager::class.java)
        val half = Math.toRadians(-headingDeg) / 2
        val event = SensorEventBuilder.newBuilder()
            .setSensor(sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR))
            .setValues(floatArrayOf(0f, 0f, Math.sin(half).toFloat(), Math.cos(half).toFloat()))
            .build()
        shadowOf(sm).sendSensorEventToListeners(event)
    }
}

/** Each test on a clean [AndroidHost] pointed at a fresh [LocationServerStub], which closes after it. */
class StubHost : ExternalResource() {
    val stub = LocationServerStub()

    override fun before() {
        AndroidHost.reset()
        AndroidHost.pointAt(stub)
    }

    override fun after() {
        AndroidHost.reset()
        stub.close()
    }
}
