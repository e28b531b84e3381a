package pl.zalvotia.share.gps

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Heading from the rotation-vector sensor. */
object CompassManager {
    private val _bearing = MutableStateFlow<Float?>(null)
    /** Degrees clockwise from north within [0, 360), or null while the compass is off. */
    val bearing: StateFlow<Float?> = _bearing.asStateFlow()

    private var manager: SensorManager? = null

    private val listener = object : SensorEventListener {
        private val rotation = FloatArray(9)
        private val orientation = FloatArray(3)

        override fun onSensorChanged(event: SensorEvent) {
            SensorManager.getRotationMatrixFromVector(rotation, event.values)
            SensorManager.getOrientation(rotation, orientation)
            // Azimuth is in (-180, 180]; adding 360 then taking mod 360 maps e.g. -90 to 270.
            _bearing.value = ((Math.toDegrees(orientation[0].toDouble()) + 360.0) % 360.0).toFloat()
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    /** A phone without the sensor keeps a null bearing. */
    fun start(ctx: Context) {
        val sm = ctx.getSystemService(SensorManager::class.java)
        val sensor = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) ?: return
        manager = sm
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI)
    }

    fun stop() {
        manager?.unregisterListener(listener)
        manager = null
        _bearing.value = null
    }
}
