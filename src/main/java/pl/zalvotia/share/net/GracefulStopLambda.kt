package pl.zalvotia.share.net

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withTimeoutOrNull

internal class GracefulStopLambda(
    private val driver: ConnectionDriver,
    private val job: Job,
) {
    suspend operator fun CoroutineScope.invoke() {
        val finishedCleanly =
            withTimeoutOrNull(2_000L) {
                FinishedCleanlyLambda(job).invoke(this)
            } ?: false

        // A timeout yields null, read as false; the driver is then stopped and the job awaited.
        if (!finishedCleanly) {
            driver.stop()
            job.join()
        }
    }
}
