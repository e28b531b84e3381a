package pl.zalvotia.share.net

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class FinishedCleanlyLambda(private val job: Job) {
    /**
     * Returns true only once the job has completed; it never returns false.
     */
    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        job.join()
        return true
    }
}
