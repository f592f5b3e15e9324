// Stand-ins for RxJava 2 internals that are not public (and an RxBinding-style text stream, not served
// here) under the names that ViewHtmlActivity drives by hand. Each hands the work on to RxJava 2.
package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/** A TextView's text: the current text on subscribe, then each change; disposing removes the watcher. */
class TextChangesObservable(private val view: TextView) : Observable<CharSequence>() {
    override fun subscribeActual(observer: Observer<in CharSequence>) {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = observer.onNext(s)
            override fun afterTextChanged(s: Editable) {}
        }
        observer.onSubscribe(Disposables.fromAction { view.removeTextChangedListener(watcher) })
        view.addTextChangedListener(watcher)
        observer.onNext(view.text)
    }
}

/**
 * Schedules each signal on the worker, which runs its tasks one at a time in the order they came, so
 * no queue of its own (delayError, bufferSize) is kept.
 */
class ScheduledObserver<T : Any>(
    private val downstream: Observer<in T>, private val worker: Scheduler.Worker,
    delayError: Boolean, bufferSize: Int
) : Observer<T>, Disposable {
    private lateinit var upstream: Disposable

    override fun onSubscribe(d: Disposable) {
        upstream = d
        downstream.onSubscribe(this)
    }

    override fun onNext(t: T) {
        worker.schedule { downstream.onNext(t) }
    }

    override fun onError(e: Throwable) {
        worker.schedule { downstream.onError(e) }
    }

    override fun onComplete() {
        worker.schedule { downstream.onComplete() }
    }

    override fun dispose() {
        upstream.dispose()
        worker.dispose()
    }

    override fun isDisposed() = worker.isDisposed
}

/** A CompositeDisposable with its fields open, as ViewHtmlActivity.onDestroy empties it under its lock. */
class DisposableGroup {
    @Volatile
    var disposed = false
    var resources: MutableList<Disposable>? = null

    fun add(disposable: Disposable) {
        synchronized(this) {
            if (!disposed) {
                (resources ?: ArrayList<Disposable>().also { resources = it }).add(disposable)
                return
            }
        }
        disposable.dispose()
    }

    fun disposeAll(resources: List<Disposable>?) {
        resources?.forEach { it.dispose() }
    }
}
