package pl.zalvotia.share.net

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import pl.zalvotia.share.log.DebugLog

/**
 * Process-wide connection state; flows are read-only outside, and only these setters write them.
 */
object ConnectionState {
    private const val MAX_LOG_LINES = 500

    private val _logs = MutableStateFlow<List<String>>(emptyList())
    val logs: StateFlow<List<String>> = _logs.asStateFlow()

    /** True while the service is running. */
    private val _serviceRunning = MutableStateFlow(false)
    val serviceRunning: StateFlow<Boolean> = _serviceRunning.asStateFlow()

    /** True while the connection is active. */
    private val _connectionActive = MutableStateFlow(false)
    val connectionActive: StateFlow<Boolean> = _connectionActive.asStateFlow()

    /**
     * Current access key.
     * Cleared when the connection goes inactive.
     */
    private val _accessKey = MutableStateFlow<String?>(null)
    val accessKey: StateFlow<String?> = _accessKey.asStateFlow()

    /**
     * Current inner key as hex. Cleared when the connection goes inactive.
     */
    private val _innerKey = MutableStateFlow<String?>(null)
    val innerKey: StateFlow<String?> = _innerKey.asStateFlow()

    /** True once a pong has been received. Reset when the connection goes inactive. */
    private val _pongReceived = MutableStateFlow(false)
    val pongReceived: StateFlow<Boolean> = _pongReceived.asStateFlow()

    /** Time in ms when the share ends, or null. */
    private val _shareEndTimeMs = MutableStateFlow<Long?>(null)
    val shareEndTimeMs: StateFlow<Long?> = _shareEndTimeMs.asStateFlow()

    /** Last known subscriber count, or null. Reset when the connection goes inactive. */
    private val _subCount = MutableStateFlow<Long?>(null)
    val subCount: StateFlow<Long?> = _subCount.asStateFlow()

    /** Last connection error. Reset when the connection becomes active. */
    private val _lastError = MutableStateFlow<UiError?>(null)
    val lastError: StateFlow<UiError?> = _lastError.asStateFlow()

    private val _logsPaused = MutableStateFlow(false)
    val logsPaused: StateFlow<Boolean> = _logsPaused.asStateFlow()

    fun bootstrapLogsFromDisk() {
        // Don't overwrite if something already appended.
        if (_logs.value.isNotEmpty()) return
        // Disk may hold more lines; only the newest MAX_LOG_LINES are loaded.
        _logs.value = DebugLog.loadAllLines().takeLast(MAX_LOG_LINES)
    }

    fun appendLog(line: String) {
        // While paused, lines are neither kept in memory nor written to disk.
        if (_logsPaused.value) return
        val stamped = "${DebugLog.timestamp()} $line"
        _logs.update { current ->
            val next = current + stamped
            // Caps memory at 500 lines; the 501st append drops the oldest.
            if (next.size > MAX_LOG_LINES) next.takeLast(MAX_LOG_LINES) else next
        }
        // Disk receives every stamped line; only the in-memory list is capped.
        DebugLog.append(stamped)
    }

    fun setLogsPaused(want: Boolean) {
        // Requests for the current state are ignored, so no duplicate notice is logged.
        if (want == _logsPaused.value) return
        if (want) {
            // Logged before pausing, and on resume after unpausing, so both notices are recorded.
            appendLog("⏸ logger paused (manual)")
            _logsPaused.value = true
        } else {
            _logsPaused.value = false
            appendLog("▶ logger resumed (manual)")
        }
    }

    fun clearLogs() {
        // Clears memory and disk together; the paused flag is left unchanged.
        _logs.value = emptyList()
        DebugLog.clearAll()
    }

    fun setServiceRunning(running: Boolean) {
        _serviceRunning.value = running
    }

    fun setConnectionActive(active: Boolean) {
        _connectionActive.value = active
        // Activation clears only the last error; deactivation clears keys, pong flag and
        // subscriber count but keeps the share end time.
        if (active) {
            _lastError.value = null
        } else {
            _accessKey.value = null
            _pongReceived.value = false
            _subCount.value = null
            _innerKey.value = null
        }
    }

    fun setLastError(error: UiError?) {
        _lastError.value = error
    }

    fun setSubCount(count: Long?) {
        _subCount.value = count
    }

    fun setAccessKey(key: String?) {
        _accessKey.value = key
    }

    fun setInnerKey(hex: String?) {
        _innerKey.value = hex
    }

    fun setPongReceived(received: Boolean) {
        _pongReceived.value = received
    }

    fun setShareEndTimeMs(value: Long?) {
        _shareEndTimeMs.value = value
    }

}
