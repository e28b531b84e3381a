package pl.zalvotia.share.log

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The debug log on disk: one line per entry in the app's files folder. */
object DebugLog {
    private var file: File? = null

    /** Points the log at the app's files folder; called when the app's activity or service starts. */
    @Synchronized
    fun init(ctx: Context) {
        file = File(ctx.filesDir, "debug.log")
    }

    @Synchronized
    fun loadAllLines(): List<String> = file?.takeIf { it.exists() }?.readLines() ?: emptyList()

    fun timestamp(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())

    @Synchronized
    fun append(line: String) {
        file?.appendText(line + "\n")
    }

    @Synchronized
    fun clearAll() {
        file?.delete()
    }
}
