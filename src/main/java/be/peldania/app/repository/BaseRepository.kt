package be.peldania.app.repository

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base repository that collects its calls' disposables so they can be disposed together.
 */
open class BaseRepository {
    private val mDisposables = CompositeDisposable()

    protected fun addCall(d: Disposable) = mDisposables.add(d)

    fun disposeCalls() {
        // dispose() is final: later calls added through addCall are disposed immediately, so a
        // repository cannot be reused after this.
        mDisposables.dispose()
    }
}
