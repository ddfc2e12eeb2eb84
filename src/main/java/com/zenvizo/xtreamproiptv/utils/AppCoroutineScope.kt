package com.zenvizo.xtreamproiptv.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Each call creates a new scope with no lifecycle owner, so the returned Job is the only way to
 * cancel the work.
 */
object AppCoroutineScope {

    fun io(work: suspend () -> Unit) : Job {
        return CoroutineScope(Dispatchers.IO).launch { work() }
    }

    /**
     * Like io, but an exception thrown by the work is logged instead of ending the process.
     */
    fun safeBackground(work: suspend () -> Unit) : Job {
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                work()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun main(work: suspend () -> Unit) : Job {
        return CoroutineScope(Dispatchers.Main).launch { work() }
    }
}
