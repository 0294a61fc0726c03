package be.peldania.app.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import kotlin.coroutines.CoroutineContext

/**
 * A main-thread scope for an activity or fragment that adds it as lifecycle observer: its
 * coroutines are cancelled when the owner is destroyed.
 */
class UiLifecycleScope : CoroutineScope, LifecycleObserver {

    /**
     * A var so a fresh job can replace a cancelled one.
     */
    private var job = Job()

    /**
     * Read on each launch, so coroutines started after a new ON_CREATE use the new job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * A scope added after ON_CREATE (e.g. in onActivityCreated) keeps the job made at construction.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // A cancelled job starts no new coroutines, so a scope created again after ON_DESTROY
        // needs a new one.
        if (job.isCancelled) job = Job()
    }

    /**
     * Cancels every coroutine launched in this scope.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() = job.cancel()
}
