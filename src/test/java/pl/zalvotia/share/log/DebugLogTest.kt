/*
 * Checks how ConnectionState's in-memory log list and DebugLog's file relate. Memory keeps only
 * the newest 500 lines while the file keeps them all. A paused logger keeps a line in neither
 * place, and clearing empties both.
 */
package pl.zalvotia.share.log

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import pl.zalvotia.share.AndroidHost
import pl.zalvotia.share.net.ConnectionState

@RunWith(AndroidJUnit4::class)
class DebugLogTest {
    @Before
    fun setUp() = AndroidHost.reset()

    @Test
    fun memoryKeepsTheNewest500LinesWhileDiskKeepsAll() {
        repeat(501) { ConnectionState.appendLog("line $it") }
        assertEquals(500, ConnectionState.logs.value.size)
        assertTrue(ConnectionState.logs.value.first().endsWith(" line 1"))
        assertEquals(501, DebugLog.loadAllLines().size)
    }

    @Test
    fun pausedLinesAreNeitherKeptNorWritten() {
        ConnectionState.setLogsPaused(true)
        ConnectionState.appendLog("hidden")
        ConnectionState.setLogsPaused(false)
        val lines = DebugLog.loadAllLines()
        assertEquals(lines, ConnectionState.logs.value)
        // Stripping the text up to the second space removes the date and time, leaving the two
        // pause markers. "hidden" appears in neither list.
        assertEquals(listOf("⏸ logger paused (manual)", "▶ logger resumed (manual)"), lines.map { it.substringAfter(' ').substringAfter(' ') })
    }

    @Test
    fun clearEmptiesMemoryAndDiskAndBootstrapReloadsFromDisk() {
        // This line is written only to the file, so it reaches memory only through
        // bootstrapLogsFromDisk.
        DebugLog.append("2026-01-01 00:00:00.000 from an earlier run")
        ConnectionState.bootstrapLogsFromDisk()
        assertEquals(listOf("2026-01-01 00:00:00.000 from an earlier run"), ConnectionState.logs.value)
        ConnectionState.clearLogs()
        assertEquals(emptyList<String>(), ConnectionState.logs.value)
        assertEquals(emptyList<String>(), DebugLog.loadAllLines())
    }
}
