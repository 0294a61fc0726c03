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
        // clear() keeps the container usable: the object repositories (Event, Feed) outlive the
        // view models that dispose their calls, and must still work for the next screen.
        mDisposables.clear()
    }
}
